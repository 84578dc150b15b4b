package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Stand-in for Minecraft's MatrixStack (class_4587): only the members the mod calls. */
public class class_4587 {
    /** Entries below the current one, innermost last. */
    public Deque<class_4665> stack = new ArrayDeque<>();
    public class_4665 current = new class_4665();

    /** Pushes a copy of the current entry. */
    public void method_22903() {
        stack.addLast(current);
        current = current.copy();
    }

    /** Pops back to the previous entry. */
    public void method_22909() {
        if (stack.isEmpty()) throw new IllegalStateException("Matrix stack underflow");
        current = stack.removeLast();
    }

    /** The current entry. */
    public class_4665 method_23760() {
        return current;
    }

    /** Translates by (x, y, z). */
    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    /** Translates by (x, y, z). */
    public void method_46416(float x, float y, float z) {
        current.position.translate(x, y, z);
    }

    /** Scales by (x, y, z). */
    public void method_22905(float x, float y, float z) {
        // Only the position matrix is scaled; this entry has no normal matrix, unlike Minecraft's,
        // which updates its normal too.
        current.position.scale(x, y, z);
    }

    /** Rotates by a quaternion. */
    public void method_22907(Quaternionf rotation) {
        current.position.rotate(rotation);
    }

    /** Stand-in for MatrixStack.Entry (class_4587.class_4665): the position matrix. */
    public static class class_4665 {
        public Matrix4f position = new Matrix4f();

        public class_4665() {
        }

        public class_4665(Matrix4f position) {
            this.position = position;
        }

        /** The position matrix. */
        public Matrix4f method_23761() {
            return position;
        }

        public class_4665 copy() {
            return new class_4665(new Matrix4f(position));
        }
    }
}
