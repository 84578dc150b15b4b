package net.minecraft;

/** Stand-in for Minecraft's MathHelper (class_3532): only the members the mod calls. */
public class class_3532 {
    /** Sine. */
    public static float method_15374(float value) {
        // Exact here; Minecraft looks sine up in a 65536-entry table, slightly coarser.
        return (float) Math.sin(value);
    }

    /** Cosine. */
    public static float method_15362(float value) {
        return (float) Math.cos(value);
    }

    /** Clamps value to [min, max]. */
    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** Wraps an angle in degrees to [-180, 180). */
    public static float method_15393(float degrees) {
        float f = degrees % 360.0f;
        if (f >= 180.0f) f -= 360.0f;
        if (f < -180.0f) f += 360.0f;
        return f;
    }

    /** Linear interpolation from start to end. */
    public static double method_16436(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** Linear interpolation from start to end. */
    public static float method_16439(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** Interpolates between two angles in degrees along the shorter way. */
    public static float method_17821(float delta, float start, float end) {
        return start + delta * method_15393(end - start);
    }
}
