package net.minecraft;

/** Stand-in for Minecraft's EntityRenderer (class_897): only the members the mod calls. */
public class class_897<T extends class_1297, S extends class_10017> {
    public class_897() {
    }

    /** Renders an entity from its render state (draws nothing). */
    public void method_3936(S state, class_4587 matrices, class_11659 queue, class_12075 cameraState) {
    }
}
