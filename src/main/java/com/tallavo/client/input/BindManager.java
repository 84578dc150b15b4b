/*
 * Registers one unbound key for each boolean feature: the fixed config flags below, plus every
 * registry module whose id is not already used. It also registers zoom, item-swap and
 * copy-coordinates keys, and polls them at the end of each client tick. Four insertion-ordered
 * maps share the same ids and hold the key, a getter, a flip action and a display label. register
 * must run before the tick or the forEach methods see any entries. Each press flips a flag, saves
 * the config and shows the new state, while zoom steps the field of view toward a reduced value
 * and fullbright swaps gamma on module state changes.
 */
package com.tallavo.client.input;

import com.tallavo.TallaVoMod;
import com.tallavo.client.hud.NotificationCenter;
import com.tallavo.client.module.ModuleDefinition;
import com.tallavo.client.module.ModuleRegistry;
import com.tallavo.config.ConfigManager;
import com.tallavo.config.TetraConfig;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/** Bind manager: toggle binds + zoom. */
public final class BindManager {
    /**
     * Insertion order is kept, so forEach and tick visit keys in the order reg was called.
     */
    private static final Map<String, class_304> BINDS = new LinkedHashMap<>();
    private static final Map<String, BooleanSupplier> TOGGLES = new LinkedHashMap<>();
    /**
     * Each action reads the current value through its getter at press time and writes the inverse.
     */
    private static final Map<String, Runnable> SETTERS = new LinkedHashMap<>();
    /**
     * reg writes the id itself as the label; module names and the fixed labels below overwrite it
     * afterwards.
     */
    private static final Map<String, String> LABELS = new LinkedHashMap<>();
    /**
     * Null until register runs, which is why tickZoom checks it.
     */
    private static class_304 zoomBind;
    private static class_304 swapActionBind;
    private static class_304 copyCoordsBind;

    /** Read-only inspection of the registered binds with their labels. */
    public interface TriConsumer {
        void accept(String id, String label, class_304 bind);
    }

    public static void forEach(BiConsumer<String, class_304> c) {
        for (var e : BINDS.entrySet()) c.accept(e.getKey(), e.getValue());
    }

    public static void forEach(TriConsumer c) {
        for (var e : BINDS.entrySet()) c.accept(e.getKey(), LABELS.getOrDefault(e.getKey(), e.getKey()), e.getValue());
    }
    /**
     * True from the first tick the zoom key is seen held until the first tick it is seen released;
     * onMouseScroll only acts while it is true.
     */
    private static boolean zoomActive = false;
    /**
     * -1 means no saved field of view; tickZoom steps or restores only when it is above zero.
     */
    private static int savedFov = -1;
    /**
     * Last observed fullbright module state; gamma is only touched when this differs from the
     * current state.
     */
    private static boolean lastFullbright = false;
    /**
     * Stays null until fullbright first turns on, so turning off before that leaves gamma alone.
     */
    private static Double savedGamma = null;

    private BindManager() {
    }

    public static void register() {
        // Main feature toggles
        reg("blockOutline", () -> TallaVoMod.config().blockOutline, v -> TallaVoMod.config().blockOutline = v);
        reg("worldTint", () -> TallaVoMod.config().purpleWorldTint, v -> TallaVoMod.config().purpleWorldTint = v);
        reg("fog", () -> TallaVoMod.config().purpleFog, v -> TallaVoMod.config().purpleFog = v);
        reg("jumpParticles", () -> TallaVoMod.config().jumpParticles, v -> TallaVoMod.config().jumpParticles = v);
        reg("targetHud", () -> TallaVoMod.config().targetHud, v -> TallaVoMod.config().targetHud = v);
        reg("customCrosshair", () -> TallaVoMod.config().customCrosshair, v -> TallaVoMod.config().customCrosshair = v);
        reg("mediaHud", () -> TallaVoMod.config().mediaHud, v -> TallaVoMod.config().mediaHud = v);
        reg("keystrokes", () -> TallaVoMod.config().keystrokesHud, v -> TallaVoMod.config().keystrokesHud = v);
        reg("fullbright", () -> TallaVoMod.config().fullbright, v -> TallaVoMod.config().fullbright = v);
        reg("armorHud", () -> TallaVoMod.config().armorHud, v -> TallaVoMod.config().armorHud = v);
        reg("effectsHud", () -> TallaVoMod.config().effectsHud, v -> TallaVoMod.config().effectsHud = v);
        reg("infoHud", () -> TallaVoMod.config().infoHud, v -> TallaVoMod.config().infoHud = v);
        reg("heldItemHud", () -> TallaVoMod.config().heldItemHud, v -> TallaVoMod.config().heldItemHud = v);
        // Rendering QoL
        reg("noHurtCam", () -> TallaVoMod.config().noHurtCam, v -> TallaVoMod.config().noHurtCam = v);
        reg("clearWater", () -> TallaVoMod.config().clearWater, v -> TallaVoMod.config().clearWater = v);
        // Movement
        reg("autoSprint", () -> TallaVoMod.config().autoSprint, v -> TallaVoMod.config().autoSprint = v);
        reg("toggleSneak", () -> TallaVoMod.config().toggleSneak, v -> TallaVoMod.config().toggleSneak = v);
        reg("sneakState", () -> TallaVoMod.config().toggleSneakState, v -> TallaVoMod.config().toggleSneakState = v);
        // Gameplay / world
        reg("hitSound", () -> TallaVoMod.config().hitSound, v -> TallaVoMod.config().hitSound = v);
        reg("deathCoords", () -> TallaVoMod.config().deathCoords, v -> TallaVoMod.config().deathCoords = v);
        reg("chatTimestamps", () -> TallaVoMod.config().chatTimestamps, v -> TallaVoMod.config().chatTimestamps = v);
        // The on state is any mode other than "DEFAULT", so a press from an on mode writes
        // "DEFAULT" and a press from "DEFAULT" writes "CLEAR".
        reg("weather", () -> !"DEFAULT".equals(TallaVoMod.config().weatherMode), v -> TallaVoMod.config().weatherMode = v ? "CLEAR" : "DEFAULT");
        // Same mapping as weather, with "NIGHT" as the value written when turning on.
        reg("timeChanger", () -> !"DEFAULT".equals(TallaVoMod.config().timeMode), v -> TallaVoMod.config().timeMode = v ? "NIGHT" : "DEFAULT");
        // Controls & status HUDs
        reg("hotkeysHud", () -> TallaVoMod.config().hotkeysHud, v -> TallaVoMod.config().hotkeysHud = v);
        reg("cooldownsHud", () -> TallaVoMod.config().cooldownsHud, v -> TallaVoMod.config().cooldownsHud = v);
        reg("markersHud", () -> TallaVoMod.config().markersHud, v -> TallaVoMod.config().markersHud = v);
        reg("watermark", () -> TallaVoMod.config().watermarkHud, v -> TallaVoMod.config().watermarkHud = v);
        reg("moduleList", () -> TallaVoMod.config().moduleListHud, v -> TallaVoMod.config().moduleListHud = v);
        reg("killStreak", () -> TallaVoMod.config().killStreakHud, v -> TallaVoMod.config().killStreakHud = v);

        // Auto-register a key bind + toggle for every module not already defined above.
        for (ModuleDefinition m : ModuleRegistry.all()) {
            // Ids already registered above are skipped, so a module sharing one keeps the fixed
            // getter and label rather than a second key.
            if (!BINDS.containsKey(m.id())) {
                reg(m.id(), m::enabled, m::setEnabled);
                LABELS.put(m.id(), m.name());
            }
        }
        // These run after the loop and overwrite the id-default labels reg wrote for the fixed
        // toggles.
        LABELS.put("blockOutline", "Обводка блоков");
        LABELS.put("worldTint", "Фиолет мира");
        LABELS.put("fog", "Мистик-туман");
        LABELS.put("jumpParticles", "Партикли прыжка");
        LABELS.put("targetHud", "Target HUD");
        LABELS.put("customCrosshair", "Прицел");
        LABELS.put("mediaHud", "Медиа-остров");
        LABELS.put("keystrokes", "Keystrokes");
        LABELS.put("fullbright", "Fullbright");
        LABELS.put("armorHud", "Броня HUD");
        LABELS.put("effectsHud", "Эффекты HUD");
        LABELS.put("infoHud", "Инфо HUD");
        LABELS.put("heldItemHud", "Предмет в руке");
        LABELS.put("noHurtCam", "Без тряски");
        LABELS.put("clearWater", "Прозрачная вода");
        LABELS.put("autoSprint", "Авто-спринт");
        LABELS.put("toggleSneak", "Тумблер крадучись");
        LABELS.put("sneakState", "Крадучись");
        LABELS.put("hitSound", "Звук удара");
        LABELS.put("deathCoords", "Коорд. смерти");
        LABELS.put("chatTimestamps", "Время в чате");
        LABELS.put("weather", "Погода");
        LABELS.put("timeChanger", "Время суток");
        LABELS.put("hotkeysHud", "Hotkeys");
        LABELS.put("cooldownsHud", "Cooldowns");
        LABELS.put("markersHud", "Метки");
        LABELS.put("watermark", "Ватермарк");
        LABELS.put("moduleList", "Список модулей");
        LABELS.put("killStreak", "Серия попаданий");

        // Only zoom has a default key (C). These three keys are not in BINDS, so tick never treats
        // them as toggles.
        zoomBind = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.tallavo.zoom", class_3675.class_307.field_1668, GLFW.GLFW_KEY_C, KeyHandler.CATEGORY));
        swapActionBind = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.tallavo.itemSwapAction", class_3675.class_307.field_1668, GLFW.GLFW_KEY_UNKNOWN, KeyHandler.CATEGORY));
        copyCoordsBind = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.tallavo.copyCoords", class_3675.class_307.field_1668, GLFW.GLFW_KEY_UNKNOWN, KeyHandler.CATEGORY));
        // Hooked last so all maps are filled before the first tick reads them.
        ClientTickEvents.END_CLIENT_TICK.register(BindManager::tick);
    }

    private interface Setter { void set(boolean v); }

    /**
     * Every toggle key is created unbound with the translation key "key.tallavo." plus the id, in
     * KeyHandler.CATEGORY.
     */
    private static void reg(String id, BooleanSupplier get, Setter set) {
        BINDS.put(id, KeyBindingHelper.registerKeyBinding(new class_304(
                "key.tallavo." + id, class_3675.class_307.field_1668, GLFW.GLFW_KEY_UNKNOWN, KeyHandler.CATEGORY)));
        TOGGLES.put(id, get);
        LABELS.put(id, id);
        SETTERS.put(id, () -> set.set(!get.getAsBoolean()));
    }

    private static void tick(class_310 client) {
        // While this returns early, method_1436 is not called, so pending presses are left unread.
        if (client.field_1724 == null || TallaVoMod.config() == null) return;

        // Toggle binds
        for (var e : BINDS.entrySet()) {
            // The loop drains every press from this tick, so two presses flip twice and cancel
            // out, but each one saves and notifies.
            while (e.getValue().method_1436()) {
                SETTERS.get(e.getKey()).run();
                ConfigManager.save(TallaVoMod.config());
                // The state shown is read after the flip, so it reports the new value.
                NotificationCenter.toggle(LABELS.getOrDefault(e.getKey(), e.getKey()),
                        TOGGLES.get(e.getKey()).getAsBoolean());
            }
        }

        tickZoom(client);
        tickFullbright(client);

        while (copyCoordsBind != null && copyCoordsBind.method_1436()) {
            String dim = client.field_1724.method_73183().method_27983().method_29177().method_12832();
            // Coordinates are floored, not truncated, and Locale.ROOT keeps the digits plain. For
            // example, x -3.2, y 64.9, z 10.0 gives "-4 64 10 (dim)".
            String coords = String.format(Locale.ROOT, "%d %d %d (%s)",
                    (int) Math.floor(client.field_1724.method_23317()), (int) Math.floor(client.field_1724.method_23318()), (int) Math.floor(client.field_1724.method_23321()), dim);
            client.field_1774.method_1455(coords);
            NotificationCenter.show("Координаты скопированы: " + coords);
        }
    }

    private static void tickZoom(class_310 client) {
        boolean want = zoomBind != null && zoomBind.method_1434();
        // On the first held tick the current field of view is only saved; stepping starts on the
        // next tick.
        if (want && !zoomActive) {
            zoomActive = true;
            savedFov = client.field_1690.method_41808().method_41753();
        } else if (want && zoomActive && savedFov > 0) {
            // The factor is clamped to 2..25 and the target is at least 10. With savedFov 70 and
            // factor 4, the target is 17. Steps are a fifth of the gap, at least 1:
            // 70→60→52→45→40… When cur equals target, signum is 0 and the value stops changing.
            int factor = Math.max(2, Math.min(25, TallaVoMod.config().zoomFactor));
            int target = Math.max(10, (int) (savedFov / (float) factor));
            int cur = client.field_1690.method_41808().method_41753();
            int next = cur + Integer.signum(target - cur) * Math.max(1, Math.abs(target - cur) / 5);
            client.field_1690.method_41808().method_41748(next);
        } else if (!want && zoomActive) {
            zoomActive = false;
            if (savedFov > 0) {
                client.field_1690.method_41808().method_41748(savedFov);
                savedFov = -1;
            }
        }
    }

    /** Scroll adjusts the zoom factor while zoom is active. Returns true if consumed. */
    public static boolean onMouseScroll(double vertical) {
        TetraConfig cfg = TallaVoMod.config();
        // Returns false, leaving the scroll unconsumed, unless zoom is active, config exists,
        // scroll zoom is enabled and the delta is nonzero.
        if (!zoomActive || cfg == null || !cfg.zoomScrollEnabled || vertical == 0) return false;
        // Only the sign counts. At 25, scrolling up stays at 25, and at 2, scrolling down stays at
        // 2.
        int delta = vertical > 0 ? 1 : -1;
        cfg.zoomFactor = Math.max(2, Math.min(25, cfg.zoomFactor + delta));
        // A debounced save is used here, since steady scrolling changes the factor many times in a
        // row.
        ConfigManager.saveDebounced(cfg);
        return true;
    }

    /** Fullbright driven by the "fullbright" module state; gamma is restored when it turns off. */
    private static void tickFullbright(class_310 client) {
        // Reads the module registry state, not the fullbright config flag written by the toggle
        // above.
        boolean fullbrightOn = ModuleRegistry.enabled("fullbright");
        if (fullbrightOn != lastFullbright) {
            if (fullbrightOn) {
                // The prior gamma is saved before it is forced to 15.0.
                savedGamma = client.field_1690.method_42473().method_41753();
                client.field_1690.method_42473().method_41748(15.0);
            } else if (savedGamma != null) {
                client.field_1690.method_42473().method_41748(savedGamma);
            }
            lastFullbright = fullbrightOn;
        }
    }

    /**
     * Unknown ids, and all ids before register, report false.
     */
    public static boolean isEnabled(String id) {
        var s = TOGGLES.get(id);
        return s != null && s.getAsBoolean();
    }

    public static class_304 get(String id) {
        // Returns null for an unknown id or before register.
        return BINDS.get(id);
    }

    /**
     * Null before register; callers such as tick code must check.
     */
    public static class_304 zoom() {
        return zoomBind;
    }

    /**
     * Unbound by default and null before register; nothing in this class reads it.
     */
    public static class_304 swapAction() {
        return swapActionBind;
    }
}
