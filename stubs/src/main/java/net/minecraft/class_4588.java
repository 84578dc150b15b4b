package net.minecraft;

import org.joml.Matrix3x2f;
import org.joml.Matrix4f;

/** Stand-in for Minecraft's VertexConsumer (class_4588): only the members the mod calls. */
public interface class_4588 {
    /** Starts a vertex at (x, y, z) transformed by the matrix. */
    class_4588 method_22918(Matrix4f matrix, float x, float y, float z);

    /** Starts a 2D vertex at (x, y) transformed by the pose. */
    class_4588 method_70815(Matrix3x2f pose, float x, float y);

    /** Sets the color from floats in 0..1. */
    class_4588 method_22915(float red, float green, float blue, float alpha);

    /** Sets the color from ints in 0..255. */
    class_4588 method_1336(int red, int green, int blue, int alpha);

    /** Sets the texture coordinates. */
    class_4588 method_22913(float u, float v);
}
