/*
 * Drives a live client through TestClient and checks the HUD by capturing whole frames with
 * RecordingDrawContext, then searching the recorded texts, boxes, fills and items. setUp snapshots
 * the player's pose and inventory and the hudManual and hudLayouts maps. Config fields are changed
 * only through set(), which remembers each field's first value. tearDown puts all of this back and
 * also removes spawned mobs, effects and cooldowns, so tests do not depend on their order. The
 * rule tests at the end call HudStack, HudWidgetLayout and HudManager directly and check their
 * placement arithmetic against worked pixel values.
 */
package com.tallavo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallavo.client.hud.BaseHudWidget;
import com.tallavo.client.hud.HudAnchor;
import com.tallavo.client.hud.HudManager;
import com.tallavo.client.hud.HudStack;
import com.tallavo.client.hud.HudWidget;
import com.tallavo.client.hud.HudWidgetLayout;
import com.tallavo.client.hud.IslandPet;
import com.tallavo.client.hud.StatusHud;
import com.tallavo.client.input.BindManager;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.client.ui.Layout;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_408;
import net.minecraft.class_490;
import net.minecraft.class_746;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** H1-H15: the HUD as each frame draws it through the game renderer, and the placement rules. */
class HudJobsTest {
    /**
     * Field name to pre-test value, in the order first touched; putIfAbsent in set() keeps a field
     * that is set twice restoring to its original value, not the intermediate one.
     */
    private final Map<String, Object> savedConfig = new LinkedHashMap<>();
    /**
     * Mobs spawned by mobAhead; tearDown removes each from the world so later tests do not see or
     * target them.
     */
    private final List<class_1297> addedEntities = new ArrayList<>();
    private class_1799[] savedInventory;
    /**
     * Order is x, y, z, yaw, pitch, matching the indexes tearDown reads back.
     */
    private double[] savedPose;
    /**
     * Both snapshots are new maps, so the clear() calls in tearDown empty only the live config
     * maps and leave the saved entries intact.
     */
    private Map<String, int[]> savedManual;
    private Map<String, TetraConfig.HudLayout> savedLayouts;

    private static class_310 client() { return TestClient.client(); }
    private static class_746 player() { return client().field_1724; }
    private static TetraConfig cfg() { return TallaVoMod.config(); }
    /**
     * Scale between design units and recorded draw coordinates; assertions multiply HudStack
     * positions by it before comparing them with drawn text x values.
     */
    private static float ui() { return Theme.ui(); }

    @BeforeEach
    void setUp() {
        TestClient.ticks(1);
        class_746 p = player();
        savedPose = new double[] {p.method_23317(), p.method_23318(), p.method_23321(), p.method_36454(), p.method_36455()};
        class_1661 inv = p.method_31548();
        // Every inventory slot is captured, including those past the main grid, so tests may
        // overwrite any slot.
        savedInventory = new class_1799[inv.method_5439()];
        for (int i = 0; i < savedInventory.length; i++) savedInventory[i] = inv.method_5438(i);
        savedManual = new LinkedHashMap<>(cfg().hudManual);
        savedLayouts = new LinkedHashMap<>(cfg().hudLayouts);
        set("screenshotMode", false);
        // Block centre at y 64, yaw 0: mobAhead spawns two blocks straight ahead at z 2.5, which
        // h2 and h13 rely on.
        standAt(0.5, 64, 0.5, 0);
    }

    @AfterEach
    void tearDown() throws Exception {
        // Passing null closes any screen a test left open, such as the chat opened by the drag
        // tests.
        client().method_1507(null);
        class_746 p = player();
        for (class_1297 e : addedEntities) client().field_1687.removeEntity(e);
        // The effect list is copied first because removeStatusEffect changes the collection being
        // iterated.
        for (class_1293 e : new ArrayList<>(p.method_6026())) p.removeStatusEffect(e.method_5579());
        for (int i = 0; i < savedInventory.length; i++) p.method_31548().setStack(i, savedInventory[i]);
        p.teleport(savedPose[0], savedPose[1], savedPose[2]);
        p.setYaw((float) savedPose[3]);
        p.setPitch((float) savedPose[4]);
        p.setVelocity(0, 0, 0);
        // Far above the 5 charge ticks h13 works with, so the attack counts as fully charged
        // again.
        p.lastAttackedTicks = 100;
        // Clears item cooldowns such as the ender pearl one h7 sets.
        p.method_7357().entries().clear();
        // Written back by reflection with the field's first saved value; a misnamed field throws,
        // which is why tearDown declares Exception.
        for (Map.Entry<String, Object> e : savedConfig.entrySet()) TetraConfig.class.getField(e.getKey()).set(cfg(), e.getValue());
        // clear() then putAll(), so entries a test added (e.g. the t.b entry or clockHud layout)
        // disappear as well.
        cfg().hudManual.clear();
        cfg().hudManual.putAll(savedManual);
        cfg().hudLayouts.clear();
        cfg().hudLayouts.putAll(savedLayouts);
        // One frame with the restored config, so HudStack rects are rebuilt before the next test
        // reads them.
        TestClient.frames(1);
    }

    /** Sets a config field, keeping its old value for the tear-down. */
    private void set(String field, Object value) {
        try {
            Field f = TetraConfig.class.getField(field);
            // Only the first call for a field records it; a second set of the same field would
            // otherwise save the test's own value.
            savedConfig.putIfAbsent(field, f.get(cfg()));
            f.set(cfg(), value);
        } catch (ReflectiveOperationException e) {
            // A bad field name becomes a test failure here, so callers need no checked exception.
            throw new AssertionError(e);
        }
    }

    private static void standAt(double x, double y, double z, float yaw) {
        class_746 p = player();
        p.teleport(x, y, z);
        p.setYaw(yaw);
        // Level pitch and zero velocity keep the view and position fixed for coordinate and target
        // assertions.
        p.setPitch(0);
        p.setVelocity(0, 0, 0);
    }

    private class_1309 mobAhead(String name) {
        class_1309 mob = new class_1309(client().field_1687);
        mob.name = name;
        // Two blocks along +z from standAt's spot, inside the player's line of sight at yaw 0.
        mob.setPosition(0.5, 64, 2.5);
        client().field_1687.addEntity(mob);
        addedEntities.add(mob);
        return mob;
    }

    /** Empties the island's event queue left by other tests (toggles push events there). */
    private static void quietIsland() throws Exception {
        // The private static QUEUE and eventText are both cleared; with either left set, the
        // island would show an earlier test's event instead of its idle text.
        Field queue = StatusHud.class.getDeclaredField("QUEUE");
        queue.setAccessible(true);
        ((Collection<?>) queue.get(null)).clear();
        Field text = StatusHud.class.getDeclaredField("eventText");
        text.setAccessible(true);
        text.set(null, null);
    }

    private static void bind(String id, int glfwKey) {
        // method_1426 follows every binding change in this class so the changed key takes effect.
        BindManager.get(id).method_1422(class_3675.class_307.field_1668.method_1447(glfwKey));
        class_304.method_1426();
    }

    private static void unbind(String id) {
        BindManager.get(id).method_1422(class_3675.field_16237);
        // timesPressed is zeroed so presses counted while bound do not fire a toggle after
        // unbinding.
        BindManager.get(id).timesPressed = 0;
        class_304.method_1426();
    }

    /** The text drawn right after the last one equal to the label (a tile's or row's value). */
    private static String after(RecordingDrawContext r, String label) {
        // lastIndexOf picks the final occurrence, because a label can also appear earlier, e.g. in
        // the module list; texts and strings() share indexes, so for [..., "ЛКМ", "3"] the result
        // is "3".
        int i = r.strings().lastIndexOf(label);
        assertTrue(i >= 0, () -> label + " not drawn: " + r.strings());
        return r.texts.get(i + 1).text();
    }

    /** Moves the cursor to GUI coordinates through the mouse handler (no button). */
    private static void cursor(double guiX, double guiY) {
        // GUI coordinates are multiplied by the window scale factor, e.g. scale 2 turns guiX 50
        // into 100 window pixels, since onCursorPos takes window coordinates.
        double scale = client().method_22683().method_4495();
        client().field_1729.onCursorPos(client().method_22683().method_4490(), guiX * scale, guiY * scale);
    }

    // ---- jobs ----

    @Test
    void h1StatusIslandQueuesEventsExpandsOnClickAndSwitchesPetSpecies() throws Exception {
        // Clears leftovers so "Первое" is the event on screen in the first frame.
        quietIsland();
        set("mediaHud", true);
        set("reducedAnimations", true);
        set("islandPetSpecies", 0);
        StatusHud.pushEvent("Первое", 0, 1000);
        StatusHud.pushEvent("Второе", 0, 1000);
        // A repeat of the first event; the assertions below expect it never to be shown again.
        StatusHud.pushEvent("Первое", 0, 1000);
        RecordingDrawContext r = RecordingDrawContext.frame();
        assertNotNull(r.text("Первое"));
        assertNull(r.text("Второе"), "the second event waits its turn");
        // After 2.6 s the first event must have given way to the second; after another 2.6 s the
        // island must be idle.
        Thread.sleep(2600);
        assertNotNull(RecordingDrawContext.frame().text("Второе"));
        Thread.sleep(2600);
        r = RecordingDrawContext.frame();
        RecordingDrawContext.Text idle = r.text("TallaVo");
        assertNotNull(idle, "the repeated event was dropped, the island is idle again");

        // With the chat open the cursor is free: right-click the pet, then click the pill.
        client().method_1507(new class_408(""));
        TestClient.frames(1);
        // Recorded x divided by ui() gives design units; 27 to the left is where the pill starts,
        // and the pet is right-clicked (button 1) 14 units further right at design y 19.
        float pillX = idle.x() / ui() - 27;
        TestClient.click((pillX + 14) * ui(), 19 * ui(), 1);
        // One right-click moves the species from 0 to 1, which the pet reports as NEKO.
        assertEquals(1, cfg().islandPetSpecies);
        assertEquals(IslandPet.Species.NEKO, IslandPet.currentSpecies());
        assertNotNull(RecordingDrawContext.frame().box(0xFF282538), "the pet is drawn in the new species' colour");

        // Left-click (button 0) just inside the idle text, in recorded coordinates, expands the
        // island; with mediaHud on it then shows the no-playback text.
        TestClient.click(idle.x() + 4, idle.y() + 2, 0);
        r = RecordingDrawContext.frame();
        assertTrue(StatusHud.isExpanded());
        assertNotNull(r.text("Нет воспроизведения"));
    }

    @Test
    void h2TargetHudShowsTheFoughtEntity() throws Exception {
        set("targetHud", true);
        class_1309 mob = mobAhead("Зомби");
        TestClient.frames(1);
        long h = client().method_22683().method_4490();
        // Press and release go through the mouse handler, and the following tick turns them into
        // an attack on the mob ahead.
        client().field_1729.onMouseButton(h, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        client().field_1729.onMouseButton(h, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
        TestClient.ticks(1);
        assertTrue(client().field_1761.attacked.contains(mob));
        // Any damage at all takes health below 20, proving the hit landed.
        assertTrue(mob.method_6032() < 20f);

        // Turning round empties the crosshair target, so the HUD must keep showing the mob that
        // was fought rather than the one looked at.
        player().setYaw(180);
        Thread.sleep(130); // the texts refresh every 125 ms
        // Cleared first, so the assertion below proves this frame drew the mob's model.
        class_490.lastDrawnEntity = null;
        RecordingDrawContext r = RecordingDrawContext.frame();
        assertNull(client().field_1692, "no longer looked at");
        assertNotNull(r.text("Зомби"), r.strings()::toString);
        // Same format as the HUD, e.g. health 17.5 gives "17.5 / 20.0".
        assertNotNull(r.text(String.format(java.util.Locale.ROOT, "%.1f / 20.0", mob.method_6032())));
        assertNotNull(r.textContaining("Броня 0"));
        assertEquals(mob, class_490.lastDrawnEntity, "its model is drawn as the face");
    }

    @Test
    void h3KeystrokesCountRealClicks() {
        set("keystrokesHud", true);
        // Counts cover a one-second window, so this waits up to 1.5 s for clicks from earlier
        // tests to age out and the left count to read "0".
        long end = System.currentTimeMillis() + 1500;
        while (!after(RecordingDrawContext.frame(), "ЛКМ").equals("0") && System.currentTimeMillis() < end) {
            Thread.yield(); // clicks of earlier tests leave the one-second window
        }
        for (int i = 0; i < 3; i++) {
            try {
                // Each release sits in finally so a failure cannot leave the real button held for
                // later tests.
                TestClient.holdRealButton(TestClient.leftButtonMask(), GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
                TestClient.frames(1);
            } finally {
                TestClient.holdRealButton(TestClient.leftButtonMask(), GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
            }
            // A frame after each release lets each press register as a separate click.
            TestClient.frames(1);
        }
        RecordingDrawContext r = RecordingDrawContext.frame();
        TestClient.ticks(1); // the attack presses the clicks queued
        // Three real left clicks and none on the right.
        assertEquals("3", after(r, "ЛКМ"));
        assertEquals("0", after(r, "ПКМ"));
    }

    @Test
    void h4InfoCardAndSpeedometer() throws Exception {
        set("infoHud", true);
        set("speedometerHud", true);
        set("timeMode", "DEFAULT");
        // World time is saved and restored in finally because tearDown does not cover it.
        long time = client().field_1687.properties.timeOfDay;
        try {
            // 18000 reads as "00:00" in DEFAULT time mode.
            client().field_1687.properties.timeOfDay = 18000;
            // Positions floor to whole blocks: -12.5 shows as -13 and 40.2 as 40; yaw 90 is
            // reported as west.
            standAt(-12.5, 70, 40.2, 90);
            // Horizontal speed is sqrt(0.3² + 0.4²) = 0.5 blocks per tick; at 20 ticks per second
            // that is the "10.0" asserted for both widgets.
            player().setVelocity(0.3, 0, 0.4);
            Thread.sleep(130);
            RecordingDrawContext r = RecordingDrawContext.frame();
            // Split on any whitespace because the coordinates may be padded into columns.
            assertEquals(List.of("-13", "70", "40"), List.of(after(r, "XYZ").trim().split("\\s+")));
            assertEquals("Запад 90°", after(r, "Направление"));
            assertEquals("Plains", after(r, "Биом"));
            assertEquals("00:00", after(r, "Время"));
            assertEquals("10.0 м/с", after(r, "Скорость"));
            assertNotNull(r.text("10.0 бл/с"), "speedometer");
        } finally {
            client().field_1687.properties.timeOfDay = time;
        }
    }

    @Test
    void h5ArmorDurabilityAndEffectsTimeLeft() {
        set("armorHud", true);
        set("effectsHud", true);
        set("armorDisplayMode", "PERCENT");
        class_1799 helmet = new class_1799(new class_1792("diamond_helmet", "Diamond Helmet", 1, 200));
        // With this damage the PERCENT mode is expected to show "25%".
        helmet.setDamage(150);
        player().equipStack(class_1304.field_6169, helmet);
        // 1250 ticks is 62.5 s, shown as "1:02"; amplifier 1 gives the "II" in the effect name.
        player().addStatusEffect(new class_1293(class_1294.field_5924, 1250, 1));
        RecordingDrawContext r = RecordingDrawContext.frame();
        assertTrue(r.items.stream().anyMatch(i -> i.stack() == helmet));
        assertNotNull(r.text("25%"));
        assertEquals("1:02", after(r, "Regeneration II"));
    }

    @Test
    void h6HeldItemSmoothHotbarAndInventoryGrid() {
        set("heldItemHud", true);
        set("smoothHotbar", true);
        set("inventoryHud", true);
        set("reducedAnimations", false);
        class_1661 inv = player().method_31548();
        class_1799 grid0 = new class_1799(class_1802.field_8288), grid26 = new class_1799(class_1802.field_8574);
        inv.setStack(4, new class_1799(class_1802.field_8634, 16));
        // Slots 9 and 35 are the first and last of the 27-cell grid: 26 cells apart means 8
        // columns and 2 rows, hence the 8×20 and 2×20 offsets with 20-pixel cells.
        inv.setStack(9, grid0);
        inv.setStack(35, grid26);
        // Slot 0 and 40 frames let the smooth hotbar settle before measuring.
        inv.setSelectedSlot(0);
        TestClient.frames(40);
        // The selection frame is found by its colour.
        int frame = RenderUtils.accentA(204);
        float half = client().method_22683().method_4486() / 2f;
        // With a 182-wide hotbar centred on screen, slot 0 starts at half - 91.
        assertEquals(Math.round(half - 91), RecordingDrawContext.frame().box(frame)[0], 0.01);

        // Key 5 selects slot index 4, four 20-pixel slots right, i.e. +80.
        TestClient.tapKey(GLFW.GLFW_KEY_5);
        TestClient.ticks(1);
        float moving = RecordingDrawContext.frame().box(frame)[0];
        // One tick later the frame must be strictly between the two slots, proving it slides
        // rather than jumps.
        assertTrue(moving > Math.round(half - 91) && moving < Math.round(half - 91 + 80), "slides: " + moving);
        TestClient.frames(40);
        RecordingDrawContext r = RecordingDrawContext.frame();
        assertEquals(Math.round(half - 91 + 80), r.box(frame)[0], 1.01, "settles on slot 5 (the float lerp stops a hair short)");
        assertNotNull(r.text("Ender Pearl ×16"));
        RecordingDrawContext.Item first = r.items.stream().filter(i -> i.stack() == grid0).findFirst().orElseThrow();
        RecordingDrawContext.Item last = r.items.stream().filter(i -> i.stack() == grid26).findFirst().orElseThrow();
        assertEquals(8 * 20, last.x() - first.x(), 0.01);
        assertEquals(2 * 20, last.y() - first.y(), 0.01);
    }

    @Test
    void h7HotkeysCardLitWhileHeldAndCooldownsCard() {
        set("hotkeysHud", true);
        set("cooldownsHud", true);
        set("clockHud", false);
        // clockHud stays off and gets key J, so the hotkeys card lists it as "Часы".
        bind("clockHud", GLFW.GLFW_KEY_J);
        try {
            // 40 ticks is 2 s, shown as "2с".
            player().method_7357().set(new class_1799(class_1802.field_8634), 40);
            RecordingDrawContext r = RecordingDrawContext.frame();
            assertNotNull(r.text("HOTKEYS"));
            assertEquals(-4934458, r.text("J").color());
            assertEquals("2с", after(r, "Ender pearl"));
            try {
                TestClient.holdRealKey(KeyEvent.VK_J, GLFW.GLFW_KEY_J, true);
                r = RecordingDrawContext.frame();
                // Holding the real key must change the pill's colour from the idle value asserted
                // above.
                assertEquals(-16053486, r.text("J").color(), "the key pill lights up");
                assertEquals(-855305, r.text("Часы").color());
            } finally {
                TestClient.holdRealKey(KeyEvent.VK_J, GLFW.GLFW_KEY_J, false);
            }
        } finally {
            unbind("clockHud");
        }
        // After unbind the toggle has no key and drops out of the card.
        assertNull(RecordingDrawContext.frame().text("Часы"), "an unbound toggle is not listed");
    }

    @Test
    void h8MarkersListAndCompassDots() {
        set("markersHud", true);
        set("compassHud", true);
        TetraConfig.Marker home = new TetraConfig.Marker();
        home.name = "Дом";
        home.x = 0.5;
        home.y = 64;
        // Ten blocks straight ahead along +z from the player at z 0.5, so the list shows "10 м"
        // and its compass dot sits at the tape's centre.
        home.z = 10.5;
        home.color = 0xFF22AA44;
        TetraConfig.Marker nether = new TetraConfig.Marker();
        nether.name = "Ад";
        // A marker in another dimension, expected in neither the distance list's dot nor the
        // compass tape.
        nether.dimension = "minecraft:the_nether";
        nether.color = 0xFF1133CC;
        set("markers", new ArrayList<>(List.of(home, nether)));
        RecordingDrawContext r = RecordingDrawContext.frame();
        assertNotNull(r.text("МЕТКИ"));
        assertEquals("10 м", after(r, "Дом"));
        // Compass tape: y 39..61 design, centred; the marker straight ahead sits on its centre.
        float cx = r.method_51421() / 2f;
        List<RecordingDrawContext.Fill> dots = r.fills.stream()
                .filter(f -> f.color() == home.color && f.y1() >= 39 * ui() && f.y2() <= 61 * ui()).toList();
        assertFalse(dots.isEmpty());
        // Each dot's midpoint must be within 3 design units (plus one pixel) of the screen centre.
        for (RecordingDrawContext.Fill f : dots) assertEquals(cx, (f.x1() + f.x2()) / 2, 3 * ui() + 1);
        assertTrue(r.fills.stream().noneMatch(f -> f.color() == nether.color && f.y2() <= 61 * ui()),
                "a marker of another dimension has no dot");
    }

    @Test
    void h9ItemCounterSumsTotemsPearlsPotions() throws Exception {
        set("itemCounterHud", true);
        class_1661 inv = player().method_31548();
        // All slots are emptied first so only the stacks below are counted.
        for (int i = 0; i < inv.method_5439(); i++) inv.setStack(i, class_1799.EMPTY);
        inv.setStack(2, new class_1799(class_1802.field_8288));
        // Slot 40 is beyond the 36 main slots and still counted: two single items make "2".
        inv.setStack(40, new class_1799(class_1802.field_8288));
        inv.setStack(5, new class_1799(class_1802.field_8634, 16));
        // Pearls are summed over stacks: 16 + 4 = 20.
        inv.setStack(20, new class_1799(class_1802.field_8634, 4));
        inv.setStack(30, new class_1799(class_1802.field_8574));
        // Three single items in slots 30-32 together give "3" potions.
        inv.setStack(31, new class_1799(class_1802.field_8436));
        inv.setStack(32, new class_1799(class_1802.field_8150));
        Thread.sleep(130);
        List<String> s = RecordingDrawContext.frame().strings();
        int i = s.indexOf("Тотемы");
        // Labels and values must appear in this exact order, each value right after its label.
        assertEquals(List.of("Тотемы", "2", "Перлы", "20", "Зелья", "3"), s.subList(i, i + 6));
    }

    @Test
    void h10ToastsForToggleKeysAndNotices() {
        set("toggleNotifications", true);
        set("dayHud", false);
        // J toggles dayHud and K copies coordinates, each expected to raise its own toast.
        bind("dayHud", GLFW.GLFW_KEY_J);
        class_304 copy = class_304.ALL.get("key.tallavo.copyCoords");
        copy.method_1422(class_3675.class_307.field_1668.method_1447(GLFW.GLFW_KEY_K));
        class_304.method_1426();
        try {
            TestClient.tapKey(GLFW.GLFW_KEY_J);
            TestClient.tapKey(GLFW.GLFW_KEY_K);
            // The tick processes both taps.
            TestClient.ticks(1);
        } finally {
            unbind("dayHud");
            copy.method_1422(class_3675.field_16237);
            class_304.method_1426();
        }
        // The J press turned dayHud on, matching the "ВКЛ" toast.
        assertTrue(cfg().dayHud);
        RecordingDrawContext r = RecordingDrawContext.frame();
        assertNotNull(r.text("День мира: ВКЛ"));
        assertNotNull(r.textContaining("Координаты скопированы"));
    }

    @Test
    void h11ProfilerToggledByF11() {
        set("watermarkHud", true);
        assertNull(RecordingDrawContext.frame().text("Render profile · F11"));
        TestClient.tapKey(GLFW.GLFW_KEY_F11);
        // A tick then a frame let the key toggle the profiler before it is captured.
        TestClient.ticks(1);
        TestClient.frames(1);
        RecordingDrawContext r = RecordingDrawContext.frame();
        assertNotNull(r.text("Render profile · F11"));
        // The profiler's "HUD widgets" row reports a time in ms.
        assertTrue(after(r, "HUD widgets").endsWith(" ms"));
        TestClient.tapKey(GLFW.GLFW_KEY_F11);
        TestClient.ticks(1);
        assertNull(RecordingDrawContext.frame().text("Render profile · F11"));
    }

    @Test
    void h12HudManagerWidgetsAndSavedLayouts() {
        // Eleven single-value widgets are turned on together so their labels and values can be
        // checked in one frame.
        for (String f : List.of("watermarkHud", "fpsPingHud", "moduleListHud", "killStreakHud", "sessionHud", "clockHud",
                "dayHud", "memoryHud", "playtimeHud", "stopwatchHud", "serverHud")) set(f, true);
        TetraConfig.HudLayout corner = new TetraConfig.HudLayout();
        // Layouts are keyed by widget id: clockHud is sent to the bottom-right, dayHud is hidden.
        corner.anchor = "BOTTOM_RIGHT";
        TetraConfig.HudLayout hidden = new TetraConfig.HudLayout();
        hidden.visible = false;
        hidden.anchor = "TOP_LEFT";
        try {
            RecordingDrawContext r = RecordingDrawContext.frame();
            assertNotNull(r.text("TallaVo "), "watermark");
            assertTrue(r.textContaining(" FPS") != null && r.textContaining(" мс") != null, "FPS and ping");
            assertNotNull(r.text("Ватермарк"), "module list names the enabled toggles");
            assertTrue(after(r, "Серия").startsWith("×"), "kill streak");
            assertTrue(after(r, "Сессия").matches("\\d\\d:\\d\\d:\\d\\d"));
            assertTrue(after(r, "Часы").matches("\\d\\d:\\d\\d:\\d\\d"));
            assertTrue(after(r, "День мира").matches("\\d+"));
            assertTrue(after(r, "Память").endsWith(" МБ"));
            assertTrue(after(r, "Время в игре").matches("\\d\\d:\\d\\d:\\d\\d"));
            assertTrue(after(r, "Секундомер").matches("\\d\\d:\\d\\d:\\d\\d"));
            assertEquals("Одиночный мир", after(r, "Адрес сервера"));

            cfg().hudLayouts.put("clockHud", corner);
            cfg().hudLayouts.put("dayHud", hidden);
            // load() applies the hudLayouts entries to the widgets.
            HudManager.load();
            r = RecordingDrawContext.frame();
            int[] rect = HudStack.rects().get("clockHud");
            // A rect is {x, y, w, h, manual flag}; bottom-right keeps 10 units from both edges, so
            // x = screenW - w - 10.
            assertEquals(Theme.screenW() - rect[2] - 10, rect[0]);
            assertEquals(Theme.screenH() - rect[3] - 10, rect[1]);
            RecordingDrawContext.Text label = r.texts.get(r.strings().lastIndexOf("Часы"));
            // The label is drawn 10 design units in from the rect, scaled by ui().
            assertEquals((rect[0] + 10) * ui(), label.x(), 0.01);
            // The hidden widget no longer draws its label, so only the module list's entry
            // remains.
            assertEquals(1, r.strings().stream().filter("День мира"::equals).count(), "only the module list names it");
        } finally {
            // tearDown restores hudLayouts but does not call load(), so the two widgets' layouts
            // are reset here.
            for (HudWidget w : HudManager.widgets()) if (w.id().equals("clockHud") || w.id().equals("dayHud")) w.resetLayout();
        }
    }

    @Test
    void h12PlaytimeStartsTheSessionWhenNoneIsStored() throws Exception {
        set("playtimeHud", true);
        set("sessionHud", false);
        set("sessionStartedAt", 0L);
        Thread.sleep(130); // the values refresh every 125 ms
        RecordingDrawContext r = RecordingDrawContext.frame();
        assertEquals("00:00:00", after(r, "Время в игре"));
        // Drawing playtime with no stored start writes the current time into sessionStartedAt.
        assertTrue(cfg().sessionStartedAt > 0, "the session starts now");
    }

    @Test
    void h13PvpCrosshairCooldownBarAndShieldMark() {
        set("pvpCrosshair", true);
        set("targetHud", true);
        class_1309 mob = mobAhead("Щитоносец");
        // A raised shield on the target is what draws the yellow mark.
        mob.blocking = true;
        player().lastAttackedTicks = 2; // 2 of 5 ticks charged
        TestClient.frames(2);
        RecordingDrawContext r = RecordingDrawContext.frame();
        int cx = r.method_51421() / 2, cy = r.method_51443() / 2;
        int accent = RenderUtils.accent();
        // The bar is searched only in the strip just below the crosshair, cx ± 9 and cy + 9..11.
        float[] bar = r.box(accent, cx - 9, cy + 9, cx + 9, cy + 11);
        assertNotNull(bar);
        assertEquals(cx - 9, bar[0], 0.01);
        // At 2 of 5 ticks the 18-wide bar is 18 × 0.4 = 7.2 wide, drawn as 7.
        assertEquals(cx - 9 + 7, bar[2], 0.01);
        // The shield mark is a 6×6 square centred above the crosshair, from cy - 12 to cy - 6.
        assertArrayEquals(new float[] {cx - 3, cy - 12, cx + 3, cy - 6},
                r.box(0xFFFACC15, cx - 20, cy - 20, cx + 20, cy + 20), 0.01f);

        player().lastAttackedTicks = 100;
        mob.blocking = false;
        r = RecordingDrawContext.frame();
        // Both marks vanish once the attack is charged and the shield lowered.
        assertNull(r.box(accent, cx - 9, cy + 9, cx + 9, cy + 11), "no bar once charged");
        assertNull(r.box(0xFFFACC15, cx - 20, cy - 20, cx + 20, cy + 20), "no mark without a raised shield");
    }

    @Test
    void h14DragPanelWhileChatIsOpenSavesHudManual() {
        set("itemCounterHud", true);
        // No manual entry, so the panel starts from its stacked position.
        cfg().hudManual.remove("itemCounter");
        // The open chat frees the cursor so panels can be grabbed.
        client().method_1507(new class_408(""));
        TestClient.frames(1);
        // Cloned because rects are rewritten on each frame.
        int[] rect = HudStack.rects().get("itemCounter").clone();
        try {
            TestClient.holdRealButton(TestClient.leftButtonMask(), GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
            // Grab 20 by 12 design units inside the panel, then move to 80 left and 38 above its
            // corner: a drag of (-100, -50).
            cursor((rect[0] + 20) * ui(), (rect[1] + 12) * ui());
            TestClient.frames(1);
            cursor((rect[0] - 80) * ui(), (rect[1] - 38) * ui());
            TestClient.frames(1);
        } finally {
            TestClient.holdRealButton(TestClient.leftButtonMask(), GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
        }
        RecordingDrawContext r = RecordingDrawContext.frame();
        // The drop saves the rect's corner moved by the same (-100, -50).
        assertArrayEquals(new int[] {rect[0] - 100, rect[1] - 50}, cfg().hudManual.get("itemCounter"));
        // The panel is drawn from the saved position, its first label 10 units in.
        assertEquals((rect[0] - 100 + 10) * ui(), r.text("Тотемы").x(), 0.01);
    }

    /** Issue 14.6: the inventory grid (drawn in GUI pixels) is grabbed where it is drawn and stays where it is dropped. */
    @Test
    void h14InventoryGridDragsWhereItIsDrawn() {
        set("inventoryHud", true);
        cfg().hudManual.remove("inventory");
        class_1799 cell = new class_1799(class_1802.field_8288);
        player().method_31548().setStack(9, cell);
        client().method_1507(new class_408(""));
        // The grid is drawn in GUI pixels, so item coordinates are used for the cursor without
        // ui() scaling.
        RecordingDrawContext.Item before = itemAt(RecordingDrawContext.frame(), cell);
        try {
            TestClient.holdRealButton(TestClient.leftButtonMask(), GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
            cursor(before.x() + 4, before.y() + 4);
            TestClient.frames(1);
            // A drag of (-60, -30) GUI pixels.
            cursor(before.x() + 4 - 60, before.y() + 4 - 30);
            TestClient.frames(1);
        } finally {
            TestClient.holdRealButton(TestClient.leftButtonMask(), GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
        }
        // A frame after release so the item is drawn from the saved hudManual position.
        TestClient.frames(1);
        RecordingDrawContext.Item after = itemAt(RecordingDrawContext.frame(), cell);
        assertEquals(before.x() - 60, after.x(), 1.01);
        assertEquals(before.y() - 30, after.y(), 1.01, "drawn from the saved hudManual position");
    }

    private static RecordingDrawContext.Item itemAt(RecordingDrawContext r, class_1799 stack) {
        return r.items.stream().filter(i -> i.stack() == stack).findFirst().orElseThrow();
    }

    @Test
    void h15ScreenshotModeHidesTheHud() throws Exception {
        quietIsland();
        for (String f : List.of("infoHud", "keystrokesHud", "watermarkHud", "mediaHud", "armorHud", "itemCounterHud")) set(f, true);
        player().equipStack(class_1304.field_6169, new class_1799(class_1802.field_8255));
        player().method_31548().setStack(2, new class_1799(class_1802.field_8288));
        Thread.sleep(130); // the item counter rescans every 125 ms
        // "TallaVo " with the space is the watermark and "TallaVo" the idle island; both must
        // disappear.
        List<String> hudTexts = List.of("XYZ", "ЛКМ", "TallaVo ", "TallaVo", "Тотемы");
        List<String> shown = RecordingDrawContext.frame().strings();
        assertTrue(shown.containsAll(hudTexts), () -> "drawn before: " + shown);
        set("screenshotMode", true);
        RecordingDrawContext r = RecordingDrawContext.frame();
        for (String t : hudTexts) assertNull(r.text(t), t);
        // No item is drawn at all, so the helmet in the armor row is gone too.
        assertTrue(r.items.isEmpty(), "armor row hidden");
    }

    // ---- rules ----

    @Test
    void hudStackStacksEachCornerAndKeepsManualPositions() {
        int sw = Theme.screenW(), sh = Theme.screenH();
        try {
            // Real widgets may already occupy the corner, so every expected y is offset by the
            // height used so far.
            int tl = HudStack.used(HudStack.Corner.TL);
            // Corner margin is 16; a 40-high panel plus an 8 gap puts the next one 48 lower.
            assertArrayEquals(new int[] {16, 16 + tl}, HudStack.place("t.a", HudStack.Corner.TL, 100, 40).clone());
            assertArrayEquals(new int[] {16, 16 + tl + 48}, HudStack.place("t.b", HudStack.Corner.TL, 100, 20).clone());
            // Used grows by 48 for the first panel and 20 + 8 for the second: tl + 76.
            assertEquals(tl + 48 + 28, HudStack.used(HudStack.Corner.TL));
            int tr = HudStack.used(HudStack.Corner.TR);
            // Right corners align the panel's right edge: x = sw - 16 - 100.
            assertArrayEquals(new int[] {sw - 16 - 100, 16 + tr}, HudStack.place("t.c", HudStack.Corner.TR, 100, 40).clone());
            int bl = HudStack.used(HudStack.Corner.BL);
            assertArrayEquals(new int[] {16, sh - 16 - 40 - bl}, HudStack.place("t.d", HudStack.Corner.BL, 100, 40).clone());
            int br = HudStack.used(HudStack.Corner.BR);
            // sw - 116 and sh - 56 are the margin of 16 plus the 100 width and the 40 height.
            assertArrayEquals(new int[] {sw - 116, sh - 56 - br}, HudStack.place("t.e", HudStack.Corner.BR, 100, 40).clone());

            // Manual: clamped to the screen, no stack slot taken; a short entry falls back to stacking.
            HudStack.setManual("t.a", 99999, -5);
            // The manual position (99999, -5) is clamped to the screen edge itself: x = sw - 100,
            // y = 0.
            assertArrayEquals(new int[] {sw - 100, 0}, HudStack.place("t.a", HudStack.Corner.TL, 100, 40).clone());
            // Used stays at tl + 76, so a manual panel takes no stack slot.
            assertEquals(tl + 76, HudStack.used(HudStack.Corner.TL));
            // Index 4 set to 1 flags the rect as manual.
            assertEquals(1, HudStack.rects().get("t.a")[4]);
            // A one-element entry is not a usable position, so t.b is stacked as usual at tl + 76.
            cfg().hudManual.put("t.b", new int[] {5});
            assertArrayEquals(new int[] {16, 16 + tl + 76}, HudStack.place("t.b", HudStack.Corner.TL, 100, 20).clone());
            HudStack.clearManual("t.a");
            assertFalse(HudStack.isManual("t.a"));
        } finally {
            // The test ids are removed so their rects do not linger in HudStack.
            for (String id : List.of("t.a", "t.b", "t.c", "t.d", "t.e")) HudStack.rects().remove(id);
        }
    }

    @Test
    void hudWidgetLayoutPlacesEachAnchorByItsFactors() {
        // On an 800×450 screen offsets are percentages: TOP_LEFT at (5 %, 10 %) gives 40, 45;
        // centred x is 400 - 50 = 350; right is 800 - 100 - 40 = 660; centre y is 225 - 10 = 215;
        // bottom y is 450 - 20 - 45 = 385.
        Layout.Size size = new Layout.Size(100, 20);
        Map<HudAnchor, int[]> expected = new HashMap<>();
        expected.put(HudAnchor.TOP_LEFT, new int[] {40, 45});
        expected.put(HudAnchor.TOP_CENTER, new int[] {350, 45});
        expected.put(HudAnchor.TOP_RIGHT, new int[] {660, 45});
        expected.put(HudAnchor.CENTER_LEFT, new int[] {40, 215});
        expected.put(HudAnchor.CENTER, new int[] {350, 215});
        expected.put(HudAnchor.CENTER_RIGHT, new int[] {660, 215});
        expected.put(HudAnchor.BOTTOM_LEFT, new int[] {40, 385});
        expected.put(HudAnchor.BOTTOM_CENTER, new int[] {350, 385});
        expected.put(HudAnchor.BOTTOM_RIGHT, new int[] {660, 385});
        for (HudAnchor a : HudAnchor.values()) {
            // Offsets point inward: +5 % / +10 % from a left/top edge, -5 % / -10 % from a right/bottom one.
            HudWidget w = widget(a, 5f - 10f * a.xFactor(), 10f - 20f * a.yFactor());
            assertArrayEquals(expected.get(a), HudWidgetLayout.position(w, size, 800, 450), a.name());
            assertEquals(expected.get(a)[0], HudWidgetLayout.positionX(w, size, 800, 450), a.name());
            assertEquals(expected.get(a)[1], HudWidgetLayout.positionY(w, size, 800, 450), a.name());
            // moveTo must store offsets that position reads back as exactly (123, 77) for every
            // anchor.
            HudWidgetLayout.moveTo(w, 123, 77, size, 800, 450);
            assertArrayEquals(new int[] {123, 77}, HudWidgetLayout.position(w, size, 800, 450), a.name() + " round trip");
        }
        // Off-screen offsets are clamped 10 px inside; non-finite ones reset to 0; a zero screen is ignored.
        HudWidget far = widget(HudAnchor.TOP_LEFT, 100f, 100f);
        // 100 % offsets would land at 800, 450; clamping keeps 10 inside: 800 - 100 - 10 = 690,
        // 450 - 20 - 10 = 420.
        assertArrayEquals(new int[] {690, 420}, HudWidgetLayout.position(far, size, 800, 450));
        // NaN resets to 0 and 500 is limited to 100.
        far.setOffsetsPercent(Float.NaN, 500f);
        assertEquals(0f, far.getOffsetXPercent());
        assertEquals(100f, far.getOffsetYPercent());
        // With a 0×0 screen moveTo leaves the offsets unchanged.
        HudWidgetLayout.moveTo(far, 5, 5, size, 0, 0);
        assertEquals(100f, far.getOffsetYPercent());

        // HudManager: a moved widget follows its layout and counts as fixed; a default one is stacked.
        Layout.Size s = new Layout.Size(80, 20);
        HudWidget moved = widget(HudAnchor.CENTER, 1f, 1f);
        moved.setOffsetsPercent(0f, 0f);
        // A widget whose offsets were set through setOffsetsPercent is positioned by
        // HudWidgetLayout and its rect is flagged manual.
        int[] at = HudManager.position(moved, s, Theme.screenW(), Theme.screenH()).clone();
        assertArrayEquals(HudWidgetLayout.position(moved, s, Theme.screenW(), Theme.screenH()), at);
        assertEquals(1, HudStack.rects().get("t.widget")[4]);
        // A CENTER_RIGHT widget with zero offsets is not positioned by its layout but stacked in
        // the top-right corner.
        HudWidget stacked = widget(HudAnchor.CENTER_RIGHT, 0f, 0f);
        int tr = HudStack.used(HudStack.Corner.TR);
        assertArrayEquals(new int[] {Theme.screenW() - 16 - 80, 16 + tr},
                HudManager.position(stacked, s, Theme.screenW(), Theme.screenH()).clone(), "CENTER_RIGHT joins the TR stack");
        HudStack.rects().remove("t.widget");
    }

    private static HudWidget widget(HudAnchor anchor, float x, float y) {
        // Every widget made here shares the id "t.widget", which is removed from the rects at the
        // end.
        return new BaseHudWidget("t.widget", "test", anchor, x, y) {
            @Override protected void updateData(class_310 client, long now) {}
            @Override public Layout.Size measure(class_310 client) { return new Layout.Size(100, 20); }
            @Override public void render(class_332 ctx, int mx, int my, float d) {}
        };
    }

    @Test
    void manualPositionsPinPanelsAndAreClamped() {
        set("infoHud", true);
        set("compassHud", true);
        // info is pinned at (300, 200); compass gets an off-screen entry that must be clamped.
        cfg().hudManual.put("info", new int[] {300, 200});
        cfg().hudManual.put("compass", new int[] {99999, -5});
        RecordingDrawContext r = RecordingDrawContext.frame();
        int[] info = HudStack.rects().get("info");
        assertArrayEquals(new int[] {300, 200, 1}, new int[] {info[0], info[1], info[4]});
        // Text starts 12 design units inside the pinned panel.
        assertEquals((300 + 12) * ui(), r.text("XYZ").x(), 0.01);
        int[] compass = HudStack.rects().get("compass");
        // The compass is expected 4 units from the right and top edges, its 210-wide rect held
        // fully on screen.
        assertArrayEquals(new int[] {Theme.screenW() - 210 - 4, 4}, new int[] {compass[0], compass[1]});

        // With its entry cleared, info returns to the stack at HudStack.MARGIN.
        HudStack.clearManual("info");
        RecordingDrawContext back = RecordingDrawContext.frame();
        assertEquals(HudStack.MARGIN, HudStack.rects().get("info")[0]);
        assertEquals((HudStack.MARGIN + 12) * ui(), back.text("XYZ").x(), 0.01);
    }
}
