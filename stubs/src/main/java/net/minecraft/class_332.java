package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.joml.Matrix3x2fStack;

/** Stand-in for Minecraft's DrawContext (class_332): only the members the mod calls. */
public class class_332 {
    public class_310 client;
    public int scaledWidth;
    public int scaledHeight;
    /** The 2D pose stack that method_51448 hands out. */
    public Matrix3x2fStack matrices = new Matrix3x2fStack(64);
    public ScissorStack field_44659 = new ScissorStack();
    public GuiRenderState field_59826 = new GuiRenderState();

    public class_332(class_310 client, int scaledWidth, int scaledHeight) {
        this.client = client;
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }

    public class_332(int scaledWidth, int scaledHeight) {
        this(null, scaledWidth, scaledHeight);
    }

    public class_332() {
        this(null, 0, 0);
    }

    /** Scaled width of the screen. */
    public int method_51421() {
        return scaledWidth;
    }

    /** Scaled height of the screen. */
    public int method_51443() {
        return scaledHeight;
    }

    /** The current 2D pose stack. */
    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    /** Fills the rectangle (x1, y1)-(x2, y2) with an ARGB color. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    /** Draws a string. */
    public void method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
    }

    /** Draws an item stack. */
    public void method_51427(class_1799 stack, int x, int y) {
    }

    /** Draws an item stack's count and durability overlay. */
    public void method_51431(class_327 textRenderer, class_1799 stack, int x, int y) {
    }

    /** Draws a texture region scaled to width x height. */
    public void method_25302(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v,
            int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    /** Draws a tinted texture region scaled to width x height. */
    public void method_25293(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v,
            int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight,
            int color) {
    }

    /** Draws a tinted texture region at its own size. */
    public void method_25291(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v,
            int width, int height, int textureWidth, int textureHeight, int color) {
    }

    /** Pushes a scissor rectangle given by its corners (screen space). */
    public void method_44379(int x1, int y1, int x2, int y2) {
        // The pose stack is not applied here; Minecraft transforms the rectangle by the current
        // matrices first.
        field_44659.push(new class_8030(x1, y1, x2 - x1, y2 - y1));
    }

    /** Pops the last scissor rectangle. */
    public void method_44380() {
        field_44659.pop();
    }

    /** Stand-in for the draw context's scissor stack: a plain stack of rectangles. */
    public static class ScissorStack {
        public Deque<class_8030> stack = new ArrayDeque<>();

        /** Pushes a rectangle, intersected with the current one. */
        public class_8030 push(class_8030 rect) {
            class_8030 top = stack.peekLast();
            class_8030 r = top == null ? rect : top.intersection(rect);
            stack.addLast(r);
            return r;
        }

        public class_8030 pop() {
            if (stack.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
            return stack.removeLast();
        }

        /** The current scissor rectangle, or null when none is set. */
        public class_8030 method_70863() {
            return stack.peekLast();
        }
    }

    /** Stand-in for the GUI render state: keeps the submitted elements in a list. */
    public static class GuiRenderState {
        public List<class_11244> elements = new ArrayList<>();

        /** Adds a simple element to be drawn. */
        public void method_70919(class_11244 element) {
            elements.add(element);
        }
    }
}
