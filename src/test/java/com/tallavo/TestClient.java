package com.tallavo;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

import standin.server.StandInServer;

/**
 * The shared test setup: starts the server stand-in on a free loopback port, points the mod at it,
 * then starts the client once, the way the start command does (loader agent, entrypoints inside the
 * client's construction, singleplayer world). Tests run on the one thread that became the client
 * thread, and drive it with {@link #ticks} and {@link #frames}.
 */
public final class TestClient {
    private static StandInServer server;
    private static Robot robot;

    private TestClient() {}

    /**
     * Synchronized so that concurrent first calls start one server. Once method_1551 returns a
     * client, later calls skip the setup and return that same client.
     */
    public static synchronized class_310 client() {
        if (class_310.method_1551() != null) return class_310.method_1551();
        try {
            // The working directory becomes the game directory, so the config files below are
            // written where the client reads them.
            Path gameDir = Path.of(System.getProperty("user.dir")).toAbsolutePath();
            System.setProperty("fabric.gameDir", gameDir.toString());
            Files.createDirectories(gameDir.resolve("config"));
            server = new StandInServer();
            // Port 0 lets the system pick a free port, and the URL below uses the port actually
            // bound.
            server.start(0, "1.1.4+1.21.11");
            // Written before startForTests, so the auth config already points at the loopback
            // server when the client starts.
            Files.writeString(gameDir.resolve("config/tallavo-auth.json"),
                    "{\"apiBaseUrl\":\"http://127.0.0.1:" + server.port() + "\"}");
        } catch (IOException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
        return class_310.startForTests();
    }

    public static StandInServer server() {
        // Makes sure the setup has run, so server is never read before it is assigned.
        client();
        return server;
    }

    public static void ticks(int n) {
        for (int i = 0; i < n; i++) client().tick();
    }

    public static void frames(int n) {
        for (int i = 0; i < n; i++) client().frame();
    }

    /** A key press and release through the keyboard handler the window's key callback calls. */
    public static void tapKey(int glfwKey) {
        key(glfwKey, GLFW.GLFW_PRESS);
        key(glfwKey, GLFW.GLFW_RELEASE);
    }

    public static void key(int glfwKey, int action) {
        class_310 c = client();
        // Scancode 0 and modifiers 0: no modifier keys are held.
        c.field_1774.onKey(c.method_22683().method_4490(), glfwKey, 0, action, 0);
    }

    public static void type(String text) {
        class_310 c = client();
        // Sent per code point, not per char, so a character outside the BMP arrives as one call
        // rather than two surrogates.
        text.codePoints().forEach(cp -> c.field_1774.onChar(c.method_22683().method_4490(), cp, 0));
    }

    /** Left click at GUI coordinates, through the mouse handler's cursor and button callbacks. */
    public static void click(double guiX, double guiY, int button) {
        class_310 c = client();
        long h = c.method_22683().method_4490();
        // The cursor callback takes window pixels. For example, GUI point (10, 20) at scale 2
        // becomes (20, 40).
        double scale = c.method_22683().method_4495();
        c.field_1729.onCursorPos(h, guiX * scale, guiY * scale);
        c.field_1729.onMouseButton(h, button, GLFW.GLFW_PRESS, 0);
        c.field_1729.onMouseButton(h, button, GLFW.GLFW_RELEASE, 0);
    }

    /**
     * Presses or releases a key for real on the X display (XTEST), so the window's callbacks and
     * the mod's direct GLFW polls both see it; waits until GLFW reports the new state.
     */
    public static void holdRealKey(int awtKey, int glfwKey, boolean down) {
        Robot r = robot();
        if (down) r.keyPress(awtKey); else r.keyRelease(awtKey);
        // Returns only once GLFW's own key state shows the change. It throws after 3 s otherwise.
        awaitEvents(() -> (GLFW.glfwGetKey(client().method_22683().method_4490(), glfwKey) == GLFW.GLFW_PRESS) == down);
    }

    /** The same for a mouse button (AWT button mask, GLFW button). */
    public static void holdRealButton(int awtMask, int glfwButton, boolean down) {
        Robot r = robot();
        if (down) r.mousePress(awtMask); else r.mouseRelease(awtMask);
        awaitEvents(() -> (GLFW.glfwGetMouseButton(client().method_22683().method_4490(), glfwButton) == GLFW.GLFW_PRESS) == down);
    }

    public static int leftButtonMask() {
        return InputEvent.BUTTON1_DOWN_MASK;
    }

    /**
     * Checks every 10 ms and pumps window events for up to 3 s. The check after the loop also
     * covers a state that arrived just as the deadline passed.
     */
    private static void awaitEvents(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 3000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            robot().delay(10);
            client().pollEvents();
        }
        if (!done.getAsBoolean()) throw new IllegalStateException("the window did not receive the X event");
    }

    /**
     * Created on the first real input only. The pointer move and focus below also happen just
     * once.
     */
    private static synchronized Robot robot() {
        if (robot == null) {
            try {
                robot = new Robot();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // The pointer over the window gives it the keyboard focus (no window manager under Xvfb).
            long h = client().method_22683().method_4490();
            int[] x = new int[1], y = new int[1];
            GLFW.glfwGetWindowPos(h, x, y);
            // Puts the pointer 100 px inside the window's top-left corner.
            robot.mouseMove(x[0] + 100, y[0] + 100);
            GLFW.glfwFocusWindow(h);
            client().pollEvents();
        }
        return robot;
    }
}
