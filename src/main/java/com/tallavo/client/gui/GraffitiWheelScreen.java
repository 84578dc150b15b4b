/*
 * A radial style picker shown while a hold key is down: each frame it maps the mouse angle to one
 * of the graffiti styles, draws a ring of style icons that grows in as it opens, and shows the
 * hovered title or a cancel label in the centre. Releasing the key (polled every tick) or
 * left-clicking a hovered style confirms it. Rendering sets hoveredIdx, and confirming reads it.
 */
package com.tallavo.client.gui;

import com.tallavo.TallaVoMod;
import com.tallavo.client.overlay.GraffitiRenderer;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.config.ConfigManager;
import com.tallavo.config.TetraConfig;

import java.util.List;

import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Hold-key radial style selector. Releasing the key confirms the hovered
 * style (or cancels if no style sector is hovered).
 */
public class GraffitiWheelScreen extends class_437 {

    private static final int WHEEL_RADIUS = 104;
    private static final int ITEM_RADIUS = 72;
    /**
     * Pixel radius around the centre where no sector counts as hovered, so releasing there
     * cancels.
     */
    private static final int DEADZONE = 20;

    private final class_304 holdKey;
    /**
     * -1 means nothing is hovered; only rendering updates it, so confirming uses the last frame's
     * value.
     */
    private int hoveredIdx = -1;
    /**
     * Opening progress from 0 to 1, advanced 0.22 per frame, so it reaches 1 on the fifth frame
     * (1.1 clamped).
     */
    private float openT = 0f;

    public GraffitiWheelScreen(class_304 holdKey) {
        super(class_2561.method_43470("Выбор граффити"));
        this.holdKey = holdKey;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Dim the world.
        context.method_25294(0, 0, field_22789, field_22790, 0x3A070B0D);
    }

    /**
     * The game keeps running while the wheel is open.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25393() {
        // The key state is polled each tick instead of waiting for a release event.
        if (field_22787 != null && !GraffitiRenderer.isKeyHeld(field_22787, holdKey)) {
            confirmAndClose();
        }
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        openT = Math.min(1f, openT + 0.22f);
        int cx = field_22789 / 2, cy = field_22790 / 2;

        List<GraffitiRenderer.Style> styles = GraffitiRenderer.styles();
        int count = styles.size();

        // Hover detection.
        double dx = mouseX - cx, dy = mouseY - cy;
        double dist = Math.hypot(dx, dy);
        if (dist < DEADZONE || count <= 0) {
            hoveredIdx = -1;
        } else {
            // Example with four styles: the mouse straight right gives atan2 = 0, so ang = π/2;
            // (π/2 + π/4) / (π/2) = 1.5, which floors to sector 1, the item drawn at the right.
            double ang = Math.atan2(dy, dx) + Math.PI / 2; // 0 = up
            if (ang < 0) ang += Math.PI * 2;
            double sector = (Math.PI * 2) / count;
            // The half-sector offset centres each sector on its item; the modulo wraps angles just
            // short of a full turn back to index 0.
            hoveredIdx = (int) Math.floor((ang + sector * 0.5) / sector) % count;
        }

        // Background disc + ring.
        int wheelR = Math.round(WHEEL_RADIUS * (0.82f + 0.18f * openT));
        RenderUtils.flatCard(ctx, cx - wheelR, cy - wheelR, wheelR * 2, wheelR * 2, wheelR,
                0xCC11121A, RenderUtils.accentA(0x70));

        // Style items on the ring.
        TetraConfig cfg = TallaVoMod.config();
        // Without a config, the accent tint is used; with accent turned off, icons are drawn
        // white.
        int tint = (cfg == null || cfg.graffitiUseAccent) ? RenderUtils.accent() : 0xFFFFFFFF;
        String activeId = cfg != null ? cfg.graffitiStyle : "tetra_cat";
        for (int i = 0; i < count; i++) {
            GraffitiRenderer.Style style = styles.get(i);
            // Starts at the top and runs clockwise on screen because y grows downward, matching
            // the hover mapping.
            double angle = (i / (double) count) * Math.PI * 2 - Math.PI / 2;
            int ix = cx + (int) Math.round(Math.cos(angle) * ITEM_RADIUS * openT);
            int iy = cy + (int) Math.round(Math.sin(angle) * ITEM_RADIUS * openT);
            boolean hov = i == hoveredIdx;
            boolean cur = style.id().equals(activeId);
            int slotR = hov ? 26 : 22;
            RenderUtils.flatCard(ctx, ix - slotR, iy - slotR, slotR * 2, slotR * 2, slotR,
                    hov ? RenderUtils.accentA(0x45)
                            : cur ? RenderUtils.accentA(0x22) : 0xB8181A24,
                    hov ? RenderUtils.accent()
                            : cur ? RenderUtils.accentA(0x88) : 0x12FFFFFF);
            int iconSize = hov ? 34 : 28;
            // The full 256×256 texture is scaled into the icon square and tinted.
            ctx.method_25293(class_10799.field_56883, style.texture(),
                    ix - iconSize / 2, iy - iconSize / 2, 0, 0, iconSize, iconSize, 256, 256, 256, 256,
                    tint);
        }

        // Center: hovered label or Cancel.
        RenderUtils.flatCard(ctx, cx - 34, cy - 34, 68, 68, 34, 0xE6141620, 0x12FFFFFF);
        String centerLabel = hoveredIdx >= 0 ? styles.get(hoveredIdx).title() : "Отмена";
        RenderUtils.textCentered(ctx, centerLabel, cx, cy - 4,
                hoveredIdx >= 0 ? 0xFFF2F2F7 : 0xFFB4B4C6, Fonts.Size.DESC);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Only a button-0 click with a hovered style is consumed; anything else gets default
        // handling.
        if (click.method_74245() == 0 && hoveredIdx >= 0) {
            confirmAndClose();
            return true;
        }
        return super.method_25402(click, doubled);
    }

    private void confirmAndClose() {
        TetraConfig cfg = TallaVoMod.config();
        // The index is checked against the current list size, and a missing config means closing
        // without changes.
        if (hoveredIdx >= 0 && hoveredIdx < GraffitiRenderer.styles().size() && cfg != null) {
            cfg.graffitiStyle = GraffitiRenderer.styles().get(hoveredIdx).id();
            cfg.graffiti = true;
            ConfigManager.saveDebounced(cfg);
            method_25419();
            // The screen is closed before the placement attempt.
            if (field_22787 != null) GraffitiRenderer.tryPlace(field_22787);
            return;
        }
        // Close without changes.
        method_25419();
    }
}
