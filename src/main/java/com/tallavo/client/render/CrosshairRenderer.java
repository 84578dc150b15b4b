/*
 * Draws the crosshair from config around a centre point given by the caller, picking a dot, a
 * circle, a plain cross or a cross with a filled centre from the crosshairType string. Each draw
 * call asks color for the tint, which may switch to a fixed highlight when TargetHud reports a
 * visible target. It also asks dynamicSpread for extra gap. All shapes are built from filled
 * rectangles via method_25294.
 */
package com.tallavo.client.render;

import com.tallavo.client.hud.TargetHud;
import com.tallavo.config.TetraConfig;

import java.util.Locale;

import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Renders the gameplay crosshair from the customization settings: shape,
 * color, target highlight, opacity, outline and dynamic spread.
 */
public final class CrosshairRenderer {

    private CrosshairRenderer() { }

    /**
     * Packs ARGB with each channel clamped to 0..255; e.g. A 300, R 255, G 0, B 0 gives
     * 0xFFFF0000. When crossTargetColor is on and field_1692 is a class_1309 that TargetHud
     * accepts as visible, RGB becomes 0xFF5C7A with the configured alpha kept.
     */
    public static int color(TetraConfig cfg) {
        int a = clamp(cfg.crossA);
        if (cfg.crossTargetColor) {
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.field_1692 instanceof class_1309 le
                    && TargetHud.isVisibleTarget(mc, le)) {
                return (a << 24) | 0xFF5C7A;
            }
        }
        return (a << 24) | (clamp(cfg.crossR) << 16) | (clamp(cfg.crossG) << 8) | clamp(cfg.crossB);
    }

    /**
     * Extra gap is method_37267 times 6 capped at 4, plus 5 times one minus method_7261(0); e.g.
     * 0.3 and 0.5 give 1.8 + 2.5 = 4.3, which draw truncates to 4.
     */
    public static float dynamicSpread(TetraConfig cfg) {
        if (!cfg.crossDynamic) return 0f;
        class_310 client = class_310.method_1551();
        float spread = 0f;
        if (client != null && client.field_1724 != null) {
            double v = client.field_1724.method_18798().method_37267();
            spread += (float) Math.min(4.0, v * 6.0);
            spread += (1.0f - client.field_1724.method_7261(0.0f)) * 5.0f;
        }
        return spread;
    }

    public static void draw(class_332 ctx, TetraConfig cfg, int cx, int cy) {
        RenderUtils.flush(ctx);
        int color = color(cfg);
        // Outline alpha follows crossA but is capped at 200, over a fixed near-black 0x090A10.
        int outline = (Math.min(200, clamp(cfg.crossA)) << 24) | 0x090A10;
        int t = Math.max(1, cfg.crossThickness);
        int len = Math.max(1, cfg.crossLength);
        // Thickness and length are at least 1 and the configured gap at least 0 before the spread
        // is added, so arms never turn inside out.
        int gap = Math.max(0, cfg.crossGap) + (int) dynamicSpread(cfg);
        // The type match ignores case; null or any unrecognised value draws the plain cross.
        String type = cfg.crosshairType == null ? "CROSS" : cfg.crosshairType.toUpperCase(Locale.ROOT);
        switch (type) {
            case "DOT" -> {
                if (cfg.crossOutline) fillRect(ctx, cx - t / 2 - 1, cy - t / 2 - 1, t + 2, t + 2, outline);
                fillRect(ctx, cx - t / 2, cy - t / 2, t, t, color);
            }
            // Radius is at least 3, and this shape gets no outline.
            case "CIRCLE" -> drawCircle(ctx, cx, cy, Math.max(3, cfg.circleRadius), t, color);
            case "CUSTOM" -> {
                if (cfg.crossOutline) {
                    // Outline arms are 2 thicker and 2 longer with the gap cut by 1, which leaves
                    // a 1-pixel border around each coloured arm; at gap 0 the outline reaches the
                    // centre.
                    drawCross(ctx, cx, cy, t + 2, len + 2, Math.max(0, gap - 1), outline);
                    fillRect(ctx, cx - t / 2 - 2, cy - t / 2 - 2, t + 4, t + 4, outline);
                }
                drawCross(ctx, cx, cy, t, len, gap, color);
                // The centre square reaches t/2+1 each way; e.g. t 3 gives a 4x4 block.
                ctx.method_25294(cx - t / 2 - 1, cy - t / 2 - 1, cx + t / 2 + 1, cy + t / 2 + 1, color);
            }
            default -> {
                if (cfg.crossOutline) drawCross(ctx, cx, cy, t + 2, len + 2, Math.max(0, gap - 1), outline);
                drawCross(ctx, cx, cy, t, len, gap, color);
            }
        }
    }

    private static void fillRect(class_332 ctx, int x, int y, int w, int h, int color) {
        ctx.method_25294(x, y, x + w, y + h, color);
    }

    /**
     * Draws four arms starting gap away from the centre; for odd t the extra pixel of width falls
     * right or below, since half rounds down.
     */
    private static void drawCross(class_332 ctx, int cx, int cy, int t, int len, int gap, int color) {
        int half = t / 2;
        ctx.method_25294(cx - half, cy - gap - len, cx - half + t, cy - gap, color);
        ctx.method_25294(cx - half, cy + gap, cx - half + t, cy + gap + len, color);
        ctx.method_25294(cx - gap - len, cy - half, cx - gap, cy - half + t, color);
        ctx.method_25294(cx + gap, cy - half, cx + gap + len, cy - half + t, color);
    }

    private static void drawCircle(class_332 ctx, int cx, int cy, int r, int t, int color) {
        // Stamps one t-sized square per step, at least 24 steps or about one per pixel of
        // circumference; e.g. radius 10 gives 62 steps.
        int steps = Math.max(24, (int) (Math.PI * 2 * r));
        for (int i = 0; i < steps; i++) {
            double a = Math.PI * 2 * i / steps;
            int px = cx + (int) Math.round(Math.cos(a) * r);
            int py = cy + (int) Math.round(Math.sin(a) * r);
            ctx.method_25294(px - t / 2, py - t / 2, px - t / 2 + t, py - t / 2 + t, color);
        }
    }

    private static int clamp(int v) { return Math.max(0, Math.min(255, v)); }
}
