package net.minecraft;

/** Stand-in for Minecraft's StyleSpriteSource (class_11719): which font a piece of styled text uses. */
public interface class_11719 {
}
