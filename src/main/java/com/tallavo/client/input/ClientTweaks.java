package com.tallavo.client.input;

import com.tallavo.TallaVoMod;
import com.tallavo.client.hud.KillStreakWidget;
import com.tallavo.client.hud.StatusHud;
import com.tallavo.config.TetraConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

/** Client-side gameplay/QoL ticks driven by config toggles. */
public final class ClientTweaks {
    private static boolean wasDead = false;
    /** Whether auto-sprint holds the sprint key down, so it is let go when auto-sprint stops. */
    private static boolean sprintHeld = false;
    /**
     * Set to the loaded noAutoJump at register, so disabling noAutoJump restores vanilla auto-jump
     * even if it was never seen on before, while a player who starts without it keeps their own
     * setting.
     */
    private static boolean lastAutoJump = true;
    private static long lastDuraCheck = 0L;
    private static final Map<UUID, Long> DURA_ALERTED = new HashMap<>();
    private static boolean lastZoomState = false;
    private static boolean wasPearlCooldown = false;
    private static int lastTotems = -1;
    private static final Set<String> KNOWN_EFFECTS = new HashSet<>();

    private ClientTweaks() {
    }

    public static void register() {
        lastAutoJump = TallaVoMod.config().noAutoJump;
        ClientTickEvents.END_CLIENT_TICK.register(ClientTweaks::tick);
    }

    private static void tick(class_310 client) {
        TetraConfig cfg = TallaVoMod.config();
        class_746 player = client.field_1724;
        if (cfg == null) return;
        if (player == null) {
            // Clearing this on disconnect stops a death from a previous session from being carried
            // over.
            wasDead = false;
            return;
        }

        // Auto-sprint: hold forward -> sprint naturally (not while sneaking or in water).
        if (cfg.autoSprint && client.field_1755 == null && !player.method_5715()
                && player.field_3913 != null && player.field_3913.method_20622() && !player.method_5799()) {
            // Only the sprint key state is pressed here; the game's own handling decides when
            // sprinting stops.
            client.field_1690.field_1867.method_23481(true);
            sprintHeld = true;
        } else if (sprintHeld) {
            // The key pressed above is let go once auto-sprint no longer applies (toggle off,
            // sneaking, in water, no forward input or a screen open).
            client.field_1690.field_1867.method_23481(false);
            sprintHeld = false;
        }

        // Toggle sneak: the sneak key acts as a latch (physical key works as a momentary fallback).
        if (cfg.toggleSneak && client.field_1755 == null) {
            boolean physicallyHeld = GLFW.glfwGetKey(
                    client.method_22683().method_4490(), GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS;
            // The sneak key is forced every tick while the latch is active, so the latch takes
            // priority over the real key except when shift is held.
            client.field_1690.field_1832.method_23481(cfg.toggleSneakState || physicallyHeld);
        }

        // Auto-jump: while enabled, keep vanilla auto-jump off.
        if (cfg.noAutoJump != !client.field_1690.method_42423().method_41753()) {
            // (invert sync: noAutoJump=true means we want auto-jump OFF)
            if (cfg.noAutoJump && client.field_1690.method_42423().method_41753()) {
                // The auto-jump state is remembered before being forced off, so the option is
                // turned back on only if it had been on.
                lastAutoJump = client.field_1690.method_42423().method_41753();
                client.field_1690.method_42423().method_41748(false);
            } else if (!cfg.noAutoJump && !client.field_1690.method_42423().method_41753() && lastAutoJump) {
                client.field_1690.method_42423().method_41748(true);
                // Restored once; after that the player's own setting stands.
                lastAutoJump = false;
            }
        }

        // Time changer.
        // "DEFAULT" means leave the server-controlled clock untouched.
        // Any other value overrides it with a fixed time of day.
        if (!"DEFAULT".equals(cfg.timeMode) && client.field_1687 != null) {
            long target = switch (cfg.timeMode) {
                case "DAY" -> 6000L;       // noon
                case "SUNSET" -> 12500L;   // dusk
                case "NIGHT" -> 18000L;    // midnight
                default -> -1L;
            };
            // The fixed time is written into the client world properties on every tick. A target
            // of -1, from an unknown mode, leaves the clock alone.
            if (target >= 0 && client.field_1687.method_28104() instanceof class_638.class_5271 props) {
                props.method_165(target);
            }
        }

        // Death coordinates + status events
        boolean dead = player.method_29504();
        // Edge detection: this fires once at the moment of death, not on every tick while dead.
        if (dead && !wasDead && cfg.deathCoords) {
            player.method_7353(class_2561.method_43470(String.format("§d[TallaVo]§7 Точка смерти: §f%d / %d / %d",
                    (int) Math.floor(player.method_23317()), (int) Math.floor(player.method_23318()), (int) Math.floor(player.method_23321()))), false);
            StatusHud.pushEvent("Смерть: " + (int) Math.floor(player.method_23317()) + " " + (int) Math.floor(player.method_23318()) + " " + (int) Math.floor(player.method_23321()), 100, 6000L);
            // Auto death marker + reset streak
            var m = new TetraConfig.Marker();
            m.name = "Смерть";
            m.x = player.method_23317(); m.y = player.method_23318(); m.z = player.method_23321();
            m.dimension = player.method_73183().method_27983().method_29177().toString();
            // A death marker is added on every death, and the list is never trimmed here.
            cfg.markers.add(m);
            KillStreakWidget.reset();
        }
        wasDead = dead;

        // Tool/armor durability alert (throttled: scan ~every 2s, re-alert per item type after a minute)
        long now = System.currentTimeMillis();
        // The check is based on wall-clock time rather than ticks, so it runs about every 2
        // seconds whatever the tick rate.
        if (cfg.durabilityAlert && now - lastDuraCheck > 2000) {
            lastDuraCheck = now;
            checkDurability(player, cfg, now);
        }

        // Smooth zoom: drive the game's smooth-camera with the zoom key
        boolean zooming = BindManager.zoom() != null && BindManager.zoom().method_1434();
        // The smooth camera is written only when the state changes, so a manual toggle while not
        // zooming is kept.
        if (cfg.smoothZoom && zooming != lastZoomState) {
            client.field_1690.field_1914 = zooming;
            lastZoomState = zooming;
        } else if (!cfg.smoothZoom && lastZoomState) {
            client.field_1690.field_1914 = false;
            lastZoomState = false;
        }

        // Status events
        boolean pearlCd = player.method_7357().method_7904(class_1802.field_8634.method_7854());
        if (pearlCd && !wasPearlCooldown) StatusHud.pushEvent("Жемчуг: перезарядка", 70, 2500L);
        wasPearlCooldown = pearlCd;
        int totems = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            var s = player.method_31548().method_5438(i);
            if (s.method_31574(class_1802.field_8288)) totems += s.method_7947();
        }
        // A totem counts as used only if the count dropped while alive, recently hurt, and under
        // the effect this code checks for. Moving totems out of the inventory is therefore not
        // reported.
        if (lastTotems > totems && !player.method_29504() && player.field_6235 > 0
                && player.method_6059(class_1294.field_5924)) {
            StatusHud.pushEvent("Тотем сработал!", 95, 2500L);
        }
        lastTotems = totems;
        // This skips work when both sets are empty. When the last effect expires, one more pass
        // clears KNOWN_EFFECTS.
        if (!player.method_6026().isEmpty() || !KNOWN_EFFECTS.isEmpty()) {
            Set<String> current = new HashSet<>();
            for (class_1293 eff : player.method_6026()) {
                String name = eff.method_5579().comp_349().method_5560().getString();
                current.add(name);
                // Announcements are suppressed while 16 or more effects are known, which caps the
                // spam.
                if (!KNOWN_EFFECTS.contains(name) && KNOWN_EFFECTS.size() < 16) {
                    StatusHud.pushEvent("Эффект: " + name, 50, 2500L);
                }
            }
            KNOWN_EFFECTS.clear();
            KNOWN_EFFECTS.addAll(current);
        }
    }

    private static void checkDurability(class_746 player, TetraConfig cfg, long now) {
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            alertIfLow(player, player.method_31548().method_5438(i), cfg, now);
        }
        // Prune alert records older than a minute
        DURA_ALERTED.values().removeIf(t -> now - t > 60_000);
    }

    private static void alertIfLow(class_746 player, class_1799 stack, TetraConfig cfg, long now) {
        if (stack.method_7960() || !stack.method_7963()) return;
        // This is the remaining durability fraction. For example, 50 damage out of 250 gives 0.8,
        // which is shown as 80 percent against the threshold.
        float frac = 1f - (float) stack.method_7919() / stack.method_7936();
        // Resolve item key for the lookup
        UUID id = stack.method_7909().method_7876() != null
                ? UUID.nameUUIDFromBytes(stack.method_7909().method_7876().getBytes()) : null;
        if (id == null) return;
        if (frac * 100f <= cfg.durabilityThreshold && !DURA_ALERTED.containsKey(id)) {
            DURA_ALERTED.put(id, now);
            player.method_5783(class_3417.field_14624.comp_349(), 0.6f, 0.7f);
            StatusHud.pushEvent("Низкая прочность: " + stack.method_7964().getString(), 80, 3500L);
            player.method_7353(class_2561.method_43470(String.format("§d[TallaVo]§c Прочность §f%s§c: %d/%d",
                    stack.method_7964().getString(), stack.method_7936() - stack.method_7919(), stack.method_7936())), false);
        }
    }
}
