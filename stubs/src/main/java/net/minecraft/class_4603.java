package net.minecraft;

/** Stand-in for Minecraft's InGameOverlayRenderer (class_4603): only the members the mod calls. */
public class class_4603 {
    /** The pose the fire overlay was last drawn with. */
    public static org.joml.Matrix4f lastFirePose;

    public class_4603() {
    }

    /** Draws the first-person fire overlay with the given fire sprite (draws nothing, keeps the pose). */
    public static void method_23070(class_4587 matrices, class_4597 vertexConsumers, class_1058 sprite) {
        lastFirePose = new org.joml.Matrix4f(matrices.method_23760().method_23761());
    }
}
