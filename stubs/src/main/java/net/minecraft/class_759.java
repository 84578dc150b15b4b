package net.minecraft;

/** Stand-in for Minecraft's HeldItemRenderer (class_759): only the members the mod calls. */
public class class_759 {
    /** The pose each hand was last rendered with. */
    public final java.util.Map<class_1268, org.joml.Matrix4f> lastPose = new java.util.EnumMap<>(class_1268.class);

    public class_759() {
    }

    /** Renders one first-person hand holding {@code item} (draws nothing, keeps the pose). */
    public void method_3228(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress,
            class_1799 item, float equipProgress, class_4587 matrices, class_11659 queue, int light) {
        lastPose.put(hand, new org.joml.Matrix4f(matrices.method_23760().method_23761()));
    }
}
