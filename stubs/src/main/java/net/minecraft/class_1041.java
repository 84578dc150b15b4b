package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;

/** Stand-in for Minecraft's Window (class_1041): a GLFW window without a GL context, its sizes and GUI scale. */
public class class_1041 {
    /** GLFW handle (0 when no window was opened). */
    public long handle;
    public int framebufferWidth;
    public int framebufferHeight;
    public int scaleFactor = 1;
    public int scaledWidth;
    public int scaledHeight;
    /** GUI scale setting: 0 = automatic. */
    public int guiScale;
    public boolean focused = true;

    public class_1041(long handle, int width, int height) {
        this.handle = handle;
        this.framebufferWidth = width;
        this.framebufferHeight = height;
        updateScale();
    }

    /** Opens a GLFW window with GLFW_CLIENT_API = GLFW_NO_API. */
    public static class_1041 open(int width, int height, String title) {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) throw new IllegalStateException("Unable to initialize GLFW");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_TRUE);
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_TRUE);
        long handle = GLFW.glfwCreateWindow(width, height, title, 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("Unable to create the GLFW window");
        int[] w = new int[1];
        int[] h = new int[1];
        GLFW.glfwGetFramebufferSize(handle, w, h);
        return new class_1041(handle, w[0] > 0 ? w[0] : width, h[0] > 0 ? h[0] : height);
    }

    /** The GLFW handle. */
    public long method_4490() {
        return handle;
    }

    /** GUI scale factor. */
    public int method_4495() {
        return scaleFactor;
    }

    /** Scaled (GUI) width. */
    public int method_4486() {
        return scaledWidth;
    }

    /** Scaled (GUI) height. */
    public int method_4502() {
        return scaledHeight;
    }

    /** Framebuffer width in pixels. */
    public int method_4489() {
        return framebufferWidth;
    }

    /** Framebuffer height in pixels. */
    public int method_4506() {
        return framebufferHeight;
    }

    /** New framebuffer size (the resize callback calls it). */
    public void setSize(int width, int height) {
        this.framebufferWidth = Math.max(1, width);
        this.framebufferHeight = Math.max(1, height);
        updateScale();
    }

    /** Picks the largest scale (up to guiScale when set) that keeps at least 320x240 scaled pixels. */
    public void updateScale() {
        // Minecraft also bumps an odd scale up to an even one when the Unicode font is forced;
        // there is no such step here.
        int scale = 1;
        while (scale != guiScale && scale < framebufferWidth && scale < framebufferHeight
                && framebufferWidth / (scale + 1) >= 320 && framebufferHeight / (scale + 1) >= 240) {
            scale++;
        }
        scaleFactor = scale;
        scaledWidth = (int) Math.ceil(framebufferWidth / (double) scaleFactor);
        scaledHeight = (int) Math.ceil(framebufferHeight / (double) scaleFactor);
    }

    /** Whether a GLFW window is open. */
    public boolean hasWindow() {
        return handle != 0L;
    }

    /** Whether the window was asked to close. */
    public boolean shouldClose() {
        return handle != 0L && GLFW.glfwWindowShouldClose(handle);
    }

    /** Destroys the window and ends GLFW. */
    public void close() {
        if (handle != 0L) {
            GLFW.glfwDestroyWindow(handle);
            handle = 0L;
            GLFW.glfwTerminate();
        }
    }
}
