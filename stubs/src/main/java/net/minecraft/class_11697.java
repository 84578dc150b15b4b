package net.minecraft;

/** Stand-in for Minecraft's AtlasManager (class_11697): only the members the mod calls. */
public class class_11697 {
    public class_11697() {
    }
}
