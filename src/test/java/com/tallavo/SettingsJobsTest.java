/*
 * Exercises the settings layer inside a running test client: ConfigManager loading, recovery from
 * a broken file through the .bak backup, migration of old files, debounced and immediate saves,
 * profile handling through ProfileScreen, accent easing and the UI scale from Theme, and Lang
 * lookups. Every test shares the live TetraConfig from TallaVoMod.config() and the files in the
 * Fabric config directory, so each one records what it changes and puts it back in a finally
 * block, often through restoreLive. Screens are driven by drawing a frame with
 * RecordingDrawContext.frame(), finding a recorded text by its string and clicking just inside it
 * with TestClient.click. ConfigManager.flush() is called before the files are read or replaced, so
 * a queued save is already written by then.
 */
package com.tallavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.tallavo.client.gui.ProfileScreen;
import com.tallavo.client.gui.TetraMenuScreen;
import com.tallavo.client.hud.HudManager;
import com.tallavo.client.render.Lang;
import com.tallavo.config.ConfigManager;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** S2-S6: config load and save, profiles, theme, localisation. */
class SettingsJobsTest {
    /**
     * A plain Gson writes the test's own files and parses what ConfigManager wrote into
     * TetraConfig, so the assertions compare fields rather than raw JSON text.
     */
    private static final Gson GSON = new Gson();

    /**
     * Calls TestClient.client() before asking FabricLoader for the config directory, so any test
     * may call dir() first.
     */
    private static Path dir() {
        TestClient.client();
        return FabricLoader.getInstance().getConfigDir();
    }

    /**
     * Gathers the files matching the glob tallavo.json.broken-* in the config directory; an empty
     * list when there are none, and try-with-resources closes the directory stream.
     */
    private static List<Path> brokenCopies() throws IOException {
        List<Path> out = new ArrayList<>();
        try (DirectoryStream<Path> s = Files.newDirectoryStream(dir(), "tallavo.json.broken-*")) {
            s.forEach(out::add);
        }
        return out;
    }

    /**
     * Flushes first, then parses tallavo.json directly instead of going through
     * ConfigManager.load, so migration or fallback can't hide what was actually written.
     */
    private static TetraConfig onDisk() throws IOException {
        ConfigManager.flush();
        return GSON.fromJson(Files.readString(dir().resolve("tallavo.json")), TetraConfig.class);
    }

    /** Writes the live config back and makes a fresh load of it the live config again. */
    private static void restoreLive(TetraConfig live) {
        // Save and flush put live on disk; load then reads it back through the full load path and
        // useConfig installs the result; the second flush leaves no write from that load pending
        // for the next test.
        ConfigManager.save(live);
        ConfigManager.flush();
        TallaVoMod.useConfig(ConfigManager.load());
        ConfigManager.flush();
    }

    /**
     * Fails with the list of drawn strings when the label is missing; otherwise it clicks with
     * button 0 at 2 px right of and below the text's recorded, pose-transformed origin.
     */
    private static void clickText(RecordingDrawContext r, String s) {
        RecordingDrawContext.Text t = r.text(s);
        assertNotNull(t, () -> "not drawn: " + s + " in " + r.strings());
        TestClient.click(t.x() + 2, t.y() + 2, 0);
    }

    /** The text {@code label} drawn on the same profile row as the row named {@code row}. */
    private static RecordingDrawContext.Text inRow(RecordingDrawContext r, String label, String row) {
        // Returns null when label is never drawn; the row name itself must be drawn or the
        // assertion fails.
        RecordingDrawContext.Text name = r.text(row);
        assertNotNull(name, () -> "row not drawn: " + row);
        RecordingDrawContext.Text best = null;
        // Keeps the label closest in y to the row name: with the name at y 100 and the label at y
        // 60 and y 102, the one at 102 wins (distance 2 against 40).
        for (RecordingDrawContext.Text t : r.texts)
            if (t.text().equals(label) && (best == null || Math.abs(t.y() - name.y()) < Math.abs(best.y() - name.y()))) best = t;
        return best;
    }

    @Test
    void brokenConfigIsKeptAsideAndTheBackupRestoredWithANotice() throws Exception {
        TetraConfig live = TallaVoMod.config();
        // Remembers the two flags this test turns on so the finally block can put them back.
        boolean media = live.mediaHud, notes = live.toggleNotifications;
        ConfigManager.flush();
        try {
            // Broken copies left by earlier runs are removed, so the count of exactly one below
            // belongs to this load.
            for (Path p : brokenCopies()) Files.delete(p);
            TetraConfig good = new TetraConfig();
            good.fogStartPct = 42;
            // The backup holds fogStartPct 42 and the main file is cut-off JSON holding 7, so
            // reading 42 shows the backup was used and the main file was not.
            Files.writeString(dir().resolve("tallavo.json.bak"), GSON.toJson(good));
            Files.writeString(dir().resolve("tallavo.json"), "{\"version\": 9, \"fogStartPct\": 7, broken");

            assertEquals(42, ConfigManager.load().fogStartPct);
            List<Path> broken = brokenCopies();
            assertEquals(1, broken.size());
            // The copy set aside keeps the bad text, including the trailing word broken.
            assertTrue(Files.readString(broken.get(0)).contains("broken"));
            assertEquals(42, onDisk().fogStartPct, "the main file is valid again");

            // The notice is looked for with both flags on: one plain frame runs, then a recorded
            // frame must contain "Конфиг восстановлен".
            live.mediaHud = true;
            live.toggleNotifications = true;
            TestClient.frames(1);
            RecordingDrawContext r = RecordingDrawContext.frame();
            assertNotNull(r.textContaining("Конфиг восстановлен"), () -> r.strings().toString());
        } finally {
            live.mediaHud = media;
            live.toggleNotifications = notes;
            restoreLive(live);
        }
    }

    @Test
    void loadMigratesOldFilesAndFallsBackToDefaultsWrittenToDisk() throws Exception {
        TetraConfig live = TallaVoMod.config();
        ConfigManager.flush();
        try {
            // A version 1 file: old marker colour, no dimension, empty favourites, odd scale.
            TetraConfig old = new TetraConfig();
            // A version 1 file whose profiles are null, favourites empty, scale 1.5, screenshot
            // mode on, one marker with colour 0xFFA855F7 and an empty dimension, and a blank hit
            // colour preset.
            old.version = 1;
            old.favorites = new ArrayList<>();
            old.profiles = null;
            old.userUiScale = 1.5f;
            old.screenshotMode = true;
            TetraConfig.Marker m = new TetraConfig.Marker();
            m.color = 0xFFA855F7;
            m.dimension = "";
            old.markers.add(m);
            old.hitColorPreset = " ";
            Files.writeString(dir().resolve("tallavo.json"), GSON.toJson(old));
            TetraConfig cfg = ConfigManager.load();
            // After load the version is current, the marker colour becomes 0xFF8B5CF6, the empty
            // dimension becomes minecraft:overworld, favourites fall back to the defaults, the
            // scale to 1.0, screenshot mode turns off, the preset becomes "ACCENT" and the null
            // profiles become the four presets in order.
            assertEquals(ConfigManager.CURRENT_VERSION, cfg.version);
            assertEquals(0xFF8B5CF6, cfg.markers.get(0).color);
            assertEquals("minecraft:overworld", cfg.markers.get(0).dimension);
            assertEquals(new TetraConfig().favorites, cfg.favorites);
            assertEquals(1.0f, cfg.userUiScale);
            assertFalse(cfg.screenshotMode);
            assertEquals("ACCENT", cfg.hitColorPreset);
            assertEquals(List.of("PvP", "Стрим", "Скрин", "Минимум"), cfg.profiles.stream().map(p -> p.name).toList());

            // An empty file with no backup: defaults, no broken copy kept.
            for (Path p : brokenCopies()) Files.delete(p);
            // Flushes so no pending write lands after the backup is deleted and the main file
            // replaced.
            ConfigManager.flush();
            Files.deleteIfExists(dir().resolve("tallavo.json.bak"));
            // A whitespace-only file with no backup gives the defaults with four profiles, keeps
            // no broken copy, and leaves a main file at the current version.
            Files.writeString(dir().resolve("tallavo.json"), "  ");
            assertEquals(4, ConfigManager.load().profiles.size());
            assertTrue(brokenCopies().isEmpty());
            assertEquals(ConfigManager.CURRENT_VERSION, onDisk().version);

            // No file at all: defaults written to disk.
            Files.delete(dir().resolve("tallavo.json"));
            Files.deleteIfExists(dir().resolve("tallavo.json.bak"));
            ConfigManager.load();
            TetraConfig written = onDisk();
            assertEquals(ConfigManager.CURRENT_VERSION, written.version);
            assertEquals(4, written.profiles.size());
        } finally {
            restoreLive(live);
        }
    }

    @Test
    void debouncedSaveWritesAfterHalfASecondAndSaveKeepsABackup() throws Exception {
        TetraConfig c = TallaVoMod.config();
        int before = c.fogEndPct;
        Path main = dir().resolve("tallavo.json");
        TestClient.frames(2); // the first frames load classes and can take longer than the window
        // Save and flush make the main file match c, and its text becomes the baseline that the
        // debounced save must later move into the backup.
        ConfigManager.save(c);
        ConfigManager.flush();
        String old = Files.readString(main);
        try {
            // Picks 77 or 78 so the value changes whatever it was before.
            c.fogEndPct = before == 77 ? 78 : 77;
            ConfigManager.saveDebounced(c);
            TestClient.frames(1);
            Thread.sleep(150);
            // About 150 ms after saveDebounced the main file must still hold the old text.
            assertEquals(old, Files.readString(main), "nothing written before 500 ms");
            // About 600 ms have now passed; a frame runs, then the file is polled every 10 ms for
            // up to 3 s rather than trusting one fixed wait.
            Thread.sleep(450);
            TestClient.frames(1);
            long end = System.currentTimeMillis() + 3000;
            while (GSON.fromJson(Files.readString(main), TetraConfig.class).fogEndPct != c.fogEndPct
                    && System.currentTimeMillis() < end) Thread.sleep(10);
            assertEquals(c.fogEndPct, GSON.fromJson(Files.readString(main), TetraConfig.class).fogEndPct);
            // The backup holds exactly the text the main file had before, and no tallavo.json.tmp
            // is left behind.
            assertEquals(old, Files.readString(dir().resolve("tallavo.json.bak")));
            assertFalse(Files.exists(dir().resolve("tallavo.json.tmp")));
        } finally {
            c.fogEndPct = before;
            ConfigManager.save(c);
            ConfigManager.flush();
        }
    }

    @Test
    void profileScreenCreatesSwitchesExportsImportsDuplicatesAndDeletes() {
        class_310 client = TestClient.client();
        boolean trails = TallaVoMod.config().trails;
        removeAddedProfiles(); // the four presets, then room for the rows added here
        client.method_1507(new ProfileScreen());
        try {
            RecordingDrawContext r = RecordingDrawContext.frame();
            for (String preset : List.of("PvP", "Стрим", "Скрин", "Минимум")) assertNotNull(r.text(preset), preset);

            // A profile is created by clicking the create card, typing its name and pressing
            // Enter.
            clickText(r, "+ Создать профиль");
            TestClient.type("Тест");
            TestClient.tapKey(GLFW.GLFW_KEY_ENTER);
            assertTrue(names().contains("Тест"));

            // trails is flipped after Тест was created, so opening Тест must bring back the
            // earlier value.
            TallaVoMod.config().trails = !trails;
            r = RecordingDrawContext.frame();
            RecordingDrawContext.Text open = inRow(r, "Открыть", "Тест");
            TestClient.click(open.x() + 2, open.y() + 2, 0);
            assertEquals(trails, TallaVoMod.config().trails, "switching restored the profile's settings");
            assertNotNull(RecordingDrawContext.frame().text("Активный: Тест"));

            r = RecordingDrawContext.frame();
            // The "↑" in the Тест row must produce exactly what
            // ConfigManager.exportProfile("Тест") returns, read through
            // client.field_1774.method_1460(), and it must contain the trails field.
            RecordingDrawContext.Text export = inRow(r, "↑", "Тест");
            TestClient.click(export.x() + 2, export.y() + 2, 0);
            String clip = client.field_1774.method_1460();
            assertEquals(ConfigManager.exportProfile("Тест"), clip);
            assertTrue(clip.contains("\"trails\""));

            // Importing that text adds a profile named "Импорт 6" rather than a second Тест.
            clickText(RecordingDrawContext.frame(), "Вставить из буфера");
            assertTrue(names().contains("Импорт 6"), names()::toString);

            r = RecordingDrawContext.frame();
            // Deleting the active profile Тест leaves the active profile name empty.
            RecordingDrawContext.Text del = inRow(r, "×", "Тест");
            TestClient.click(del.x() + 2, del.y() + 2, 0);
            assertFalse(names().contains("Тест"));
            assertEquals("", ConfigManager.activeProfile());

            r = RecordingDrawContext.frame();
            // "Копия" in the PvP row adds a profile named "PvP копия".
            RecordingDrawContext.Text copy = inRow(r, "Копия", "PvP");
            TestClient.click(copy.x() + 2, copy.y() + 2, 0);
            assertTrue(names().contains("PvP копия"));
        } finally {
            // Closes the screen, drops every profile beyond the four presets, and saves the
            // restored trails value.
            client.method_1507(null);
            removeAddedProfiles();
            TallaVoMod.config().trails = trails;
            ConfigManager.save(TallaVoMod.config());
            ConfigManager.flush();
        }
    }

    /** Issue 14.1: opening a preset applies what it holds (Скрин turns screenshot mode on). */
    @Test
    void openingTheScreenshotPresetTurnsScreenshotModeOn() {
        class_310 client = TestClient.client();
        TetraConfig live = TallaVoMod.config();
        client.method_1507(new ProfileScreen());
        try {
            RecordingDrawContext.Text open = inRow(RecordingDrawContext.frame(), "Открыть", "Скрин");
            TestClient.click(open.x() + 2, open.y() + 2, 0);
            assertEquals("Скрин", ConfigManager.activeProfile());
            assertTrue(TallaVoMod.config().screenshotMode);
        } finally {
            client.method_1507(null);
            // The active profile is cleared before restoreLive, so the reloaded config no longer
            // has Скрин active; HudManager.load() runs after that.
            live.activeProfile = "";
            restoreLive(live);
            HudManager.load();
        }
    }

    /** On a short window the last row stops above the create card, so a click on the card's top starts naming. */
    @Test
    void profileRowsStopAboveTheCreateCard() {
        class_310 client = TestClient.client();
        TetraConfig live = TallaVoMod.config();
        float user = live.userUiScale;
        removeAddedProfiles();
        // Four presets plus Тест make five rows.
        ConfigManager.createProfile("Тест"); // the fifth row
        live.userUiScale = 1.3f; // 240 GUI px high: panel height 322, the fifth row at 224..258
        client.method_1507(new ProfileScreen());
        try {
            TestClient.frames(1);
            float ui = Theme.ui();
            // The test's own panel geometry: width up to 380 and height up to 340, each at least
            // 24 px under the scaled screen size, centred; with uiW 480, w = min(380, 456) = 380
            // and x = (480 - 380) / 2 = 50.
            int uiW = Math.round(client.method_22683().method_4486() / ui), uiH = Math.round(client.method_22683().method_4502() / ui);
            int w = Math.min(380, uiW - 24), h = Math.min(340, uiH - 24), x = (uiW - w) / 2, y = (uiH - h) / 2;
            // Clicks 20 px in from the panel's left and 72 px above its bottom, multiplied by ui
            // to get screen coordinates; that point must start naming a new profile rather than
            // open the fifth row.
            TestClient.click((x + 20) * ui, (y + h - 72) * ui, 0);
            assertNotEquals("Тест", ConfigManager.activeProfile());
            assertNotNull(RecordingDrawContext.frame().text("Имя профиля…"));
        } finally {
            client.method_1507(null);
            removeAddedProfiles();
            live.userUiScale = user;
            live.activeProfile = "";
            restoreLive(live);
            HudManager.load();
        }
    }

    /**
     * Deletes every profile whose name is not one of the four presets.
     */
    private static void removeAddedProfiles() {
        for (String n : new ArrayList<>(names()))
            if (!List.of("PvP", "Стрим", "Скрин", "Минимум").contains(n)) ConfigManager.deleteProfile(n);
    }

    private static List<String> names() {
        return ConfigManager.config().profiles.stream().map(p -> p.name).toList();
    }

    @Test
    void importOfBadClipboardTextAddsNoProfile() {
        class_310 client = TestClient.client();
        // The current text of client.field_1774 is saved so the finally block can put it back.
        String clip = client.field_1774.method_1460();
        client.method_1507(new ProfileScreen());
        try {
            int count = names().size();
            // Each case goes through field_1774 and the import button: empty, blank, cut-off JSON,
            // an array, null, a bare number, a version of the wrong type, and a null marker; none
            // may change the profile count.
            for (String bad : List.of("", "   ", "{broken", "[1,2]", "null", "42", "{\"version\":\"x\"}", "{\"version\":1,\"markers\":[null]}")) {
                client.field_1774.method_1455(bad);
                clickText(RecordingDrawContext.frame(), "Вставить из буфера");
                assertEquals(count, names().size(), () -> "imported: " + bad);
            }
            // After all the bad imports client.field_1755 must still be a ProfileScreen.
            assertTrue(client.field_1755 instanceof ProfileScreen);
        } finally {
            client.method_1507(null);
            client.field_1774.method_1455(clip);
            removeAddedProfiles();
        }
    }

    @Test
    void accentEasesOverHudFramesAndUiScaleFollowsHeightAndUserScale() throws Exception {
        TetraConfig c = TallaVoMod.config();
        int accent = c.accentColor;
        float user = c.userUiScale;
        class_1041 window = TestClient.client().method_22683();
        try {
            TestClient.frames(1);
            // Settles the accent first so from is a resting value, then picks a target that
            // differs from it.
            Theme.applyAccentImmediately();
            int from = Theme.accent(), to = from == 0xFF22C55E ? 0xFFEF4444 : 0xFF22C55E;
            c.accentColor = to;
            Theme.syncFromConfig();
            long start = System.nanoTime();
            TestClient.frames(1);
            Thread.sleep(40);
            TestClient.frames(1);
            // About 40 ms after syncFromConfig the accent has left from but not yet reached to; it
            // must then arrive within 2 s of frames.
            assertNotEquals(from, Theme.accent());
            assertNotEquals(to, Theme.accent(), "still easing after 40 ms");
            while (Theme.accent() != to && System.nanoTime() - start < 2_000_000_000L) {
                Thread.sleep(15);
                TestClient.frames(1);
            }
            assertEquals(to, Theme.accent());

            int h = window.method_4502();
            // Heights under 450 scale down linearly, so h 360 gives 0.8, and from 450 up the base
            // is 1; Theme.ui() is then base times the user scale.
            float base = h < 450 ? h / 450f : 1f;
            c.userUiScale = 1.0f;
            assertEquals(base, Theme.ui(), 1e-4f);
            c.userUiScale = 1.2f;
            assertEquals(base * 1.2f, Theme.ui(), 1e-4f);
            // A user scale of 3 is held to 1.3.
            c.userUiScale = 3f;
            assertEquals(base * 1.3f, Theme.ui(), 1e-4f);
            // With guiScale set to 1 and the scale recomputed, the scaled height is checked to be
            // at least 450, so the base is 1 and Theme.ui() equals the user scale alone.
            window.guiScale = 1;
            window.updateScale();
            assertTrue(window.method_4502() >= 450);
            assertEquals(1.3f, Theme.ui(), 1e-4f);
            c.userUiScale = 1.0f;
            assertEquals(1.0f, Theme.ui(), 1e-4f);
        } finally {
            window.guiScale = 0;
            window.updateScale();
            c.userUiScale = user;
            c.accentColor = accent;
            Theme.syncFromConfig();
            Theme.applyAccentImmediately();
        }
    }

    @Test
    void langReadsTheLanguageFileAndElseShowsTheCodesText() {
        class_310 client = TestClient.client();
        // src/test/resources/assets/tallavo/lang/ru_ru.json, read through the resource manager at start.
        assertEquals("Проба перевода", Lang.t("tallavo.test.probe"));
        assertEquals("Проба модуля", Lang.module("probeModule.name", "Запасное"));
        assertEquals("Запасное", Lang.module("unknownModule.name", "Запасное"));
        client.method_1507(new TetraMenuScreen());
        try {
            RecordingDrawContext r = RecordingDrawContext.frame();
            // The menu is drawn once, and its "Визуал" tab and "Поиск" field must appear in the
            // recorded texts.
            assertNotNull(r.text("Визуал"), "menu tab falls back to the code's text");
            assertNotNull(r.text("Поиск"));
        } finally {
            client.method_1507(null);
        }
    }
}
