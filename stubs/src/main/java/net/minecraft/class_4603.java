package net.minecraft;

/** Stand-in for Minecraft's InGameOverlayRenderer (class_4603): only the members the mod calls. */
public class class_4603 {
    public class_4603() {
    }

    /** Draws the first-person fire overlay with the given fire sprite (draws nothing). */
    public static void method_23070(class_4587 matrices, class_4597 vertexConsumers, class_1058 sprite) {
    }
}
