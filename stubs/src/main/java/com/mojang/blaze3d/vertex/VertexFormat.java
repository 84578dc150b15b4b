package com.mojang.blaze3d.vertex;

/** Stand-in for Blaze3D's VertexFormat: only the members the mod calls. */
public class VertexFormat {
    public String name;

    public VertexFormat() {
    }

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "VertexFormat[" + name + "]";
    }

    /** Stand-in for VertexFormat.DrawMode (class_5596). */
    public enum class_5596 {
        /** Triangle strip. */
        field_27380,
        /** Triangle fan. */
        field_27381,
        /** Quads. */
        field_27382,
        /** Line strip. */
        field_29345
    }
}
