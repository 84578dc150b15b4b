/*
 * Shows current FPS and the player's ping in a pill, optionally with a low-FPS figure. updateData
 * runs under the base class's 125 ms throttle: it records each positive FPS reading in a 120-slot
 * ring buffer, sorts a copy to pick the low value, reads the ping, and builds both strings.
 * measureContent and renderContent only use these cached strings and the cached ping, so no text
 * is computed while drawing.
 */
package com.tallavo.client.hud;

import com.tallavo.TallaVoMod;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.client.ui.Layout;

import java.util.Arrays;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_640;

/**
 * HUD виджет FPS + пинг сервера в pill-капсуле.
 * Якорь — левый верхний угол, смещение (2%, 22%).
 */
public final class FpsPingWidget extends ScaledHudWidget {
    private static final int SAMPLE_LEN = 120;
    /**
     * At one sample per 125 ms at most, the 120 slots cover at least the last 15 seconds.
     */
    private final int[] samples = new int[SAMPLE_LEN];
    /**
     * A scratch array for sorting, so the ring buffer keeps its insertion order.
     */
    private final int[] sorted = new int[SAMPLE_LEN];
    private int sampleIdx = 0;
    private int sampleCount = 0;

    private int fps;
    private int low1;
    private int ping;

    private String fpsStr = "0 FPS";
    private String pingStr = "0 мс";

    public FpsPingWidget() {
        super("fpsPingHud", "FPS и Пинг", HudAnchor.TOP_LEFT, 2.0f, 22.0f);
    }

    @Override
    protected void updateData(class_310 client, long now) {
        fps = client.method_47599();
        // A zero or negative reading is not recorded, so it cannot drag the low figure to zero.
        if (fps > 0) {
            samples[sampleIdx] = fps;
            sampleIdx = (sampleIdx + 1) % SAMPLE_LEN;
            if (sampleCount < SAMPLE_LEN) sampleCount++;
        }

        if (sampleCount > 0) {
            System.arraycopy(samples, 0, sorted, 0, sampleCount);
            Arrays.sort(sorted, 0, sampleCount);
            // The index is count/100, so below 100 samples the minimum is used, and with a full
            // buffer of 120 it is the second-lowest.
            low1 = sorted[Math.max(0, sampleCount / 100)];
        } else {
            low1 = fps;
        }

        // Ping resets each update and stays 0 when there is no handler, no player or no entry for
        // the player.
        ping = 0;
        if (client.method_1562() != null && client.field_1724 != null) {
            class_640 entry = client.method_1562().method_2871(client.field_1724.method_5667());
            if (entry != null) {
                ping = Math.max(0, entry.method_2959());
            }
        }

        boolean showLow = TallaVoMod.config() != null
                && TallaVoMod.config().show1PercentLowFps;

        fpsStr = showLow
                ? (fps + " FPS (" + low1 + " low)")
                : (fps + " FPS");

        pingStr = ping + " мс";
    }

    @Override
    protected Layout.Size measureContent(class_310 client) {
        // FPS блок: accent-точка + отступ + текст.
        int w = 22 + RenderUtils.textWidth(fpsStr, Fonts.Size.BODY) + 12
                // Ping блок: текст + rPad.
                + RenderUtils.textWidth(pingStr, Fonts.Size.BODY) + 14;
        // Width is 22 + FPS text + 12 + ping text + 14, at least 118. Example: 40 and 30 px of
        // text give exactly 118. Height is fixed at 26.
        return new Layout.Size(Math.max(118, w), 26f);
    }

    @Override
    protected void renderContent(class_332 ctx, float delta) {
        // Passing null is fine because measureContent does not use its client argument.
        int w = Math.round(measureContent(null).width());
        RenderUtils.flatPill(ctx, 0, 0, w, 26, -552134109, 0x12FFFFFF);
        RenderUtils.iconCircle(ctx, 8, 9, 8, RenderUtils.accent());
        RenderUtils.text(ctx, fpsStr, 20, 7, RenderUtils.TEXT, Fonts.Size.BODY);
        // ≤70 ms and ≤140 ms take the first two colours; anything above takes the third.
        int pingCol = ping <= 70 ? -9508960 : ping <= 140 ? -340971 : -495247;
        RenderUtils.textRight(ctx, pingStr, w - 10, 7, pingCol, Fonts.Size.BODY);
    }
}
