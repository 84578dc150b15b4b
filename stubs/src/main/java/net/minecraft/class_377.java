package net.minecraft;

/** Stand-in for Minecraft's FontStorage (class_377): a named font and the glyphs it provides. */
public class class_377 {
    public final class_2960 id;
    public final class_11603 glyphs = new class_11603() { };
    public final class_11769 effectGlyph = new class_11769() { };

    public class_377(class_2960 id) {
        this.id = id;
    }

    /** The glyph provider (the flag asks for the advance-validated variant; both are the same here). */
    public class_11603 method_72788(boolean advanceValidating) {
        return glyphs;
    }

    /** The rectangle glyph used for effects. */
    public class_11769 method_22943() {
        return effectGlyph;
    }

    @Override
    public String toString() {
        return "FontStorage[" + id + "]";
    }
}
