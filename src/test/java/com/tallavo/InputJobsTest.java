/*
 * Exercises the mod's input features against a running test client. Each test changes fields of
 * TallaVoMod.config() or binds a key, drives the client through TestClient (key taps, ticks,
 * frames), then asserts on client state, sent commands, chat lines or the status island's event
 * list. The static helpers at the top bind keys, read StatusHud's private event queue by
 * reflection, age PvpUtilities' confirmation timestamps and park the inventory; they are
 * package-private so other test classes can call them. State one test leaves behind reaches the
 * tests after it, so most tests put back what they changed in finally blocks.
 */
package com.tallavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.tallavo.client.hud.StatusHud;
import com.tallavo.client.input.BindManager;
import com.tallavo.client.input.FreeLookHandler;
import com.tallavo.client.input.PvpUtilities;
import com.tallavo.client.module.ModuleRegistry;
import com.tallavo.config.ConfigManager;
import com.tallavo.config.TetraConfig;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_4184;
import net.minecraft.class_5498;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** I1-I10: key toggles, zoom, fullbright, coordinates, movement, time/weather, events, free look, PvP helpers. */
class InputJobsTest {
    /**
     * One spare key reused as a temporary binding. Every test that binds it unbinds it again
     * afterwards, so only one binding holds it at a time.
     */
    static final int FREE_KEY = GLFW.GLFW_KEY_KP_7;

    // ---- helpers shared with JoinsTest ----

    static void bind(class_304 kb, int glfwKey) {
        // A negative key code selects the unbound key field_16237; otherwise the GLFW code is
        // wrapped through field_1668.method_1447. Tests pass -1 to clear a binding.
        kb.method_1422(glfwKey < 0 ? class_3675.field_16237 : class_3675.class_307.field_1668.method_1447(glfwKey));
        class_304.method_1426();
    }

    /** What the status island shows now and what waits in its queue (it shows one event at a time, 2.5 s each). */
    @SuppressWarnings("unchecked")
    static List<String> islandEvents() throws Exception {
        // Both fields are private statics of StatusHud, so they are read reflectively with a null
        // instance: eventText is the event being shown and QUEUE holds the ones waiting.
        Field q = StatusHud.class.getDeclaredField("QUEUE"), cur = StatusHud.class.getDeclaredField("eventText");
        q.setAccessible(true);
        cur.setAccessible(true);
        // The queue is copied into a new list so callers can search it while the HUD changes; the
        // shown event goes first. A null eventText adds nothing, so an idle island with an empty
        // queue gives an empty list.
        List<String> all = new ArrayList<>((Collection<String>) q.get(null));
        if (cur.get(null) != null) all.add(0, (String) cur.get(null));
        return all;
    }

    /** Moves PvP Safe's last confirmation time (lastExitConfirmTime / lastDropConfirmTime) back by ms; 0 forgets it. */
    static void ageGuard(String field, long ms) throws Exception {
        // With ms == 0 the field is written as 0 instead of being reduced. The guard then sees a
        // confirmation far in the past and treats the next attempt as a first one. Otherwise a
        // time t aged by 2000 becomes t - 2000, two seconds older.
        Field f = PvpUtilities.class.getDeclaredField(field);
        f.setAccessible(true);
        f.setLong(null, ms == 0 ? 0 : f.getLong(null) - ms);
    }

    static class_1799[] saveInventory(class_746 p) {
        // Each stack object is kept and its slot emptied, so the test starts with an empty
        // inventory; restoreInventory puts the same objects back by index.
        class_1799[] s = new class_1799[p.method_31548().method_5439()];
        for (int i = 0; i < s.length; i++) {
            s[i] = p.method_31548().method_5438(i);
            p.method_31548().setStack(i, class_1799.EMPTY);
        }
        return s;
    }

    static void restoreInventory(class_746 p, class_1799[] s) {
        for (int i = 0; i < s.length; i++) p.method_31548().setStack(i, s[i]);
        // The cursor stack is emptied too, so an item left picked up between swap stages does not
        // carry into the next test.
        p.field_7498.setCursorStack(class_1799.EMPTY);
    }

    /** Gives the window the X input focus back (another window, e.g. a child client's, may have taken it). */
    static void focusWindow() throws InterruptedException {
        class_310 c = TestClient.client();
        GLFW.glfwFocusWindow(c.method_22683().method_4490());
        // Waits at most 200 × 10 ms = 2 s and pumps events each round so the focus change is seen.
        // The assert fails rather than letting later input go to another window.
        for (int i = 0; i < 200 && !c.method_1569(); i++) {
            Thread.sleep(10);
            c.pollEvents();
        }
        assertTrue(c.method_1569(), "the window has the focus");
    }

    /** Opens the chat with T, types the line and presses Enter. */
    static void chat(String line) {
        // The tick between T and typing lets the chat screen open, so the text lands in its field
        // and does not act as game keys.
        TestClient.tapKey(GLFW.GLFW_KEY_T);
        TestClient.ticks(1);
        TestClient.type(line);
        TestClient.tapKey(GLFW.GLFW_KEY_ENTER);
    }

    // ---- jobs ----

    @Test
    void toggleKeysFlipEveryModuleWithToastAndSave() throws Exception {
        // Taps FREE_KEY twice for every bindable module: the first tap must flip
        // BindManager.isEnabled and the second must flip it back. Failures are collected in stuck
        // rather than failing at once, so one run names every broken key.
        class_310 c = TestClient.client();
        TetraConfig cfg = TallaVoMod.config();
        boolean notes = cfg.toggleNotifications;
        // The time of day is saved here and written back in finally, which undoes any clock change
        // made while the modules are toggled.
        long time = ((class_638.class_5271) c.field_1687.method_28104()).timeOfDay;
        List<String> stuck = new ArrayList<>();
        cfg.toggleNotifications = false;
        try {
            BindManager.forEach((id, kb) -> {
                boolean before = BindManager.isEnabled(id);
                bind(kb, FREE_KEY);
                TestClient.tapKey(FREE_KEY);
                TestClient.ticks(1);
                if (BindManager.isEnabled(id) == before) stuck.add(id);
                TestClient.tapKey(FREE_KEY);
                TestClient.ticks(1);
                if (BindManager.isEnabled(id) != before) stuck.add(id + " (back)");
                // Unbinds right away so the next module's key can take FREE_KEY.
                bind(kb, -1);
            });
            assertEquals(List.of(), stuck, "toggle keys that did not flip their module");

            // Second part: a single toggle with notifications on checks both the toast text and
            // that the new value reaches the saved config file.
            cfg.toggleNotifications = true;
            boolean hit = cfg.hitSound;
            bind(BindManager.get("hitSound"), FREE_KEY);
            TestClient.tapKey(FREE_KEY);
            TestClient.ticks(1);
            assertEquals(!hit, cfg.hitSound);
            // The toast text is built from the old value: if hit was true the toggle switched it
            // off and the ВЫКЛ form is expected; if hit was false, ВКЛ.
            String toast = "Звук удара: " + (hit ? "ВЫКЛ" : "ВКЛ");
            assertNotNull(RecordingDrawContext.frame().textContaining(toast), "toast " + toast);
            // The JSON is read only after flush, and its hitSound must already hold the flipped
            // value.
            ConfigManager.flush();
            String json = Files.readString(FabricLoader.getInstance().getConfigDir().resolve("tallavo.json"));
            assertEquals(!hit, JsonParser.parseString(json).getAsJsonObject().get("hitSound").getAsBoolean());
            // Puts the old value back and saves it, so the file on disk matches the restored
            // config again.
            cfg.hitSound = hit;
            ConfigManager.save(cfg);
        } finally {
            bind(BindManager.get("hitSound"), -1);
            cfg.toggleNotifications = notes;
            ((class_638.class_5271) c.field_1687.method_28104()).timeOfDay = time;
        }
    }

    @Test
    void zoomWhileCHeldWheelChangesFactorSmoothCamera() {
        // Holds the real C key as the zoom key. With FOV 80 and factor 4 the target is 80 / 4 =
        // 20, and smoothZoom makes the FOV approach it over several ticks.
        class_310 c = TestClient.client();
        TetraConfig cfg = TallaVoMod.config();
        int factor = cfg.zoomFactor;
        boolean smooth = cfg.smoothZoom;
        int fov = c.field_1690.method_41808().method_41753();
        int slot = c.field_1724.method_31548().selectedSlot;
        cfg.zoomFactor = 4;
        cfg.smoothZoom = true;
        c.field_1690.method_41808().method_41748(80);
        long h = c.method_22683().method_4490();
        try {
            TestClient.holdRealKey(KeyEvent.VK_C, GLFW.GLFW_KEY_C, true);
            TestClient.ticks(2);
            int eased = c.field_1690.method_41808().method_41753();
            // After two ticks the FOV must lie strictly between start and target, which shows
            // easing rather than a jump.
            assertTrue(eased < 80 && eased > 20, "FOV eases toward 80/4, not at once: " + eased);
            assertTrue(c.field_1690.field_1914, "smooth camera while zooming");
            // Forty ticks are enough for the eased value to settle on exactly 20.
            TestClient.ticks(40);
            assertEquals(20, c.field_1690.method_41808().method_41753());

            // One wheel step up while zooming takes the factor from 4 to 5, so the target becomes
            // 80 / 5 = 16, and the hotbar selection must not move.
            c.field_1729.method_1598(h, 0, 1);
            assertEquals(5, cfg.zoomFactor, "wheel up raises the factor");
            assertEquals(slot, c.field_1724.method_31548().selectedSlot, "the wheel was taken by the zoom");
            TestClient.ticks(40);
            assertEquals(16, c.field_1690.method_41808().method_41753());
        } finally {
            TestClient.holdRealKey(KeyEvent.VK_C, GLFW.GLFW_KEY_C, false);
        }
        TestClient.ticks(1);
        assertEquals(80, c.field_1690.method_41808().method_41753(), "FOV back on release");
        assertFalse(c.field_1690.field_1914);
        // The same wheel step after release scrolls the hotbar instead: slot 0 becomes
        // floorMod(-1, 9) = 8, and zoomFactor stays 5.
        c.field_1729.method_1598(h, 0, 1);
        assertEquals(5, cfg.zoomFactor, "without zoom the wheel is the hotbar's");
        assertEquals(Math.floorMod(slot - 1, 9), c.field_1724.method_31548().selectedSlot);
        c.field_1724.method_31548().setSelectedSlot(slot);
        cfg.zoomFactor = factor;
        cfg.smoothZoom = smooth;
        c.field_1690.method_41808().method_41748(fov);
    }

    @Test
    void fullbrightRaisesGammaAndLightmap() {
        // Fullbright must set the gamma option to 15.0 within a tick and keep the lightmap at 15.0
        // even after the option is moved back.
        class_310 c = TestClient.client();
        TetraConfig cfg = TallaVoMod.config();
        double gamma = c.field_1690.method_42473().method_41753();
        try {
            cfg.fullbright = true;
            TestClient.ticks(1);
            assertEquals(15.0, c.field_1690.method_42473().method_41753());
            c.field_1690.method_42473().method_41748(gamma); // the player moves the slider back
            // updates counts lightmap recomputations, so two frames must add exactly two.
            int updates = c.field_1773.lightmap.updates;
            TestClient.frames(2);
            assertEquals(15.0, c.field_1773.lightmap.gamma, "the lightmap keeps full brightness");
            assertEquals(updates + 2, c.field_1773.lightmap.updates, "recomputed every frame");
        } finally {
            cfg.fullbright = false;
        }
        // One tick and one frame after switching off, both the option and the lightmap gamma must
        // be back at the saved value.
        TestClient.ticks(1);
        TestClient.frames(1);
        assertEquals(gamma, c.field_1690.method_42473().method_41753());
        assertEquals(gamma, c.field_1773.lightmap.gamma);
    }

    @Test
    void copyCoordinatesKey() {
        class_310 c = TestClient.client();
        class_304 kb = class_304.ALL.get("key.tallavo.copyCoords");
        bind(kb, FREE_KEY);
        try {
            // Coordinates are floored, not rounded: -0.5 gives -1 and 12.9 gives 12, followed by
            // the dimension name in the copied text.
            c.field_1724.teleport(-0.5, 64.0, 12.9);
            TestClient.tapKey(FREE_KEY);
            TestClient.ticks(1);
            assertEquals("-1 64 12 (overworld)", c.field_1774.method_1460());
        } finally {
            bind(kb, -1);
            // Returns the player to the position the other tests also start from.
            c.field_1724.teleport(0.5, 64.0, 0.5);
        }
    }

    @Test
    void autoSprintToggleSneakNoAutoJump() {
        class_310 c = TestClient.client();
        class_746 p = c.field_1724;
        TetraConfig cfg = TallaVoMod.config();
        boolean sprint = cfg.autoSprint, sneak = cfg.toggleSneak, noJump = cfg.noAutoJump;
        // With yaw 0 and W held the player moves along +z, so the z change per tick measures
        // speed: 0.28 with auto-sprint on and 0.216 once it is off.
        p.teleport(0.5, 64.0, 0.5);
        p.setYaw(0);
        try {
            cfg.autoSprint = true;
            TestClient.key(GLFW.GLFW_KEY_W, GLFW.GLFW_PRESS);
            TestClient.ticks(1);
            // z is sampled after one tick, so the measured step leaves out the start-up tick.
            double z = p.method_23321();
            TestClient.ticks(1);
            assertEquals(0.28, p.method_23321() - z, 1e-6, "sprinting speed without the sprint key");
            // Turning auto-sprint off must release the sprint key within one tick; the tick after
            // that then moves at walking speed.
            cfg.autoSprint = false;
            TestClient.ticks(1);
            z = p.method_23321();
            TestClient.ticks(1);
            assertEquals(0.216, p.method_23321() - z, 1e-6, "auto-sprint off: the sprint key let go");
            cfg.autoSprint = true;

            cfg.toggleSneak = true;
            // toggleSneakState is the latch itself. Setting or clearing it is enough for the
            // player to start or stop sneaking within two ticks.
            cfg.toggleSneakState = true;
            TestClient.ticks(2);
            assertTrue(p.method_5715(), "sneak latched");
            cfg.toggleSneakState = false;
            TestClient.ticks(2);
            assertFalse(p.method_5715(), "latch released");

            cfg.noAutoJump = true;
            // The game's auto-jump option is switched on by hand, and noAutoJump must force it off
            // within a tick. After noAutoJump is cleared the option is given back once; the
            // player's later change to false must then hold over two ticks.
            c.field_1690.method_42423().method_41748(true);
            TestClient.ticks(1);
            assertFalse(c.field_1690.method_42423().method_41753(), "auto-jump kept off");
            cfg.noAutoJump = false;
            TestClient.ticks(1);
            assertTrue(c.field_1690.method_42423().method_41753(), "auto-jump given back");
            c.field_1690.method_42423().method_41748(false);
            TestClient.ticks(2);
            assertFalse(c.field_1690.method_42423().method_41753(), "given back once: the player's own setting stands");
        } finally {
            TestClient.key(GLFW.GLFW_KEY_W, GLFW.GLFW_RELEASE);
            // Clears field_1867's pressed state, which auto-sprint may have left set.
            c.field_1690.field_1867.method_23481(false);
            cfg.autoSprint = sprint;
            cfg.toggleSneak = sneak;
            cfg.toggleSneakState = false;
            cfg.noAutoJump = noJump;
            TestClient.ticks(1);
            p.teleport(0.5, 64.0, 0.5);
        }
    }

    @Test
    void timeChangerAndWeatherMode() {
        class_310 c = TestClient.client();
        TetraConfig cfg = TallaVoMod.config();
        class_638.class_5271 props = (class_638.class_5271) c.field_1687.method_28104();
        long time = props.timeOfDay;
        float rain = c.field_1687.rainGradient;
        try {
            // NIGHT and DAY pin the client clock at 18000 and 6000. DEFAULT lets it run on from
            // the pinned value, so one tick later it reads 6001.
            cfg.timeMode = "NIGHT";
            TestClient.ticks(3);
            assertEquals(18000L, props.getTimeOfDay(), "client clock held at midnight");
            cfg.timeMode = "DAY";
            TestClient.ticks(1);
            assertEquals(6000L, props.getTimeOfDay());
            cfg.timeMode = "DEFAULT";
            TestClient.ticks(1);
            assertEquals(6001L, props.getTimeOfDay(), "the clock runs again");

            // With the rain gradient at 1, CLEAR makes method_8430 report 0 and DEFAULT passes the
            // real 1 through. No tick runs between the setting and the call, so the mode is read
            // at call time.
            c.field_1687.rainGradient = 1f;
            TestClient.ticks(1);
            cfg.weatherMode = "CLEAR";
            assertEquals(0f, c.field_1687.method_8430(1f));
            cfg.weatherMode = "DEFAULT";
            assertEquals(1f, c.field_1687.method_8430(1f));
        } finally {
            cfg.timeMode = "DEFAULT";
            cfg.weatherMode = "DEFAULT";
            props.timeOfDay = time;
            c.field_1687.rainGradient = rain;
            TestClient.ticks(1);
        }
    }

    @Test
    void deathLineEventMarkerAndStatusEvents() throws Exception {
        // Death at (3.7, 64, -2.2): the chat line and the island event show floored coordinates 3
        // / 64 / -3, while the new marker keeps the exact x of 3.7 and the dimension id.
        class_310 c = TestClient.client();
        class_746 p = c.field_1724;
        TetraConfig cfg = TallaVoMod.config();
        int markers = cfg.markers.size();
        class_1799[] inv = saveInventory(p);
        try {
            cfg.deathCoords = true;
            p.teleport(3.7, 64.0, -2.2);
            p.setHealth(0);
            TestClient.ticks(1);
            assertTrue(chatHas("Точка смерти: §f3 / 64 / -3"), () -> "chat: " + c.field_1705.method_1743().visibleLines);
            assertTrue(islandEvents().contains("Смерть: 3 64 -3"), () -> "island: " + safeEvents());
            // The marker is taken from the end of the list; markers added by the test are trimmed
            // back to the saved count in finally.
            TetraConfig.Marker m = cfg.markers.get(cfg.markers.size() - 1);
            assertEquals("Смерть", m.name);
            assertEquals(3.7, m.x, 1e-9);
            assertEquals("minecraft:overworld", m.dimension);
            p.method_7331();
            c.method_1507(null);
            TestClient.ticks(1);

            // Durability alert (the inventory is scanned every 2 s).
            cfg.durabilityAlert = true;
            // Damage 370 on a bow leaves 384 - 370 = 14 durability, the figure the chat line must
            // show.
            class_1799 bow = new class_1799(class_1802.field_8102);
            bow.setDamage(370);
            p.method_31548().setStack(20, bow);
            // The scan follows real time, so the loop keeps ticking with 50 ms sleeps for up to 3
            // s before the assert.
            long end = System.currentTimeMillis() + 3000;
            while (!islandEvents().contains("Низкая прочность: Bow") && System.currentTimeMillis() < end) {
                TestClient.ticks(1);
                Thread.sleep(50);
            }
            assertTrue(islandEvents().contains("Низкая прочность: Bow"), () -> "island: " + safeEvents());
            assertTrue(chatHas("Прочность §fBow§c: 14/384"), () -> "chat: " + c.field_1705.method_1743().visibleLines);

            // Pearl cooldown, totem pop, new effect.
            p.method_31548().setStack(7, new class_1799(class_1802.field_8288));
            TestClient.ticks(1);
            // The pearl cooldown, the totem's removal together with damage(2), and a new
            // regeneration effect all happen before a single tick, and all three events must then
            // be listed.
            p.method_7357().set(new class_1799(class_1802.field_8634), 20);
            p.method_31548().setStack(7, class_1799.EMPTY);
            p.damage(2);
            p.addStatusEffect(new class_1293(class_1294.field_5924, 100));
            TestClient.ticks(1);
            List<String> events = islandEvents();
            assertTrue(events.contains("Жемчуг: перезарядка"), events::toString);
            assertTrue(events.contains("Тотем сработал!"), events::toString);
            assertTrue(events.contains("Эффект: Regeneration"), events::toString);
        } finally {
            while (cfg.markers.size() > markers) cfg.markers.remove(cfg.markers.size() - 1);
            restoreInventory(p, inv);
            p.removeStatusEffect(class_1294.field_5924);
            // Clears every item cooldown so the pearl's does not reach later tests.
            p.method_7357().entries().clear();
            p.setHealth(20);
            c.method_1507(null);
            p.teleport(0.5, 64.0, 0.5);
            TestClient.ticks(1);
        }
    }

    private static boolean chatHas(String s) {
        return TestClient.client().field_1705.method_1743().visibleLines.stream().limit(5).anyMatch(l -> l.contains(s));
    }

    static List<String> safeEvents() {
        try {
            return islandEvents();
        } catch (Exception e) {
            return List.of(e.toString());
        }
    }

    @Test
    void freeLookWhileLeftAltHeld() throws Exception {
        // Focus comes first because holdRealKey sends real key events, which go to the focused
        // window.
        class_310 c = TestClient.client();
        focusWindow();
        class_746 p = c.field_1724;
        TallaVoMod.config().freeLook = true;
        p.teleport(0.5, 64.0, 0.5);
        p.setYaw(30);
        p.setPitch(20);
        TestClient.ticks(1);
        long h = c.method_22683().method_4490();
        try {
            TestClient.holdRealKey(KeyEvent.VK_ALT, GLFW.GLFW_KEY_LEFT_ALT, true);
            TestClient.ticks(1);
            assertEquals(class_5498.field_26665, c.field_1690.method_31044(), "third person while held");
            // The orbit starts at the player's yaw plus 180: 30 + 180 = 210.
            assertEquals(210f, FreeLookHandler.cameraYaw, "the orbit starts behind the player");
            TestClient.frames(1); // takes the pointer motion the real X events brought
            class_4184 cam = c.field_1773.method_19418();
            float yaw = cam.getYaw();
            // The first call at the current position sets a zero-delta start. The second moves 100
            // pixels right, which must turn the camera 15 degrees while the player's yaw and pitch
            // stay 30 and 20.
            c.field_1729.onCursorPos(h, c.field_1729.x, c.field_1729.y);
            c.field_1729.onCursorPos(h, c.field_1729.x + 100, c.field_1729.y);
            TestClient.frames(1);
            assertEquals(30f, p.method_36454(), "the head does not turn");
            assertEquals(20f, p.method_36455());
            assertEquals(yaw + 15f, cam.getYaw(), 1e-3, "the mouse turns the camera");
            // The distance is measured from the eye position (feet y plus method_5751) and must be
            // 4 blocks in three dimensions.
            double dx = cam.method_71156().field_1352 - p.method_23317(), dz = cam.method_71156().field_1350 - p.method_23321();
            assertEquals(4.0, Math.hypot(Math.hypot(dx, dz), cam.method_71156().field_1351 - p.method_23318() - p.method_5751()), 1e-3,
                    "the camera orbits 4 blocks from the eyes");
        } finally {
            TestClient.holdRealKey(KeyEvent.VK_ALT, GLFW.GLFW_KEY_LEFT_ALT, false);
        }
        TestClient.ticks(1);
        assertEquals(class_5498.field_26664, c.field_1690.method_31044(), "first person back");
        assertFalse(FreeLookHandler.active);
        p.setYaw(0);
        p.setPitch(0);
    }

    @Test
    void autoRespawnTotemAlertItemSwapTapeMouse() throws Exception {
        class_310 c = TestClient.client();
        class_746 p = c.field_1724;
        TetraConfig cfg = TallaVoMod.config();
        int markers = cfg.markers.size(), delay = cfg.swapDelayTicks;
        class_1799[] inv = saveInventory(p);
        // A plain class_1309 entity serves as the target for TapeMouse's attack click.
        class_1309 dummy = new class_1309(c.field_1687);
        try {
            cfg.autoRespawn = true;
            // With autoRespawn on, two ticks after death the player must be alive with no screen
            // open.
            p.setHealth(0);
            TestClient.ticks(2);
            assertFalse(p.method_29504(), "respawned");
            assertNull(c.field_1755, "death screen closed");
            cfg.autoRespawn = false;

            cfg.totemAlert = true;
            // Three totems go into slots 3 to 5, one tick lets them be counted, then one is
            // removed: the alert must report 2 left.
            for (int i = 0; i < 3; i++) p.method_31548().setStack(i + 3, new class_1799(class_1802.field_8288));
            TestClient.ticks(1);
            p.method_31548().setStack(3, class_1799.EMPTY);
            TestClient.ticks(1);
            assertTrue(islandEvents().contains("Осталось тотемов: 2"), () -> "island: " + safeEvents());

            cfg.itemSwap = true;
            cfg.swapMode = "SPHERE_TOTEM";
            cfg.swapDelayTicks = 1;
            // A delay of 1 and two ticks after the tap are enough for the sphere in slot 12 to
            // reach the off hand, leave slot 12 empty and show the swap HUD text.
            p.method_31548().setStack(12, new class_1799(class_1802.field_8575));
            bind(BindManager.swapAction(), GLFW.GLFW_KEY_KP_8);
            TestClient.tapKey(GLFW.GLFW_KEY_KP_8);
            TestClient.ticks(2);
            assertTrue(p.method_6079().method_31574(class_1802.field_8575), "the sphere went to the off hand");
            assertTrue(p.method_31548().method_5438(12).method_7960());
            assertNotNull(RecordingDrawContext.frame().textContaining("Свап: Сфера"));

            cfg.tapeMouse = true;
            cfg.tapeMouseMode = "LMB";
            p.teleport(0.5, 64.0, 0.5);
            p.setYaw(0);
            p.setPitch(0);
            // The target stands 1.5 blocks ahead on +z, where yaw 0 and pitch 0 look. One
            // TapeMouse click must add exactly one entry to attacked.
            dummy.teleport(0.5, 64.0, 2.0);
            c.field_1687.addEntity(dummy);
            int attacks = c.field_1761.attacked.size();
            // Zeroing timesPressed drops presses queued earlier, so only TapeMouse's click counts.
            c.field_1690.field_1886.timesPressed = 0;
            TestClient.ticks(2);
            assertEquals(attacks + 1, c.field_1761.attacked.size(), "TapeMouse clicked the attack key");

            // A hold mode lets its key go on a switch to click mode or with the module off.
            cfg.tapeMouseMode = "HOLD_RMB";
            // HOLD_RMB keeps field_1904 pressed. Switching to LMB must release it, and turning the
            // module off while in HOLD_LMB must release field_1886.
            TestClient.ticks(1);
            assertTrue(c.field_1690.field_1904.method_1434(), "the use key held");
            cfg.tapeMouseMode = "LMB";
            TestClient.ticks(1);
            assertFalse(c.field_1690.field_1904.method_1434(), "the use key let go in click mode");
            cfg.tapeMouseMode = "HOLD_LMB";
            TestClient.ticks(1);
            cfg.tapeMouse = false;
            TestClient.ticks(1);
            assertFalse(c.field_1690.field_1886.method_1434(), "the attack key let go with the module off");
        } finally {
            cfg.autoRespawn = false;
            cfg.itemSwap = false;
            cfg.tapeMouse = false;
            cfg.tapeMouseMode = "LMB";
            cfg.swapDelayTicks = delay;
            bind(BindManager.swapAction(), -1);
            c.field_1687.removeEntity(dummy);
            while (cfg.markers.size() > markers) cfg.markers.remove(cfg.markers.size() - 1);
            restoreInventory(p, inv);
            p.setHealth(20);
            c.method_1507(null);
            TestClient.ticks(1);
        }
    }

    @Test
    void commandFixAndPvpSafeExit() throws Exception {
        // A Cyrillic dot command typed into the chat screen must go out as the command home, with
        // the chat message count unchanged.
        class_310 c = TestClient.client();
        TetraConfig cfg = TallaVoMod.config();
        cfg.commandFix = true;
        cfg.pvpSafe = true;
        // Clears the exit guard so the first /hub below counts as a first attempt.
        ageGuard("lastExitConfirmTime", 0);
        List<String> cmds = c.method_1562().sentCommands;
        int chatLines = c.method_1562().sentChatMessages.size();
        chat(".рщьу");
        assertEquals("home", cmds.get(cmds.size() - 1));
        assertEquals(chatLines, c.method_1562().sentChatMessages.size(), "not sent as chat");

        // The first /hub is held back with an island hint. The repeat, sent right away and so well
        // inside the window, goes out and the chat screen closes.
        int n = cmds.size();
        chat("/hub");
        assertEquals(n, cmds.size(), "first /hub blocked");
        assertTrue(islandEvents().contains("PvP Safe: повторите /hub для выхода"), () -> "island: " + safeEvents());
        chat("/hub");
        assertEquals("hub", cmds.get(cmds.size() - 1), "the repeat within 3 s goes through");
        assertNull(c.field_1755);
    }

    // ---- rules ----

    @Test
    void russianLayoutCommandMapping() {
        // The word is translated key by key on the keyboard layout: each Cyrillic letter becomes
        // the Latin character on the same key, which is why х becomes [ while digits stay. Null
        // means the input is left alone: a slash command with no Cyrillic, Cyrillic text with no
        // ., ю or / prefix, or a prefix with no word after it.
        assertEquals("home", PvpUtilities.fixRussianCommand(".рщьу"));
        assertEquals("home", PvpUtilities.fixRussianCommand("юрщьу"), "ю sits on the dot key");
        assertEquals("spawn Steve", PvpUtilities.fixRussianCommand("/ЫЗФЦТ Steve"), "only the word is mapped and lower-cased");
        assertEquals("home", PvpUtilities.fixRussianCommand(".home"), "dot commands always become commands");
        assertEquals("tp[1", PvpUtilities.fixRussianCommand(".езх1"), "keys, not letters; other characters kept");
        assertNull(PvpUtilities.fixRussianCommand("/home"), "slash without Cyrillic is left alone");
        assertNull(PvpUtilities.fixRussianCommand("привет"));
        assertNull(PvpUtilities.fixRussianCommand(". "));

        // Through the network handler: a Cyrillic slash command is rewritten; with the fix off chat stays chat.
        class_310 c = TestClient.client();
        TetraConfig cfg = TallaVoMod.config();
        List<String> cmds = c.method_1562().sentCommands;
        // method_45730 takes the command without its slash; with commandFix on, the Cyrillic word
        // is rewritten before it is recorded.
        c.method_1562().method_45730("рщьу");
        assertEquals("home", cmds.get(cmds.size() - 1));
        cfg.commandFix = false;
        try {
            // With commandFix off, the same dot text sent through method_45729 stays an unchanged
            // chat message.
            c.method_1562().method_45729(".рщьу");
            List<String> chat = c.method_1562().sentChatMessages;
            assertEquals(".рщьу", chat.get(chat.size() - 1));
        } finally {
            cfg.commandFix = true;
        }
    }

    @Test
    void pvpSafeRepeatWindow() throws Exception {
        // Exit commands are matched on their first word in any case; home is not one of them.
        TetraConfig cfg = TallaVoMod.config();
        cfg.pvpSafe = true;
        ageGuard("lastExitConfirmTime", 0);
        // Once the guard is cleared, the first exit command is blocked and starts the 3 s window,
        // and a different exit word inside that window passes.
        assertFalse(PvpUtilities.shouldBlockCommand("home"));
        assertTrue(PvpUtilities.shouldBlockCommand("Lobby now"), "first word, any case");
        assertFalse(PvpUtilities.shouldBlockCommand("leave"), "any exit word passes inside the window");
        // Aged 2000 ms the window is still open. After 1001 ms more, the first attempt lies 3001
        // ms back, past 3 s, so spawn is blocked again because a pass does not move the start.
        ageGuard("lastExitConfirmTime", 2000);
        assertFalse(PvpUtilities.shouldBlockCommand("spawn"));
        ageGuard("lastExitConfirmTime", 1001);
        assertTrue(PvpUtilities.shouldBlockCommand("spawn"), "a pass does not extend the 3 s window");

        class_1799 sword = new class_1799(class_1802.field_8802), apple = new class_1799(class_1802.field_8463);
        // Drops have their own guard, and only valuable items such as the sword are held back.
        // Aged 2400 ms the drop passes; after 101 ms more (2501 ms) it is blocked again.
        ageGuard("lastDropConfirmTime", 0);
        assertFalse(PvpUtilities.shouldBlockDrop(apple), "not a valuable item");
        assertTrue(PvpUtilities.shouldBlockDrop(sword));
        ageGuard("lastDropConfirmTime", 2400);
        assertFalse(PvpUtilities.shouldBlockDrop(sword));
        ageGuard("lastDropConfirmTime", 101);
        assertTrue(PvpUtilities.shouldBlockDrop(sword), "the drop window is 2.5 s");

        // With pvpSafe off and both guards cleared, nothing is blocked, not even a first attempt.
        cfg.pvpSafe = false;
        try {
            ageGuard("lastExitConfirmTime", 0);
            ageGuard("lastDropConfirmTime", 0);
            assertFalse(PvpUtilities.shouldBlockCommand("hub"));
            assertFalse(PvpUtilities.shouldBlockDrop(sword));
        } finally {
            cfg.pvpSafe = true;
            ageGuard("lastExitConfirmTime", 0);
            ageGuard("lastDropConfirmTime", 0);
        }
    }

    @Test
    void itemSwapModesAndDelay() {
        class_310 c = TestClient.client();
        class_746 p = c.field_1724;
        TetraConfig cfg = TallaVoMod.config();
        int delay = cfg.swapDelayTicks;
        class_1799[] inv = saveInventory(p);
        // Each part taps KP_8 and then counts ticks, so the tick counts below show when each stage
        // of a swap moves its item.
        bind(BindManager.swapAction(), GLFW.GLFW_KEY_KP_8);
        cfg.itemSwap = true;
        try {
            // Alternating mode, sphere in the off hand: the totem (hotbar 2 = slot id 38) comes in, the sphere goes back there.
            cfg.swapMode = "SPHERE_TOTEM";
            // Delay 3: three ticks after the tap the sphere is still in the off hand (slot 40).
            // The fourth tick brings the totem from hotbar slot 2, and three more put the sphere
            // into slot 2 with the cursor empty.
            cfg.swapDelayTicks = 3;
            p.method_31548().setStack(40, new class_1799(class_1802.field_8575));
            p.method_31548().setStack(2, new class_1799(class_1802.field_8288));
            TestClient.tapKey(GLFW.GLFW_KEY_KP_8);
            TestClient.ticks(3);
            assertTrue(p.method_6079().method_31574(class_1802.field_8575), "stage 2 waits the delay");
            TestClient.ticks(1);
            assertTrue(p.method_6079().method_31574(class_1802.field_8288));
            TestClient.ticks(3);
            assertTrue(p.method_31548().method_5438(2).method_31574(class_1802.field_8575), "old off hand item put back");
            assertTrue(p.field_7498.method_34255().method_7960());

            // TOTEM_TOTEM with no totem left: nothing moves, the island says so.
            cfg.swapMode = "TOTEM_TOTEM";
            // TOTEM_TOTEM needs a totem. With only spheres in slots 40 and 9, both stay where they
            // are and the island reports that no item was found.
            cfg.swapDelayTicks = 0;
            p.method_31548().setStack(40, new class_1799(class_1802.field_8575));
            p.method_31548().setStack(2, class_1799.EMPTY);
            p.method_31548().setStack(9, new class_1799(class_1802.field_8575));
            TestClient.tapKey(GLFW.GLFW_KEY_KP_8);
            TestClient.ticks(3);
            assertTrue(p.method_6079().method_31574(class_1802.field_8575));
            assertTrue(p.method_31548().method_5438(9).method_31574(class_1802.field_8575));
            assertTrue(safeEvents().contains("Предмет для свапа не найден"), () -> "island: " + safeEvents());

            // Delay 0 still takes one tick per stage; the main rows are searched before the hotbar.
            cfg.swapMode = "SPHERE_SPHERE";
            // Off hand empty, two spheres in hotbar slot 0 and one in main-row slot 9. With delay
            // 0 the first tick only picks up, the second fills the off hand from slot 9, and slot
            // 0 keeps its count of 2.
            p.method_31548().setStack(40, class_1799.EMPTY);
            p.method_31548().setStack(0, new class_1799(class_1802.field_8575, 2));
            TestClient.tapKey(GLFW.GLFW_KEY_KP_8);
            TestClient.ticks(1);
            assertTrue(p.method_6079().method_7960(), "stage 1 only picks up");
            TestClient.ticks(1);
            assertTrue(p.method_6079().method_31574(class_1802.field_8575));
            assertTrue(p.method_31548().method_5438(9).method_7960(), "main row slot 9 taken first");
            assertEquals(2, p.method_31548().method_5438(0).method_7947());

            // Switched off, the key does nothing.
            cfg.itemSwap = false;
            // With itemSwap off, the tap leaves the empty off hand empty after two ticks.
            p.method_31548().setStack(40, class_1799.EMPTY);
            TestClient.tapKey(GLFW.GLFW_KEY_KP_8);
            TestClient.ticks(2);
            assertTrue(p.method_6079().method_7960());
        } finally {
            cfg.itemSwap = false;
            cfg.swapMode = "SPHERE_TOTEM";
            cfg.swapDelayTicks = delay;
            bind(BindManager.swapAction(), -1);
            restoreInventory(p, inv);
        }
    }

    @Test
    void safeModeKeepsRiskyModulesOff() {
        // Safe mode overrides the config for risky modules: fullbright and tapeMouse read as
        // disabled through ModuleRegistry even when their config fields are true, while hitMarker
        // can still be switched.
        class_310 c = TestClient.client();
        TetraConfig cfg = TallaVoMod.config();
        // Gamma is saved before fullbright is requested, so both the option and the lightmap can
        // be checked as unchanged.
        double gamma = c.field_1690.method_42473().method_41753();
        cfg.safeMode = true;
        class_304 kb = BindManager.get("tapeMouse");
        bind(kb, FREE_KEY);
        try {
            cfg.fullbright = true;
            TestClient.ticks(1);
            TestClient.frames(1);
            assertFalse(ModuleRegistry.enabled("fullbright"));
            assertEquals(gamma, c.field_1690.method_42473().method_41753(), "no fullbright in safe mode");
            assertEquals(gamma, c.field_1773.lightmap.gamma);

            // Tapping tapeMouse's bound key must leave cfg.tapeMouse false.
            TestClient.tapKey(FREE_KEY);
            TestClient.ticks(1);
            assertFalse(cfg.tapeMouse, "a risky module cannot be switched on");
            boolean marker = cfg.hitMarker;
            ModuleRegistry.setEnabled("hitMarker", !marker);
            assertEquals(!marker, ModuleRegistry.enabled("hitMarker"), "other modules still switch");
            cfg.hitMarker = marker;

            cfg.tapeMouse = true; // an old config with it on stays inert
            // timesPressed is reset to 0, so any attack press during the following tick would show
            // up as a click.
            c.field_1690.field_1886.timesPressed = 0;
            TestClient.ticks(1);
            assertFalse(ModuleRegistry.enabled("tapeMouse"));
            assertEquals(0, c.field_1690.field_1886.timesPressed, "no clicks");
        } finally {
            cfg.tapeMouse = false;
            cfg.fullbright = false;
            cfg.safeMode = false;
            bind(kb, -1);
            TestClient.ticks(1);
        }
    }
}
