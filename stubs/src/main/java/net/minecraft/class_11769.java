package net.minecraft;

/** Stand-in for Minecraft's EffectGlyph (class_11769): the glyph used for underline and strikethrough. */
public interface class_11769 {
}
