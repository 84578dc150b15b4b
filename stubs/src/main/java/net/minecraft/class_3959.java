package net.minecraft;

/** Stand-in for Minecraft's RaycastContext (class_3959): a ray from start to end. */
public class class_3959 {
    public final class_243 start;
    public final class_243 end;
    public final class_3960 shapeType;
    public final class_242 fluidHandling;
    public final class_1297 entity;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
        this.fluidHandling = fluidHandling;
        this.entity = entity;
    }

    /** Stand-in for RaycastContext.FluidHandling (class_242). */
    public enum class_242 {
        /** NONE */
        field_1348
    }

    /** Stand-in for RaycastContext.ShapeType (class_3960). */
    public enum class_3960 {
        /** COLLIDER */
        field_17558
    }
}
