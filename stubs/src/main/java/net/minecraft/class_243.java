package net.minecraft;

/** Stand-in for Minecraft's Vec3d (class_243): an immutable 3D vector of doubles. */
public class class_243 {
    public static final class_243 ZERO = new class_243(0, 0, 0);

    /** x */
    public final double field_1352;
    /** y */
    public final double field_1351;
    /** z */
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    /** squaredDistanceTo(x, y, z) */
    public double method_1028(double x, double y, double z) {
        double dx = x - field_1352, dy = y - field_1351, dz = z - field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    /** distanceTo(other) */
    public double method_1022(class_243 other) {
        return Math.sqrt(method_1028(other.field_1352, other.field_1351, other.field_1350));
    }

    /** horizontalLength: the length on the x/z plane. */
    public double method_37267() {
        return Math.sqrt(field_1352 * field_1352 + field_1350 * field_1350);
    }

    public class_243 add(double x, double y, double z) {
        return new class_243(field_1352 + x, field_1351 + y, field_1350 + z);
    }

    public class_243 add(class_243 o) {
        return add(o.field_1352, o.field_1351, o.field_1350);
    }

    public class_243 subtract(class_243 o) {
        return add(-o.field_1352, -o.field_1351, -o.field_1350);
    }

    public class_243 multiply(double f) {
        return new class_243(field_1352 * f, field_1351 * f, field_1350 * f);
    }

    public double lengthSquared() {
        return field_1352 * field_1352 + field_1351 * field_1351 + field_1350 * field_1350;
    }

    public double length() {
        return Math.sqrt(lengthSquared());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_243 v && Double.compare(v.field_1352, field_1352) == 0
                && Double.compare(v.field_1351, field_1351) == 0 && Double.compare(v.field_1350, field_1350) == 0;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(field_1352, field_1351, field_1350);
    }

    @Override
    public String toString() {
        return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")";
    }
}
