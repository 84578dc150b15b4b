package net.minecraft;

/** Stand-in for Minecraft's Direction (class_2350): the six block faces with their unit offsets. */
public enum class_2350 {
    /** DOWN */
    field_11033(0, -1, 0),
    /** UP */
    field_11036(0, 1, 0),
    /** NORTH */
    field_11043(0, 0, -1),
    /** SOUTH */
    field_11035(0, 0, 1),
    /** WEST */
    field_11039(-1, 0, 0),
    /** EAST */
    field_11034(1, 0, 0);

    private final int offsetX;
    private final int offsetY;
    private final int offsetZ;

    class_2350(int x, int y, int z) {
        this.offsetX = x;
        this.offsetY = y;
        this.offsetZ = z;
    }

    /** getOffsetX */
    public int method_10148() {
        return offsetX;
    }

    /** getOffsetY */
    public int method_10164() {
        return offsetY;
    }

    /** getOffsetZ */
    public int method_10165() {
        return offsetZ;
    }

    public class_2350 opposite() {
        for (class_2350 d : values()) {
            if (d.offsetX == -offsetX && d.offsetY == -offsetY && d.offsetZ == -offsetZ) return d;
        }
        throw new IllegalStateException();
    }

    /** The direction closest to the given vector. */
    public static class_2350 getFacing(double x, double y, double z) {
        class_2350 best = field_11043;
        // A zero vector gives DOWN here, the first value; Minecraft's start threshold keeps NORTH.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (class_2350 d : values()) {
            double dot = x * d.offsetX + y * d.offsetY + z * d.offsetZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }
}
