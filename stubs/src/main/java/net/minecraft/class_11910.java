package net.minecraft;

/** Stand-in for Minecraft's MouseInput (class_11910): a mouse button and the modifier bits. */
public record class_11910(int button, int modifiers) {
}
