package net.minecraft;

import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;

import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's Mouse (class_312): feeds GLFW mouse events to the open screen or the key bindings. */
public class class_312 {
    /** Double clicks: a second press of the same button within this many milliseconds. */
    public static final long DOUBLE_CLICK_MS = 250L;

    public final class_310 client;
    /** Cursor position in window pixels. */
    public double x;
    public double y;
    public final boolean[] buttonsDown = new boolean[GLFW.GLFW_MOUSE_BUTTON_LAST + 1];
    /** The button held since a press reached the screen, or -1. */
    public int activeButton = -1;
    public int activeModifiers;
    public long lastClickTime;
    public int lastClickButton = -1;
    /** Cursor movement not yet turned into player rotation. */
    public double cursorDeltaX;
    public double cursorDeltaY;
    public boolean cursorLocked;
    public boolean hasResolutionChanged = true;

    public class_312(class_310 client) {
        this.client = client;
    }

    /** Cursor x in window pixels. */
    public double method_1603() {
        return x;
    }

    /** Cursor y in window pixels. */
    public double method_1604() {
        return y;
    }

    /** Cursor x in scaled (GUI) pixels. */
    public double scaledX() {
        class_1041 w = client.method_22683();
        return w == null ? x : x * w.method_4486() / w.method_4489();
    }

    /** Cursor y in scaled (GUI) pixels. */
    public double scaledY() {
        class_1041 w = client.method_22683();
        return w == null ? y : y * w.method_4502() / w.method_4506();
    }

    /** GLFW mouse button callback. */
    public void onMouseButton(long window, int button, int action, int mods) {
        if (button < 0 || button >= buttonsDown.length) return;
        boolean pressed = action == GLFW.GLFW_PRESS;
        buttonsDown[button] = pressed;
        class_437 screen = client.field_1755;
        if (screen != null) {
            class_11909 click = new class_11909(scaledX(), scaledY(), new class_11910(button, mods));
            if (pressed) {
                long now = System.currentTimeMillis();
                boolean doubled = button == lastClickButton && now - lastClickTime < DOUBLE_CLICK_MS;
                lastClickTime = now;
                lastClickButton = button;
                activeButton = button;
                activeModifiers = mods;
                if (ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, click)) {
                    screen.method_25402(click, doubled);
                }
            } else {
                if (button == activeButton) activeButton = -1;
                screen.method_25406(click);
            }
            return;
        }
        class_3675.class_306 key = class_3675.class_307.field_1672.method_1447(button);
        class_304.setKeyPressed(key, pressed);
        if (pressed) class_304.method_1420(key);
    }

    /** GLFW cursor position callback. */
    public void onCursorPos(long window, double newX, double newY) {
        double dx = newX - x;
        double dy = newY - y;
        if (hasResolutionChanged) {
            dx = 0;
            dy = 0;
            hasResolutionChanged = false;
        }
        x = newX;
        y = newY;
        class_437 screen = client.field_1755;
        if (screen != null) {
            if (activeButton != -1) {
                class_1041 w = client.method_22683();
                double sx = w == null ? 1.0 : (double) w.method_4486() / w.method_4489();
                double sy = w == null ? 1.0 : (double) w.method_4502() / w.method_4506();
                class_11909 click = new class_11909(scaledX(), scaledY(), new class_11910(activeButton, activeModifiers));
                screen.method_25403(click, dx * sx, dy * sy);
            }
        } else if (client.method_1569()) {
            cursorDeltaX += dx;
            cursorDeltaY += dy;
        }
    }

    /** Mouse wheel: the open screen scrolls, otherwise the hotbar selection moves. */
    public void method_1598(long window, double horizontal, double vertical) {
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.method_25401(scaledX(), scaledY(), horizontal, vertical);
            return;
        }
        if (client.field_1724 != null && vertical != 0) {
            class_1661 inventory = client.field_1724.method_31548();
            // Any nonzero wheel event moves exactly one slot; Minecraft scales the scroll by the
            // wheel sensitivity option and adds up partial steps.
            int slot = inventory.selectedSlot - (int) Math.signum(vertical);
            inventory.setSelectedSlot(Math.floorMod(slot, 9));
        }
    }

    /** Turns the collected cursor movement into player rotation (once per frame). */
    public void updateMouse() {
        double dx = cursorDeltaX;
        double dy = cursorDeltaY;
        cursorDeltaX = 0;
        cursorDeltaY = 0;
        if (client.field_1755 == null && client.field_1724 != null && (dx != 0 || dy != 0)) {
            // Raw pixel deltas go to the player here; Minecraft first scales them by the mouse
            // sensitivity and smooths them when the cinematic camera is on.
            client.field_1724.method_5872(dx, dy);
        }
    }

    /** Hides and captures the cursor (no screen open). */
    public void lockCursor() {
        if (cursorLocked) return;
        cursorLocked = true;
        cursorDeltaX = 0;
        cursorDeltaY = 0;
        long handle = client.method_22683() != null ? client.method_22683().method_4490() : 0L;
        if (handle != 0L) GLFW.glfwSetInputMode(handle, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
        hasResolutionChanged = true;
    }

    /** Shows the cursor at the window centre (a screen is open). */
    public void unlockCursor() {
        if (!cursorLocked) return;
        cursorLocked = false;
        class_1041 w = client.method_22683();
        if (w != null) {
            x = w.method_4489() / 2.0;
            y = w.method_4506() / 2.0;
            if (w.method_4490() != 0L) {
                GLFW.glfwSetInputMode(w.method_4490(), GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
                GLFW.glfwSetCursorPos(w.method_4490(), x, y);
            }
        }
        hasResolutionChanged = true;
    }
}
