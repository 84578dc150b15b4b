package net.minecraft;

/** Stand-in for Minecraft's Formatting (class_124): only the members the mod calls. */
public enum class_124 {
    /** Gray. */
    field_1080('7', 0xAAAAAA),
    /** Dark gray. */
    field_1063('8', 0x555555);

    public final char code;
    public final int color;

    class_124(char code, int color) {
        this.code = code;
        this.color = color;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
