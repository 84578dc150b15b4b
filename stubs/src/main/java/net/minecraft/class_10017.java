package net.minecraft;

/** Stand-in for Minecraft's EntityRenderState (class_10017): only the members the mod calls. */
public class class_10017 {
    public class_10017() {
    }
}
