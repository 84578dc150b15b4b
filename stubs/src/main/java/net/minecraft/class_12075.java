package net.minecraft;

/** Stand-in for Minecraft's CameraRenderState (class_12075): only the members the mod calls. */
public class class_12075 {
    public class_12075() {
    }
}
