package net.minecraft;

/** Stand-in for Minecraft's OrderedRenderCommandQueue (class_11659): only the members the mod calls. */
public interface class_11659 {
}
