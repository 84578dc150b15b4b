package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

/** Stand-in for Minecraft's BuiltBuffer (class_9801): only the members the mod calls. */
public class class_9801 implements AutoCloseable {
    public VertexFormat.class_5596 drawMode;
    public VertexFormat format;
    public int vertexCount;
    public boolean closed;
    /** The vertices' transformed positions and colours, as the builder received them. */
    public java.util.List<org.joml.Vector3f> positions = java.util.List.of();
    public java.util.List<org.joml.Vector4f> colors = java.util.List.of();

    public class_9801() {
    }

    public class_9801(VertexFormat.class_5596 drawMode, VertexFormat format, int vertexCount) {
        this.drawMode = drawMode;
        this.format = format;
        this.vertexCount = vertexCount;
    }

    @Override
    public void close() {
        closed = true;
    }
}
