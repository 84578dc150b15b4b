package com.tallavo.util;

import com.tallavo.client.render.RenderUtils;

import java.util.Locale;

/**
 * ARGB colour helpers (0xAARRGGBB). withAlpha, mix and alphaOf forward to {@link RenderUtils},
 * so the math lives in one place.
 */
public final class ColorUtil {
    private ColorUtil() {}

    /** Only the low 8 bits of alpha are kept, so 256 wraps to 0 instead of being clamped. */
    public static int withAlpha(int argb, int alpha) {
        return RenderUtils.withAlpha(argb, alpha);
    }

    /** Linear blend of two ARGB colours; t is clamped to [0, 1]. */
    public static int mix(int a, int b, float t) {
        return RenderUtils.mix(a, b, t);
    }

    public static int alphaOf(int argb) {
        return RenderUtils.alphaOf(argb);
    }

    public static int redOf(int argb) {
        // The unsigned shift plus mask keeps the result in 0..255 even when alpha ≥ 0x80 makes the
        // int negative.
        return (argb >>> 16) & 0xFF;
    }

    public static int greenOf(int argb) {
        return (argb >>> 8) & 0xFF;
    }

    public static int blueOf(int argb) {
        return argb & 0xFF;
    }

    /**
     * Writes {hue 0..360 degrees, saturation 0..1, value 0..1} into out; alpha is ignored. Greys
     * have no hue and get 0. Example: 0xFF8000 gives about {30.1, 1, 1}.
     */
    public static void rgbToHsv(int argb, float[] out) {
        float r = redOf(argb) / 255f;
        float g = greenOf(argb) / 255f;
        float b = blueOf(argb) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float delta = max - min;

        float h;
        // Equal channels would divide by zero below, so greys get hue 0 here.
        if (delta == 0f) h = 0f;
        else if (max == r) h = 60f * ((g - b) / delta);
        else if (max == g) h = 60f * ((b - r) / delta + 2f);
        else h = 60f * ((r - g) / delta + 4f);
        // Between magenta and red the formula gives a negative angle; it is moved into 0..360.
        if (h < 0f) h += 360f;

        out[0] = h;
        // Black has max 0, so saturation is forced to 0 rather than computing 0/0.
        out[1] = max == 0f ? 0f : delta / max;
        out[2] = max;
    }

    /**
     * Inverse of rgbToHsv. Returns 0xRRGGBB without alpha. The hue wraps, so 360 is the same red
     * as 0.
     */
    public static int hsvToRgb(float hueDeg, float s, float v) {
        // Java's % keeps the sign of the dividend: -30 % 360 is -30, which the next line turns
        // into 330.
        float h = hueDeg % 360f;
        if (h < 0f) h += 360f;
        float sector = h / 60f;
        // i is 0..5. The default branch covers 5 and anything a float rounding of h near 360 could
        // produce.
        int i = (int) Math.floor(sector);
        float f = sector - i;
        float p = v * (1f - s);
        float q = v * (1f - s * f);
        float t = v * (1f - s * (1f - f));

        float r, g, b;
        switch (i) {
            case 0 -> { r = v; g = t; b = p; }
            case 1 -> { r = q; g = v; b = p; }
            case 2 -> { r = p; g = v; b = t; }
            case 3 -> { r = p; g = q; b = v; }
            case 4 -> { r = t; g = p; b = v; }
            default -> { r = v; g = p; b = q; }
        }
        // Example: (30, 1, 1) gives sector 0.5, so i = 0 and t = 0.5. Channels 255, 128, 0 give
        // 0xFF8000.
        return (Math.round(r * 255f) << 16) | (Math.round(g * 255f) << 8) | Math.round(b * 255f);
    }

    /** Six uppercase hex digits without '#', alpha dropped: 0xFF7C5CFF gives "7C5CFF". */
    public static String toHex(int argb) {
        // The mask drops alpha. Otherwise %X would print a negative int as eight digits, such as
        // FF7C5CFF.
        return String.format(Locale.ROOT, "%06X", argb & 0xFFFFFF);
    }
}
