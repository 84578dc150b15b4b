package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's Keyboard (class_309): feeds GLFW key and char events to the open screen or the key bindings, and holds the clipboard. */
public class class_309 {
    public final class_310 client;
    /** Modifier bits of the last key event. */
    public int modifiers;
    public boolean leftShiftDown;
    public boolean rightShiftDown;
    /** The clipboard when the system one cannot be used. */
    public String clipboard = "";

    public class_309(class_310 client) {
        this.client = client;
    }

    /** Puts text on the clipboard. */
    public void method_1455(String text) {
        clipboard = text == null ? "" : text;
        long handle = client.method_22683() != null ? client.method_22683().method_4490() : 0L;
        if (handle != 0L) GLFW.glfwSetClipboardString(handle, clipboard);
    }

    /** The clipboard text. */
    public String method_1460() {
        long handle = client.method_22683() != null ? client.method_22683().method_4490() : 0L;
        if (handle != 0L) {
            String s = GLFW.glfwGetClipboardString(handle);
            if (s != null) return s;
        }
        return clipboard;
    }

    /**
     * GLFW key callback. With a screen open a press goes to its method_25404 first; a press the
     * screen does not take counts for the key bindings on that key (and holds them down only when
     * no screen is open). A release lets go of the bindings.
     */
    public void onKey(long window, int key, int scancode, int action, int mods) {
        // Unlike Minecraft, no function keys (F1 hiding the HUD, F2 screenshots, F3 debug) are
        // handled here; every press goes only to the screen or the bindings.
        modifiers = mods;
        if (key == GLFW.GLFW_KEY_LEFT_SHIFT) leftShiftDown = action != GLFW.GLFW_RELEASE;
        if (key == GLFW.GLFW_KEY_RIGHT_SHIFT) rightShiftDown = action != GLFW.GLFW_RELEASE;
        class_3675.class_306 input = class_3675.class_307.field_1668.method_1447(key);
        if (action == GLFW.GLFW_RELEASE) {
            class_304.setKeyPressed(input, false);
            return;
        }
        class_437 screen = client.field_1755;
        boolean consumed = screen != null && screen.method_25404(new class_11908(key, scancode, mods));
        if (action == GLFW.GLFW_PRESS && !consumed) {
            if (client.field_1755 == null) class_304.setKeyPressed(input, true);
            class_304.method_1420(input);
        }
    }

    /** GLFW char callback: typed characters go to the open screen. */
    public void onChar(long window, int codepoint, int mods) {
        class_437 screen = client.field_1755;
        if (screen != null) screen.method_25400(new class_11905(codepoint, mods));
    }

    /** Whether a shift key is down. */
    public boolean isShiftDown() {
        return leftShiftDown || rightShiftDown;
    }
}
