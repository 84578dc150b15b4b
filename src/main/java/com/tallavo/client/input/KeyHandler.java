/*
 * Registers the mod's key bindings in one shared controls category and polls them at the end of
 * every client tick. The menu key toggles TetraMenuScreen, the profiler key toggles
 * RenderProfiler, and five test-screen keys exist only when the tallavo.dev property was set at
 * startup. register must run before the first tick, because onEndClientTick reads openMenuKey and
 * profilerKey without null checks. Each poll loop repeats while method_1436 returns true, so
 * several presses reported in one tick toggle the screen several times.
 */
package com.tallavo.client.input;

import com.tallavo.client.gui.FontTestScreen;
import com.tallavo.client.gui.SdfTestScreen;
import com.tallavo.client.gui.TetraMenuScreen;
import com.tallavo.client.gui.WidgetTestScreen;
import com.tallavo.client.gui.WidgetsTestScreen;
import com.tallavo.client.render.RenderProfiler;
import com.tallavo.config.ConfigManager;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

public final class KeyHandler {

    /**
     * Public so that FreeLookHandler can place its free-look key in this same category; it is
     * built from the identifier tallavo:main.
     */
    public static final class_304.class_11900 CATEGORY =
            class_304.class_11900.method_74698(class_2960.method_60655("tallavo", "main"));

    /**
     * Read once at class load from the JVM property -Dtallavo.dev=true. Changing it later has
     * no effect until restart.
     */
    private static final boolean DEV_MODE = Boolean.getBoolean("tallavo.dev");

    /**
     * Null until register runs. The five test-key fields below stay null for the whole session
     * when DEV_MODE is false, which is why the dev loops check for null.
     */
    private static class_304 openMenuKey;
    private static class_304 sdfTestKey;
    private static class_304 fontTestKey;
    private static class_304 widgetTestKey;
    private static class_304 menuTestKey;
    private static class_304 widgetsTestKey;
    private static class_304 profilerKey;

    private KeyHandler() {
    }

    /**
     * The menu key defaults to right Shift and the profiler key to F11. Both are registered
     * unconditionally, and the tick listener is hooked last.
     */
    public static void register() {
        openMenuKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.tallavo.menu",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_RIGHT_SHIFT,
                CATEGORY));
        profilerKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.tallavo.profiler",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_F11,
                CATEGORY));
        // The test keys default to F6 through F10. Without the property they are never registered,
        // so none of them exists.
        if (DEV_MODE) {
            sdfTestKey = KeyBindingHelper.registerKeyBinding(new class_304(
                    "key.tallavo.sdfTest",
                    class_3675.class_307.field_1668,
                    GLFW.GLFW_KEY_F6,
                    CATEGORY));
            fontTestKey = KeyBindingHelper.registerKeyBinding(new class_304(
                    "key.tallavo.fontTest",
                    class_3675.class_307.field_1668,
                    GLFW.GLFW_KEY_F7,
                    CATEGORY));
            widgetTestKey = KeyBindingHelper.registerKeyBinding(new class_304(
                    "key.tallavo.widgetTest",
                    class_3675.class_307.field_1668,
                    GLFW.GLFW_KEY_F8,
                    CATEGORY));
            menuTestKey = KeyBindingHelper.registerKeyBinding(new class_304(
                    "key.tallavo.menuTest",
                    class_3675.class_307.field_1668,
                    GLFW.GLFW_KEY_F9,
                    CATEGORY));
            widgetsTestKey = KeyBindingHelper.registerKeyBinding(new class_304(
                    "key.tallavo.widgetsTest",
                    class_3675.class_307.field_1668,
                    GLFW.GLFW_KEY_F10,
                    CATEGORY));
        }
        ClientTickEvents.END_CLIENT_TICK.register(KeyHandler::onEndClientTick);
    }

    private static void onEndClientTick(class_310 client) {
        // Runs on every tick, before any key is checked and whatever the key state.
        ConfigManager.tick();
        while (openMenuKey.method_1436()) {
            // With no player, for example on the title screen, the loop keeps calling method_1436
            // but acts on nothing, so these presses never open the menu later.
            if (client.field_1724 == null) continue;
            // Closes the menu if it is showing and opens it only when no screen is open. When any
            // other screen is showing, the press changes nothing.
            if (client.field_1755 instanceof TetraMenuScreen) {
                client.method_1507(null);
            } else if (client.field_1755 == null) {
                client.method_1507(new TetraMenuScreen());
            }
        }
        while (profilerKey.method_1436()) {
            RenderProfiler.toggle();
        }
        if (DEV_MODE) {
            // Unlike the menu key, the dev keys need no player and replace whatever screen is
            // open, including a different test screen.
            while (sdfTestKey != null && sdfTestKey.method_1436()) {
                if (client.field_1755 instanceof SdfTestScreen) {
                    client.method_1507(null);
                } else {
                    client.method_1507(new SdfTestScreen());
                }
            }
            while (fontTestKey != null && fontTestKey.method_1436()) {
                if (client.field_1755 instanceof FontTestScreen) {
                    client.method_1507(null);
                } else {
                    client.method_1507(new FontTestScreen());
                }
            }
            while (widgetTestKey != null && widgetTestKey.method_1436()) {
                if (client.field_1755 instanceof WidgetTestScreen) {
                    client.method_1507(null);
                } else {
                    client.method_1507(new WidgetTestScreen());
                }
            }
            // Opens the same TetraMenuScreen as openMenuKey but skips both of its checks, so it
            // works with no player or over another screen.
            while (menuTestKey != null && menuTestKey.method_1436()) {
                if (client.field_1755 instanceof TetraMenuScreen) {
                    client.method_1507(null);
                } else {
                    client.method_1507(new TetraMenuScreen());
                }
            }
            while (widgetsTestKey != null && widgetsTestKey.method_1436()) {
                if (client.field_1755 instanceof WidgetsTestScreen) {
                    client.method_1507(null);
                } else {
                    client.method_1507(new WidgetsTestScreen());
                }
            }
        }
    }
}
