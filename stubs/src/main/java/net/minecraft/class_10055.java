package net.minecraft;

/** Stand-in for Minecraft's PlayerEntityRenderState (class_10055): only the members the mod calls. */
public class class_10055 extends class_10017 {
    public class_10055() {
    }
}
