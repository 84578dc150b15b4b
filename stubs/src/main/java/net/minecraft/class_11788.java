package net.minecraft;

/** Stand-in for Minecraft's OrderedRenderCommandQueueImpl (class_11788): only the members the mod calls. */
public class class_11788 implements class_11659 {
    public class_11788() {
    }
}
