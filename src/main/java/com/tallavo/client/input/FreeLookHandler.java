package com.tallavo.client.input;

import com.tallavo.TallaVoMod;
import com.tallavo.config.TetraConfig;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_5498;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

/**
 * Free look (hold). Switches to the third-person camera while the key is held and
 * restores the previous perspective once it is released.
 */
public final class FreeLookHandler {
    /**
     * Set while the third-person override is applied; disable() clears it, and tick() uses it to
     * apply the override once per hold.
     */
    public static boolean active = false;
    /** Camera orbit yaw (absolute world yaw) while free-look is active. */
    public static float cameraYaw;
    /** Camera pitch while free-look is active. */
    public static float cameraPitch;
    /**
     * Restored on release. The value here only matters if disable() runs before any hold has saved
     * one.
     */
    private static class_5498 savedPerspective = class_5498.field_26664;
    private static class_304 freeLookKey;

    private FreeLookHandler() {
    }

    public static void init() {
        // KeyHandler.CATEGORY puts this key in the same controls category as the other tallavo
        // keys.
        freeLookKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.tallavo.freelook",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_LEFT_ALT,
                KeyHandler.CATEGORY));
        ClientTickEvents.END_CLIENT_TICK.register(FreeLookHandler::tick);
    }

    private static void tick(class_310 client) {
        TetraConfig cfg = TallaVoMod.config();
        class_746 player = client.field_1724;
        // A missing world or player, an open screen or the option being off all end the hold early
        // and restore the saved perspective.
        if (cfg == null || !cfg.freeLook || player == null || client.field_1687 == null || client.field_1755 != null) {
            if (active) {
                disable(client);
            }
            return;
        }

        // The physical key or button is polled directly on each tick instead of counting presses,
        // so a hold is seen for as long as it lasts.
        long handle = client.method_22683().method_4490();
        class_3675.class_306 bound = class_3675.method_15981(freeLookKey.method_1428());
        int code = bound.method_1444();
        // A negative code (an unbound key) never counts as held. Mouse-button bindings are polled
        // with the mouse API and everything else with the key API.
        boolean held = code >= 0 && (bound.method_1442() == class_3675.class_307.field_1672
                ? GLFW.glfwGetMouseButton(handle, code) == GLFW.GLFW_PRESS
                : GLFW.glfwGetKey(handle, code) == GLFW.GLFW_PRESS);

        if (held) {
            if (!active) {
                savedPerspective = client.field_1690.method_31044();
                // The orbit camera starts opposite the player's view direction.
                cameraYaw = player.method_36454() + 180.0F;
                // The pitch is negated because the camera faces back toward the player. For
                // example, player yaw 30 and pitch 20 give camera yaw 210 and pitch -20.
                cameraPitch = -player.method_36455();
                client.field_1690.method_31043(class_5498.field_26665);
                active = true;
            }
        } else {
            if (active) {
                disable(client);
            }
        }
    }

    private static void disable(class_310 client) {
        active = false;
        if (client != null && client.field_1690 != null) {
            client.field_1690.method_31043(savedPerspective);
        }
    }
}
