/*
 * A scaled widget anchored top-right that shows the time since config sessionStartedAt as
 * HH:MM:SS. updateData rebuilds the string on every call. renderContent draws a fixed 110x28 card
 * that matches measureContent, with the label on the left and the value right-aligned 10 px from
 * the edge.
 */
package com.tallavo.client.hud;

import com.tallavo.TallaVoMod;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.client.ui.Layout;

import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_332;

public final class SessionTimerWidget extends ScaledHudWidget {
    private String value = "00:00:00";
    public SessionTimerWidget() { super("sessionTimer", "Таймер сессии", HudAnchor.TOP_RIGHT, -2f, 2f); }

    @Override
    protected void updateData(class_310 client, long now) {
        long started = TallaVoMod.config().sessionStartedAt;
        // The first update that finds no start time stamps it with now, so the timer begins at
        // 00:00:00.
        if (started <= 0) { started = now; TallaVoMod.config().sessionStartedAt = started; }
        long seconds = Math.max(0, (now - started) / 1000L);
        // Negative spans are clamped to 0 above, and 3725 s formats as "01:02:05".
        value = String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    @Override protected Layout.Size measureContent(class_310 client) { return new Layout.Size(110, 28); }

    @Override
    protected void renderContent(class_332 ctx, float delta) {
        RenderUtils.flatCard(ctx,0,0,110,28,9,0xE60D0D14,0x12FFFFFF);
        RenderUtils.text(ctx,"Сессия",10,9,0xFFB4B4C6,Fonts.Size.DESC);
        RenderUtils.textRight(ctx,value,100,8,0xFFF2F2F7,Fonts.Size.BODY);
    }
}
