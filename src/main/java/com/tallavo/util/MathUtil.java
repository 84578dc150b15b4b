package com.tallavo.util;

/** Small float helpers shared by the theme and animations. */
public final class MathUtil {
    private MathUtil() {}

    public static float clamp(float v, float min, float max) {
        // If min > max the result is min, since the outer max is applied last.
        return Math.max(min, Math.min(max, v));
    }

    /**
     * t is not clamped, so easings that overshoot 1 carry the value past b.
     */
    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
