package net.minecraft;

import org.joml.Quaternionf;

/** Stand-in for Minecraft's RotationAxis (class_7833): only the members the mod calls. */
@FunctionalInterface
public interface class_7833 {
    /** Positive X axis. */
    class_7833 field_40714 = radians -> new Quaternionf().rotationX(radians);
    /** Positive Y axis. */
    class_7833 field_40716 = radians -> new Quaternionf().rotationY(radians);
    /** Positive Z axis. */
    class_7833 field_40718 = radians -> new Quaternionf().rotationZ(radians);

    /** A rotation by {@code radians} about this axis. */
    Quaternionf rotation(float radians);

    /** A rotation by {@code degrees} about this axis. */
    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
