package net.minecraft;

/** Stand-in for Minecraft's TextRenderer (class_327): text width is a plain per-character advance. */
public class class_327 {
    /** Pixels per character. */
    public static final int ADVANCE = 6;

    public final class_11602 fonts;
    public int fontHeight = 9;

    public class_327(class_11602 fonts) {
        this.fonts = fonts;
    }

    /** Width of a string: ADVANCE per code point, skipping "§x" formatting codes. */
    public int method_1727(String text) {
        if (text == null) return 0;
        int count = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (cp == '\u00a7' && i < text.length()) {
                i += Character.charCount(text.codePointAt(i));
                continue;
            }
            count++;
        }
        // Fixed 6 pixels per character; Minecraft uses each glyph's own advance.
        return count * ADVANCE;
    }

    /** Stand-in for TextRenderer's glyph source: where the renderer gets its glyphs. */
    public interface class_11602 {
        /** Glyphs for a font source. */
        class_11603 method_72735(class_11719 source);

        /** Glyph for underline and strikethrough. */
        class_11769 method_73366();
    }
}
