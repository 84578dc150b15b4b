package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

/** Stand-in for Minecraft's Tessellator (class_289): only the members the mod calls. */
public class class_289 {
    public static class_289 instance = new class_289();
    /** The buffer most recently begun. */
    public class_287 lastBuffer;

    public class_289() {
    }

    /** The shared tessellator. */
    public static class_289 method_1348() {
        return instance;
    }

    /** Begins a new buffer with the given draw mode and vertex format. */
    public class_287 method_60827(VertexFormat.class_5596 drawMode, VertexFormat format) {
        lastBuffer = new class_287(drawMode, format);
        return lastBuffer;
    }
}
