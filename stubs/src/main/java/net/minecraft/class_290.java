package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

/** Stand-in for Minecraft's VertexFormats (class_290): only the members the mod calls. */
public class class_290 {
    /** Position, texture, color. */
    public static VertexFormat field_1575 = new VertexFormat("position_tex_color");
    /** Position, color. */
    public static VertexFormat field_1576 = new VertexFormat("position_color");
}
