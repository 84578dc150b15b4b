package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2f;
import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Stand-in for Minecraft's BufferBuilder (class_287): only the members the mod calls. */
public class class_287 implements class_4588 {
    public VertexFormat.class_5596 drawMode;
    public VertexFormat format;
    /** Transformed positions of the vertices received so far. */
    public List<Vector3f> positions = new ArrayList<>();
    /** Colours (r, g, b, a in 0..1) set on the vertices so far. */
    public List<Vector4f> colors = new ArrayList<>();
    public boolean building = true;

    public class_287() {
    }

    public class_287(VertexFormat.class_5596 drawMode, VertexFormat format) {
        this.drawMode = drawMode;
        this.format = format;
    }

    public int vertexCount() {
        return positions.size();
    }

    @Override
    public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        positions.add(matrix.transformPosition(x, y, z, new Vector3f()));
        return this;
    }

    @Override
    public class_4588 method_70815(Matrix3x2f pose, float x, float y) {
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        positions.add(new Vector3f(p.x, p.y, 0f));
        return this;
    }

    @Override
    public class_4588 method_22915(float red, float green, float blue, float alpha) {
        colors.add(new Vector4f(red, green, blue, alpha));
        return this;
    }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        colors.add(new Vector4f(red / 255f, green / 255f, blue / 255f, alpha / 255f));
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        // The UV is discarded here; Minecraft stores it when the format has a texture element.
        return this;
    }

    /** Ends building: the built buffer, or null when no vertex was received. */
    public class_9801 method_60794() {
        if (!building) throw new IllegalStateException("Not building");
        building = false;
        if (positions.isEmpty()) return null;
        class_9801 built = new class_9801(drawMode, format, positions.size());
        built.positions = positions;
        built.colors = colors;
        return built;
    }
}
