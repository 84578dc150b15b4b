/*
 * Drives the mod's menu screens with simulated key presses, clicks and cursor moves on the test
 * client, then checks what each control writes to the live config. Tests find click targets in one
 * of two ways: by the position of a drawn label in RecordingDrawContext's latest frame, or by
 * rebuilding a screen's geometry from its private int layout methods, read through reflection.
 * They then scale design coordinates to GUI ones with Theme.ui(). setUp snapshots the config as
 * JSON plus the player's position and pitch, and turns on reduced animations. tearDown closes any
 * screen and puts both snapshots back, so tests may change state freely. The static helpers are
 * also called from another test class. The last two tests work the colour pickers and toolkit
 * widgets directly, without a screen.
 */
package com.tallavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tallavo.client.gui.AppearanceScreen;
import com.tallavo.client.gui.ColorEditorScreen;
import com.tallavo.client.gui.TetraMenuScreen;
import com.tallavo.client.hud.IslandPet;
import com.tallavo.client.module.ModuleRegistry;
import com.tallavo.client.overlay.GraffitiRenderer;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.client.render.WorldRender3D;
import com.tallavo.client.ui.Containers;
import com.tallavo.client.ui.Controls;
import com.tallavo.client.ui.Layout;
import com.tallavo.client.ui.Pickers;
import com.tallavo.config.ConfigManager;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;
import com.tallavo.util.Animation;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1921;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** M7-M12: the menu's markers, cosmetics, graffiti and settings tabs, accent, colour editor, appearance. */
class MenuScreensJobsTest {
    /**
     * Serialises TetraConfig by its fields; used for the per-test snapshot and to parse the
     * exported theme JSON.
     */
    static final Gson GSON = new Gson();
    /**
     * Accent colours in the cycling order the tests expect: a click on a marker or loadout dot
     * moves to the next entry and wraps from index 4 to 0. Indexes 2, 3 and 4 are also the values
     * expected from swatch 2 and from two of the appearance presets.
     */
    static final int[] ACCENTS = {0xFF7C8CFF, 0xFF8B5CF6, 0xFF3B82F6, 0xFF22C55E, 0xFFEF4444};

    /**
     * JSON of the whole config taken before each test, handed back to restoreConfig in tearDown.
     */
    private String savedConfig;
    /**
     * Four values in the order tearDown reads them: x, y and z for teleport, then pitch for
     * setPitch.
     */
    private double[] savedPos;

    @BeforeEach
    void setUp() {
        class_746 p = TestClient.client().field_1724;
        savedConfig = saveConfig();
        savedPos = new double[] {p.method_23317(), p.method_23318(), p.method_23321(), p.method_36455()};
        // Set after the snapshot, so tearDown's restore puts the earlier value back.
        TallaVoMod.config().reducedAnimations = true;
    }

    @AfterEach
    void tearDown() throws Exception {
        // Clears the current screen, the same call openMenu makes before pressing Right Shift.
        TestClient.client().method_1507(null);
        class_746 p = TestClient.client().field_1724;
        p.teleport(savedPos[0], savedPos[1], savedPos[2]);
        p.setPitch((float) savedPos[3]);
        restoreConfig(savedConfig);
    }

    // ---- helpers shared with MenuEditorsJobsTest ----

    static String saveConfig() {
        // Gson skips static and transient fields, which is why restoreConfig skips the same two
        // kinds.
        return GSON.toJson(TallaVoMod.config());
    }

    /** Puts every saved field back into the live config, re-syncs the theme and writes the file. */
    static void restoreConfig(String json) throws ReflectiveOperationException {
        // Copies field by field into the existing live object instead of replacing it, so every
        // holder of TallaVoMod.config() sees the restored values.
        TetraConfig live = TallaVoMod.config(), saved = GSON.fromJson(json, TetraConfig.class);
        for (Field f : TetraConfig.class.getDeclaredFields()) {
            // These fields never reached the JSON, so the deserialised copy holds no saved value
            // for them to copy.
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
            // Needed because TetraConfig fields may be private.
            f.setAccessible(true);
            f.set(live, f.get(saved));
        }
        // Theme is re-synced first so that the accent applied in the next step is the restored
        // one, not the test's last accent.
        Theme.syncFromConfig();
        Theme.applyAccentImmediately();
        // Writes the restored values to the config file as well, so the file matches the live
        // object after each test.
        ConfigManager.save(live);
    }

    /** Right Shift, as the player opens the menu. */
    static TetraMenuScreen openMenu() {
        // Starting with no screen makes the Right Shift tap open the menu instead of acting on
        // whatever screen is already open.
        TestClient.client().method_1507(null);
        TestClient.tapKey(GLFW.GLFW_KEY_RIGHT_SHIFT);
        // One tick lets the key binding fire; one frame then draws the menu, so find() and lay()
        // see the new screen.
        TestClient.ticks(1);
        TestClient.frames(1);
        // Fails unless the current screen is the menu; otherwise returns it already cast.
        return assertInstanceOf(TetraMenuScreen.class, TestClient.client().field_1755);
    }

    /** The last text drawn this frame that matches (the open screen draws after the HUD). */
    static RecordingDrawContext.Text find(Predicate<String> match, String what) {
        RecordingDrawContext.Text found = null;
        // found is overwritten on every match, so the last match drawn wins. A label that both the
        // HUD and the screen draw therefore resolves to the screen's copy.
        for (RecordingDrawContext.Text t : RecordingDrawContext.frame().texts) if (match.test(t.text())) found = t;
        // An unmatched predicate fails the test and names what was looked for.
        assertNotNull(found, "not drawn: " + what);
        return found;
    }

    static RecordingDrawContext.Text find(String text) {
        return find(text::equals, text);
    }

    /** Clicks just inside the start of a drawn label (GUI coordinates). */
    static void clickText(String text, int button) {
        RecordingDrawContext.Text t = find(text);
        // The (1, 2) offset puts the click inside the label's box rather than on its top-left
        // corner.
        TestClient.click(t.x() + 1, t.y() + 2, button);
    }

    static void clickText(String text) {
        // Button 0 is GLFW's left mouse button.
        clickText(text, 0);
    }

    /** Clicks at a point of the screens' design space (GUI / Theme.ui()). */
    static void clickDesign(double x, double y, int button) {
        // Example: design point (100, 40) at Theme.ui() 1.5 clicks GUI (150, 60).
        TestClient.click(x * Theme.ui(), y * Theme.ui(), button);
    }

    static void moveDesign(double x, double y) {
        class_310 c = TestClient.client();
        // Unlike clickDesign, this feeds the raw cursor callback, which takes window pixels, so
        // the window's scale factor is multiplied in too. Example: design x 100 at ui 1.5 and
        // scale 2 lands at pixel 300.
        double s = Theme.ui() * c.method_22683().method_4495();
        c.field_1729.onCursorPos(c.method_22683().method_4490(), x * s, y * s);
    }

    static void button(int button, boolean down) {
        class_310 c = TestClient.client();
        // Sends a single press or release, so a test can hold the button across cursor moves and
        // check state before letting go.
        c.field_1729.onMouseButton(c.method_22683().method_4490(), button, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
    }

    static void keyWithMods(int key, int mods) {
        class_310 c = TestClient.client();
        // A whole keystroke through the keyboard callback: press then release, both carrying the
        // same modifier mask and scancode 0.
        c.field_1774.onKey(c.method_22683().method_4490(), key, 0, GLFW.GLFW_PRESS, mods);
        c.field_1774.onKey(c.method_22683().method_4490(), key, 0, GLFW.GLFW_RELEASE, mods);
    }

    /** A screen's own layout value (its private no-argument int methods: winX, gridTop, px, ...). */
    static int lay(Object screen, String method) {
        // getDeclaredMethod only sees methods declared on that exact class, so the loop climbs
        // superclasses to reach a layout method defined on a base screen.
        for (Class<?> k = screen.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Method m = k.getDeclaredMethod(method);
                m.setAccessible(true);
                // The result is unboxed as an Integer; a method returning another type throws
                // ClassCastException here.
                return (int) m.invoke(screen);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                // Access or invocation failures are rethrown unchecked, so tests need not declare
                // them.
                throw new IllegalStateException(e);
            }
        }
        // No class in the chain declares the method; the exception carries the name that was asked
        // for.
        throw new IllegalArgumentException(method);
    }

    private static boolean covered(List<int[]> ranges, int x) {
        // Both ends are inclusive: a pill [10, 40] covers 10 and 40.
        for (int[] r : ranges) if (x >= r[0] && x <= r[1]) return true;
        return false;
    }

    static String clipboard() {
        // Reads the clipboard through the same handler that keyWithMods sends keys to.
        return TestClient.client().field_1774.method_1460();
    }

    // ---- jobs ----

    @Test
    void m7MarkersTabAddsCyclesColourCopiesAndDeletes() {
        TetraConfig c = TallaVoMod.config();
        // An empty list makes the added marker index 0 and lets the single delete leave none.
        c.markers = new ArrayList<>();
        // The fractional coordinates let the copy check show that copying truncates toward zero:
        // 12.7 gives 12 and -5.2 gives -5, where a floor would give -6.
        TestClient.client().field_1724.teleport(12.7, 64, -5.2);
        openMenu();
        clickText("Метки");
        clickText("+ Добавить текущую позицию");
        assertEquals(1, c.markers.size());
        TetraConfig.Marker m = c.markers.get(0);
        assertEquals(12.7, m.x, 1e-9);
        assertEquals(-5.2, m.z, 1e-9);
        assertEquals("minecraft:overworld", m.dimension);

        // The colour dot sits left of the name: each click moves to the next accent.
        RecordingDrawContext.Text name = find(m.name);
        // Aims 14 design units left of the drawn name, scaled to GUI. The first click's colour
        // only has to be some accent; the second click must give the entry after it.
        TestClient.click(name.x() - 14 * Theme.ui(), name.y() + 2, 0);
        int first = m.color;
        // Linear search for the index of the first colour; it runs off the end (i == 5) if the
        // colour is not an accent, which the next assertion rejects.
        int i = 0;
        while (i < ACCENTS.length && ACCENTS[i] != first) i++;
        assertTrue(i < ACCENTS.length, "an accent colour");
        TestClient.click(name.x() - 14 * Theme.ui(), name.y() + 2, 0);
        assertEquals(ACCENTS[(i + 1) % ACCENTS.length], m.color);

        clickText("Копировать");
        // The clipboard holds the integer coordinates separated by spaces, y included.
        assertEquals("12 64 -5", clipboard());
        clickText("Удалить");
        assertTrue(c.markers.isEmpty());
    }

    @Test
    void m8CosmeticsTabPicksItemsLoadoutsPetSpeciesAndSwitch() {
        TetraConfig c = TallaVoMod.config();
        // Chained assignment sets all five slots to "none", so each pick below is a visible
        // change.
        c.selectedHat = c.selectedMask = c.selectedWing = c.selectedBackpack = c.selectedPet = "none";
        // Cosmetics start off so the halo pick can be seen switching them on; loadout 0 is active
        // so that the dot click can be seen moving to 1.
        c.cosmeticsEnabled = false;
        c.activeLoadout = 0;
        // Loadout 2 starts at ACCENTS[3], so a single right click must move it to ACCENTS[4].
        c.cosmeticLoadouts.get(2).color = ACCENTS[3];
        TetraMenuScreen menu = openMenu();
        clickText("Косметика");
        clickText("Неоновое гало");
        assertEquals("proc:halo", c.selectedHat);
        // Choosing the halo also turns on haloEnabled and the global cosmeticsEnabled switch.
        assertTrue(c.haloEnabled && c.cosmeticsEnabled);
        clickText("Маски и очки");
        clickText("Маска Wink");
        assertEquals("wink", c.selectedMask);
        clickText("Крылья");
        clickText("Энерго-крылья");
        assertEquals("proc:wings", c.selectedWing);
        assertTrue(c.wingsEnabled);
        clickText("Рюкзаки и плащи");
        clickText("Рюкзак Nike");
        assertEquals("nike", c.selectedBackpack);
        clickText("Питомцы");
        clickText("Панда");
        assertEquals("panda", c.selectedPet);
        // Unlike the halo and wings, picking a pet species does not turn petEnabled on.
        assertFalse(c.petEnabled);

        // Loadout dots under the preview: left click activates, right click cycles the colour.
        int x = lay(menu, "contentX"), w = lay(menu, "contentW");
        // Rebuilds the preview panel: 172 wide at the content's right with a 10 gap, 32 below
        // gridTop, down to 4 above gridBottom. Example: x 100, w 600 gives px 100 + 418 + 10 =
        // 528.
        int px = x + (w - 172 - 10) + 10, py = lay(menu, "gridTop") + 32, ph = lay(menu, "gridBottom") - py - 4;
        // The dot row is 70 wide, centred in the panel and 48 above its bottom. Dots sit 26 apart
        // and +8 reaches a dot's centre, so dotX + 34 hits dot 1 and dotX + 60 hits dot 2.
        int dotX = px + (172 - 70) / 2, dotY = py + ph - 48;
        clickDesign(dotX + 26 + 8, dotY + 8, 0);
        assertEquals(1, c.activeLoadout);
        // Button 1 (right) on dot 2 cycles that loadout's colour instead of activating it.
        clickDesign(dotX + 52 + 8, dotY + 8, 1);
        assertEquals(ACCENTS[4], c.cosmeticLoadouts.get(2).color);

        int species = c.islandPetSpecies;
        clickText("Остров: " + IslandPet.currentSpecies().title);
        // The island label advances the species index by one and wraps at the number of species.
        assertEquals((species + 1) % IslandPet.Species.values().length, c.islandPetSpecies);

        // The enable switch at the row's right end, at a point no category pill covers (the pills
        // are hit-tested first).
        List<int[]> pills = new ArrayList<>();
        // Pill extents rebuilt as the menu lays them out: text width plus 18, a gap of 6, starting
        // at the content's left edge. Example: widths 60 and 50 give [x, x+60] and [x+66, x+116].
        int pill = x;
        for (String t : new String[] {"Шапки и нимбы", "Маски и очки", "Крылья", "Рюкзаки и плащи", "Питомцы", "Граффити"}) {
            int bw = RenderUtils.textWidth(t, Fonts.Size.DESC) + 18;
            pills.add(new int[] {pill, pill + bw});
            pill += bw + 6;
        }
        // Starts 28 units inside the right edge and steps right until a point lies outside every
        // pill.
        int sw = x + w - 28;
        while (sw <= x + w && covered(pills, sw)) sw++;
        // If the pills reach past the right edge, no such point exists and the test stops here
        // with that message.
        assertTrue(sw <= x + w, "the switch is fully covered by the pills");
        // The switch row sits 12 design units below gridTop.
        clickDesign(sw, lay(menu, "gridTop") + 12, 0);
        assertFalse(c.cosmeticsEnabled);
    }

    @Test
    void m9GraffitiPageStyleSizeColourKeyAndClear() throws Exception {
        TetraConfig c = TallaVoMod.config();
        // Graffiti on with the cat style, so the decal placed below is drawn with the cat texture.
        c.graffiti = true;
        c.graffitiStyle = "tetra_cat";
        c.graffitiSize = 100;
        class_310 client = TestClient.client();
        class_304 spray = GraffitiRenderer.sprayKey();
        // A decal on the floor to clear later.
        GraffitiRenderer.clearAll();
        // Pitch 90 looks straight down, so tryPlace after one tick puts the decal on the floor.
        client.field_1724.setPitch(90);
        TestClient.ticks(1);
        GraffitiRenderer.tryPlace(client);
        // The translucent quad layer for the cat texture; its drawCount is compared before and
        // after one frame.
        class_1921 cat = WorldRender3D.texturedQuadsTranslucent(GraffitiRenderer.findStyle("tetra_cat").texture());
        int drawn = cat.drawCount;
        TestClient.frames(1);
        assertEquals(drawn + 1, cat.drawCount, "the decal is drawn");
        // The finally block undoes the key rebind, rewrites the options and removes decals, even
        // when an assertion fails.
        try {
            TetraMenuScreen menu = openMenu();
            clickText("Косметика");
            clickText("Граффити");
            clickText("Череп");
            assertEquals("skull", c.graffitiStyle);

            int x = lay(menu, "contentX"), w = lay(menu, "contentW");
            int px = x + (w - 172 - 10) + 10, py = lay(menu, "gridTop") + 32, ph = lay(menu, "gridBottom") - py - 4;
            // Clicks the size track's midpoint; on a 50..180 range the middle is (50 + 180) / 2 =
            // 115.
            clickDesign(px + 10 + 76, py + ph - 80, 0);
            assertEquals(115, c.graffitiSize, "the middle of the 50..180 track");

            boolean accent = c.graffitiUseAccent;
            // Clicks whichever of the two colour labels is showing; either way the flag must flip.
            clickText(accent ? "Цвет: Акцент" : "Цвет: Белый");
            assertEquals(!accent, c.graffitiUseAccent);

            RecordingDrawContext.Text keyLabel = find(s -> s.startsWith("Клавиша: "), "spray key");
            // Clicking the key label starts a rebind; the next key tapped, G, becomes the spray
            // binding.
            TestClient.click(keyLabel.x() + 1, keyLabel.y() + 2, 0);
            TestClient.tapKey(GLFW.GLFW_KEY_G);
            assertEquals("key.keyboard.g", spray.method_1428());
            // Also checks the options file got the new binding as key_<translation
            // key>:key.keyboard.g.
            assertTrue(Files.readAllLines(client.field_1690.optionsFile).contains("key_" + spray.translationKey + ":key.keyboard.g"),
                    "saved to the options");

            clickText("Очистить");
            // find() fails the test unless the confirmation text was drawn.
            find("Граффити очищены");
            // With the menu closed, the next frame draws only the world, so an unchanged count
            // means no decal left.
            TestClient.client().method_1507(null);
            drawn = cat.drawCount;
            TestClient.frames(1);
            assertEquals(drawn, cat.drawCount, "no decal left");
        } finally {
            // Rebinds the spray key to the value method_1429 returns, then runs the two static and
            // options calls so the G binding is not kept in the options file.
            spray.method_1422(spray.method_1429());
            class_304.method_1426();
            client.field_1690.method_1640();
            GraffitiRenderer.clearAll();
        }
    }

    @Test
    void m10SettingsTabTogglesAndCopiesSupportReport() {
        TetraConfig c = TallaVoMod.config();
        // The starting values are saved so that each assertion expects the opposite after a single
        // click, whatever the config held.
        boolean safe = c.safeMode, risky = c.showRiskyModules, shot = c.screenshotMode, upd = c.updateNotifier, hide = c.hideRemoteCosmetics;
        openMenu();
        clickText("Настройки");
        clickText("Режим для серверов (Safe Mode)");
        clickText("Показывать рискованные модули");
        clickText("Скриншот-режим");
        clickText("Уведомлять об обновлениях");
        clickText("Скрыть чужую косметику");
        assertEquals(!safe, c.safeMode);
        // The safeMode toggle also reaches ModuleRegistry, not only the config field.
        assertEquals(!safe, ModuleRegistry.isSafeMode());
        assertEquals(!risky, c.showRiskyModules);
        assertEquals(!shot, c.screenshotMode);
        assertEquals(!upd, c.updateNotifier);
        assertEquals(!hide, c.hideRemoteCosmetics);

        clickText("Скопировать отчёт поддержки");
        // The report starts with a fixed header line and ends with the safeMode value after the
        // toggle above.
        assertTrue(clipboard().startsWith("TallaVo 1.1.4+1.21.11 | OS: "), clipboard());
        assertTrue(clipboard().endsWith("SafeMode: " + !safe), clipboard());
    }

    @Test
    void m11AccentSwatchesAndColorEditorSlidersHexApply() {
        TetraConfig c = TallaVoMod.config();
        TetraMenuScreen menu = openMenu();
        // The swatch row lies 8 inside the window and 22 above its bottom inset. Swatches are 19
        // apart, 10 in, and +7 reaches a centre: with winX 100, swatch 2's centre is 108 + 10 + 38
        // + 7 = 163.
        int sx = lay(menu, "winX") + 8, ay = lay(menu, "winY") + 8 + lay(menu, "winH") - 16 - 22;
        clickDesign(sx + 10 + 2 * 19 + 7, ay + 7, 0);
        assertEquals(ACCENTS[2], c.accentColor);
        // Swatch 5, past the accent swatches, opens the colour editor instead of setting a colour.
        clickDesign(sx + 10 + 5 * 19 + 7, ay + 7, 0);
        ColorEditorScreen ed = assertInstanceOf(ColorEditorScreen.class, TestClient.client().field_1755);
        // One frame is drawn before the editor's layout values are read.
        TestClient.frames(1);

        // Hue slider pulled to its left end: hue 0, saturation and brightness kept.
        int px = lay(ed, "px"), py = lay(ed, "py");
        // The hue track starts at px + 114; its row is py + 76, +12 down into it.
        clickDesign(px + 114, py + 76 + 12, 0);
        int r = (c.accentColor >> 16) & 0xFF, g = (c.accentColor >> 8) & 0xFF, b = c.accentColor & 0xFF;
        // Hue 0 is a red: r is the largest channel and g equals b.
        assertTrue(r > g && g == b, () -> Integer.toHexString(c.accentColor));
        // Brightness of the previous accent (ACCENTS[2]) is 0xF6/255; at hue 0 the red channel
        // equals brightness × 255, so 246 within 1.
        assertEquals(Math.round(Color.RGBtoHSB(0x3B, 0x82, 0xF6, null)[2] * 255), r, 1);

        // Clicks the hex field. Six backspaces then clear its six digits before a new value is
        // typed.
        clickDesign(px + 64, py + 202 + 13, 0);
        for (int i = 0; i < 6; i++) TestClient.tapKey(GLFW.GLFW_KEY_BACKSPACE);
        TestClient.type("1e90ff");
        // Apply writes the typed colour and returns to the menu.
        clickText("Применить");
        assertEquals(0xFF1E90FF, c.accentColor);
        assertInstanceOf(TetraMenuScreen.class, TestClient.client().field_1755);
    }

    @Test
    void m12AppearancePresetsSlidersSwitchesAndThemeClipboard() {
        TetraConfig c = TallaVoMod.config();
        openMenu();
        clickText("Темы");
        AppearanceScreen ap = assertInstanceOf(AppearanceScreen.class, TestClient.client().field_1755);
        // The preset sets the accent and a glass alpha of 0.88 in one click.
        clickText("Лес");
        assertEquals(0xFF22C55E, c.accentColor);
        assertEquals(0.88f, c.glassAlpha, 1e-6);

        // Slider tracks start 176 in from the panel's left and are w − 176 − 54 wide; rows begin
        // at y + 120, 32 apart, with +9 reaching the track middle.
        int x = lay(ap, "x"), y = lay(ap, "y"), tw = lay(ap, "w") - 176 - 54;
        // A click a quarter along the blur track gives 0.5.
        clickDesign(x + 176 + tw * 0.25, y + 120 + 9, 0);
        assertEquals(0.5f, c.blurStrength, 1e-3);
        // The second row, halfway along, gives a radius scale of 1.0.
        clickDesign(x + 176 + tw * 0.5, y + 120 + 32 + 9, 0);
        assertEquals(1.0f, c.radiusScale, 1e-3);
        boolean scan = c.menuScanlines;
        clickText("Скан-линии");
        assertEquals(!scan, c.menuScanlines);

        clickText("Экспорт темы");
        // The export is JSON whose "accent" member holds the ARGB as a signed int, the same bits
        // as 0xFF22C55E.
        JsonObject theme = GSON.fromJson(clipboard(), JsonObject.class);
        assertEquals(0xFF22C55E, theme.get("accent").getAsInt());
        // Another preset changes the accent first, so that the import has something to undo.
        clickText("Рубин");
        assertEquals(0xFFEF4444, c.accentColor);
        clickText("Импорт из буфера");
        assertEquals(0xFF22C55E, c.accentColor);
        // The import restores the blur value too, not only the accent.
        assertEquals(0.5f, c.blurStrength, 1e-3);

        // The UI scale is written only when the slider is let go.
        float before = c.userUiScale;
        // Fourth row (3 × 32 = 96 below the first), three quarters along; the press and release
        // are sent separately so the value can be checked while the button is held.
        moveDesign(x + 176 + tw * 0.75, y + 120 + 96 + 9);
        button(0, true);
        assertEquals(before, c.userUiScale);
        button(0, false);
        // After release, three quarters along gives 1.15.
        assertEquals(1.15f, c.userUiScale, 1e-3);
    }

    // ---- rules ----

    /** Colour pickers turn RGB into HSV and back: a slider set to the value it shows keeps the colour. */
    @Test
    void colourPickersKeepTheColourThroughHsv() {
        // Slider pitch is a DESC line plus 16. A track sits a DESC line plus 10 below a slider's
        // top, and sliders begin 18 below the picker's top, so slider n's track is at 18 +
        // n·sliderH + trackOffset.
        float sliderH = Fonts.lineHeight(Fonts.Size.DESC) + 16f;
        float trackOffset = Fonts.lineHeight(Fonts.Size.DESC) + 8f + 2f;
        // Includes grey, black and cyan: grey and black have no defined hue, and black has no
        // saturation either, so a round trip through HSV must not lose them.
        int[] colours = {0xFF7C5CFF, 0xFFFF8000, 0xFF22C55E, 0xFF3B82F6, 0xFFEC4899, 0xFFEAB308, 0xFF808080, 0xFF000000, 0xFF00FFFF};
        for (int argb : colours) {
            int[] out = {0};
            // The setter stores what the picker writes; out[0] stays 0 until a click or keystroke
            // writes.
            Pickers.ColorPicker picker = new Pickers.ColorPicker(() -> argb, v -> out[0] = v);
            Layout.Size s = picker.measure(400);
            picker.arrange(0, 0, s.width(), s.height());
            // HSV value is the largest channel, e.g. 0xFF8000 gives 255. The test maps 0..255
            // across x 0..220, so that click lands at x 220.
            int v = Math.max((argb >> 16) & 0xFF, Math.max((argb >> 8) & 0xFF, argb & 0xFF));
            // Value slider (third) at the value it shows.
            assertTrue(picker.mouseClicked(220f * v / 255f, 18 + 2 * sliderH + trackOffset, 0));
            // Compared as hex strings so a failure prints both colours readably.
            assertEquals(Integer.toHexString(argb), Integer.toHexString(out[0]));
        }
        // Hue 360 (the hue slider's right end) is the same red as 0.
        int[] out = {0};
        Pickers.ColorPicker red = new Pickers.ColorPicker(() -> 0xFFFF0000, v -> out[0] = v);
        Layout.Size s = red.measure(400);
        red.arrange(0, 0, s.width(), s.height());
        // x 220 on the first track is the hue slider's right end.
        red.mouseClicked(220f, 18 + trackOffset, 0);
        assertEquals(0xFFFF0000, out[0]);

        // The accent editor (java.awt HSB): saturation set to its own value keeps the accent.
        TetraConfig c = TallaVoMod.config();
        // Opens the accent editor directly; it writes to c.accentColor.
        TestClient.client().method_1507(new ColorEditorScreen());
        ColorEditorScreen ed = (ColorEditorScreen) TestClient.client().field_1755;
        for (int argb : colours) {
            c.accentColor = argb;
            // Saturation from java.awt HSB; for example 0x808080 and 0x000000 give 0, so the click
            // lands at the track's start.
            float sat = Color.RGBtoHSB((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, null)[1];
            // The saturation track runs from px + 114 across panelW − 126; its row is 38 below the
            // hue row.
            clickDesign(lay(ed, "px") + 114 + sat * (lay(ed, "panelW") - 126), lay(ed, "py") + 76 + 38 + 12, 0);
            assertEquals(Integer.toHexString(argb), Integer.toHexString(c.accentColor));
        }
    }

    /**
     * The UI toolkit: a focused text field takes typed characters up to its length, the colour
     * picker takes a typed hex and shows slider colours in it, a stretched row fills the line
     * height only, a label truncates to the narrower column it sits in, and an animation advances
     * on frames under a millisecond.
     */
    @Test
    void toolkitTakesTypingAndKeepsItsBoxes() {
        // The field starts with "ab" and holds at most 4 characters.
        Controls.TextField field = new Controls.TextField("ab", 4);
        field.arrange(0, 0, 80, 20);
        // Typing is refused until a click focuses the field.
        assertFalse(field.charTyped('c'), "not focused");
        field.mouseClicked(5, 5, 0);
        // charTyped returns true for all four, yet only c and d fit: past the limit, characters
        // are accepted by the call but not stored.
        for (char ch : "cdef".toCharArray()) assertTrue(field.charTyped(ch));
        assertEquals("abcd", field.value());

        int[] out = {0};
        Pickers.ColorPicker picker = new Pickers.ColorPicker(() -> 0xFF7C5CFF, v -> out[0] = v);
        Layout.Size s = picker.measure(400);
        picker.arrange(0, 0, s.width(), s.height());
        // valueTrack is the third slider's track row (index 2), as in the HSV test above.
        float sliderH = Fonts.lineHeight(Fonts.Size.DESC) + 16f, valueTrack = 18 + 2 * sliderH + Fonts.lineHeight(Fonts.Size.DESC) + 10f;
        // The hex field sits below the three sliders, 4 into its row.
        assertTrue(picker.mouseClicked(10, 18 + 3 * sliderH + 4, 0), "hex field focused");
        // Six backspaces clear the six hex digits.
        for (int i = 0; i < 6; i++) picker.keyPressed(GLFW.GLFW_KEY_BACKSPACE);
        for (char ch : "22c55e".toCharArray()) picker.charTyped(ch);
        // Once the sixth digit is typed, the picker has written the full colour.
        assertEquals(0xFF22C55E, out[0]);
        // 0xC5 is the value of 0x22C55E (its largest channel), so the colour stays only if the
        // sliders took the typed hue and saturation.
        picker.mouseClicked(220f * 0xC5 / 255f, valueTrack, 0);
        assertEquals(0xFF22C55E, out[0], "the sliders took the typed colour");
        // Value 0 makes black, which the hex field must then show as 000000.
        picker.mouseClicked(0, valueTrack, 0);
        RecordingDrawContext r = new RecordingDrawContext(TestClient.client(), 800, 600);
        picker.render(r, 0);
        assertNotNull(r.text("000000"), () -> "hex field shows the slider colour: " + r.strings());

        Containers.Row row = new Containers.Row();
        // With STRETCH each child takes the row's line height; the gap is 8.
        row.gap(8).align(Layout.Align.STRETCH);
        Controls.Chip chip = new Controls.Chip("Чип", 0xFF22C55E);
        Controls.Button button = new Controls.Button("Кнопка", () -> {});
        row.add(chip).add(button);
        row.arrange(0, 0, 400, row.measure(400).height());
        // The chip keeps its measured width and takes the button's height.
        assertEquals(chip.measure(400).width(), chip.width, "keeps its width");
        assertEquals(button.height, chip.height, "stretched to the line height");

        String text = "Очень длинная подпись, которая не помещается в узкую колонку";
        Containers.Column col = new Containers.Column();
        // maxWidth 300 is wider than the 60-wide column, so the column's width decides the
        // truncation.
        col.add(new Containers.Label(text).maxWidth(300));
        col.arrange(0, 0, 60, col.measure(60).height());
        RecordingDrawContext r2 = new RecordingDrawContext(TestClient.client(), 800, 600);
        col.render(r2, 0);
        assertEquals(Fonts.truncate(text, 60, Fonts.Size.DESC), r2.texts.get(0).text());

        Animation a = new Animation(0f);
        // Target 1 over a duration of 10, after a delay of 2.
        a.set(1f, 10);
        a.delay(2);
        // Thirty steps of 0.5 add up to 15, past the 12 the delay and duration need.
        for (int i = 0; i < 30; i++) a.update(0.5f);
        assertTrue(a.isFinished());
        assertEquals(1f, a.value());
    }
}
