/*
 * Draws rounded, gradient and glowing rectangles through SdfRenderer when it reports itself
 * available. Otherwise it falls back to integer RenderUtils drawing, or draws nothing.
 * Availability is checked on every call, and scissor changes go through this class so that pending
 * SDF output is flushed first.
 */
package com.tallavo.client.render;

import com.tallavo.client.render.shader.SdfRenderer;

import net.minecraft.class_332;

/**
 * Высокоуровневые примитивы для UI с авто-фолбеком: SDF-шейдеры {@link SdfRenderer},
 * если они доступны, иначе {@link RenderUtils}.
 */
public final class RenderUtil {
    private RenderUtil() {
    }

    public static void roundedRect(class_332 ctx, float x, float y, float w, float h, float radius, int color) {
        if (!SdfRenderer.isAvailable()) {
            // Fallback coordinates are rounded to whole pixels, so 10.5 becomes 11 and fractional
            // sizes lose precision.
            RenderUtils.fillRoundRect(ctx, Math.round(x), Math.round(y), Math.round(w), Math.round(h), Math.round(radius), color);
            return;
        }
        SdfRenderer.rect(ctx, x, y, w, h, radius, color);
    }

    public static void roundedRect(class_332 ctx, float x, float y, float w, float h, float radius, int color, float borderWidth, int borderColor) {
        if (!SdfRenderer.isAvailable()) {
            int ix = Math.round(x), iy = Math.round(y), iw = Math.round(w), ih = Math.round(h), ir = Math.round(radius);
            RenderUtils.fillRoundRect(ctx, ix, iy, iw, ih, ir, color);
            // The fallback outline only requires borderWidth to be positive and ignores its size.
            // It is skipped when the border's alpha byte is 3 or less.
            if (borderWidth > 0 && (borderColor >>> 24) > 0x03) {
                RenderUtils.drawRoundedOutline(ctx, ix, iy, iw, ih, ir, borderColor);
            }
            return;
        }
        SdfRenderer.rect(ctx, x, y, w, h, radius, color, borderWidth, borderColor, 0, 0);
    }

    public static void gradientRect(class_332 ctx, float x, float y, float w, float h, float radius, int topColor, int bottomColor) {
        if (!SdfRenderer.isAvailable()) {
            // Without SDF the gradient collapses to a solid fill in topColor.
            RenderUtils.fillRoundRect(ctx, Math.round(x), Math.round(y), Math.round(w), Math.round(h), Math.round(radius), topColor);
            return;
        }
        SdfRenderer.gradientRect(ctx, x, y, w, h, radius, topColor, bottomColor);
    }

    public static void glowRect(class_332 ctx, float x, float y, float w, float h, float radius, int color, float glowRadius) {
        // Glow has no fallback and is silently skipped.
        if (!SdfRenderer.isAvailable()) return;
        SdfRenderer.glowRect(ctx, x, y, w, h, radius, color, glowRadius);
    }

    public static void shadow(class_332 ctx, float x, float y, float w, float h, float radius, int color, float spread) {
        if (!SdfRenderer.isAvailable()) return;
        // A shadow is the same glow primitive, with spread passed as the glow radius.
        SdfRenderer.glowRect(ctx, x, y, w, h, radius, color, spread);
    }

    /**
     * Обёртки над ножницами Minecraft с принудительным сбросом шейдерного батча,
     * чтобы SDF/обычные вызовы внутри/снаружи не перемешивались.
     */
    public static void pushScissor(class_332 ctx, int x1, int y1, int x2, int y2) {
        // Flushing before changing the clip makes SDF shapes queued earlier draw under the old
        // clip rather than the new one.
        SdfRenderer.flush(ctx);
        ctx.method_44379(x1, y1, x2, y2);
    }

    public static void popScissor(class_332 ctx) {
        // Shapes queued inside the scissor are emitted before the clip is removed, so they stay
        // clipped.
        SdfRenderer.flush(ctx);
        ctx.method_44380();
    }

    public static void flush(class_332 ctx) {
        SdfRenderer.flush(ctx);
    }
}
