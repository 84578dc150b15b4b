package net.minecraft;

/** Stand-in for Minecraft's GlyphProvider (class_11603): the glyph source a text renderer draws with. */
public interface class_11603 {
}
