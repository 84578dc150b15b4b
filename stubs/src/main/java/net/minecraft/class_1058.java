package net.minecraft;

/** Stand-in for Minecraft's Sprite (class_1058): only the members the mod calls. */
public class class_1058 {
    public class_1058() {
    }
}
