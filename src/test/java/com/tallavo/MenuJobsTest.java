/*
 * Exercises TetraMenuScreen with real key taps and with clicks placed on text positions that
 * RecordingDrawContext records from a rendered frame. Each test begins with the menu opened by
 * Right Shift, after the config is snapshotted as JSON and favorites is copied. Afterwards restore
 * copies back only its listed fields and favorites, resets the blockOutline and fog binds, and
 * saves and flushes the config. The find, must, exact and bindLabel helpers locate card names,
 * detail-panel rows and bind labels in one frame's texts, so a test records a fresh frame after
 * each click that changes the layout. Binds are checked both in memory and in the options file.
 */
package com.tallavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.tallavo.client.gui.TetraMenuScreen;
import com.tallavo.client.input.BindManager;
import com.tallavo.config.ConfigManager;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_408;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** M1-M6: the main menu opened with Right Shift, driven by keys and clicks where it draws. */
class MenuJobsTest {
    private class_310 client;
    private String saved;
    private List<String> favorites;

    @BeforeEach
    void openMenu() {
        client = TestClient.client();
        TetraConfig c = TallaVoMod.config();
        // The JSON snapshot keeps old values even though tests change c in place. favorites is
        // copied into a new list because tests call remove on the live list.
        saved = new Gson().toJson(c);
        favorites = new ArrayList<>(c.favorites);
        c.reducedAnimations = true; // the detail panel snaps into place
        c.toggleNotifications = true;
        client.method_1507(null);
        TestClient.frames(1);
        // One frame before the tap and two after let the menu draw before a test records texts.
        TestClient.tapKey(GLFW.GLFW_KEY_RIGHT_SHIFT);
        TestClient.ticks(1);
        TestClient.frames(2);
    }

    @AfterEach
    void restore() {
        client.method_1507(null);
        // Only the fields listed here go back to the snapshot; any other field a test changes
        // keeps its new value.
        TetraConfig c = TallaVoMod.config(), old = new Gson().fromJson(saved, TetraConfig.class);
        c.reducedAnimations = old.reducedAnimations;
        c.toggleNotifications = old.toggleNotifications;
        c.blockOutline = old.blockOutline;
        c.outlineWidth = old.outlineWidth;
        c.blockOutlineFill = old.blockOutlineFill;
        c.blockOutlineFillAlpha = old.blockOutlineFillAlpha;
        c.targetRingStyle = old.targetRingStyle;
        c.targetRing = old.targetRing;
        c.autoSprint = old.autoSprint;
        c.noAutoJump = old.noAutoJump;
        c.favorites = favorites;
        c.recentModules = old.recentModules;
        // These are the two binds the tests here change. method_1426 follows bind changes, as it
        // does in the conflict test.
        for (String id : List.of("blockOutline", "fog")) BindManager.get(id).method_1422(class_3675.field_16237);
        class_304.method_1426();
        // Saving and then flushing leaves the file on disk matching the restored config before the
        // next test.
        ConfigManager.save(c);
        ConfigManager.flush();
    }

    private static RecordingDrawContext frame() {
        return RecordingDrawContext.frame();
    }

    /**
     * The leftmost drawn text starting with the prefix: a card's name rather than the detail
     * panel's title; toasts ("name: ВКЛ") are skipped.
     */
    private static RecordingDrawContext.Text find(RecordingDrawContext r, String prefix) {
        RecordingDrawContext.Text best = null;
        for (RecordingDrawContext.Text t : r.texts)
            if (t.text().startsWith(prefix) && !t.text().contains(": ") && (best == null || t.x() < best.x())) best = t;
        return best;
    }

    private static RecordingDrawContext.Text exact(RecordingDrawContext r, String text) {
        RecordingDrawContext.Text t = r.text(text);
        assertNotNull(t, () -> "not drawn: " + text + " in " + r.strings());
        return t;
    }

    private static RecordingDrawContext.Text must(RecordingDrawContext r, String prefix) {
        RecordingDrawContext.Text t = find(r, prefix);
        assertNotNull(t, () -> "not drawn: " + prefix + " in " + r.strings());
        return t;
    }

    private static void click(RecordingDrawContext.Text t, int button) {
        // The click goes 2 px inside the text's top-left corner, in the same units the recorded
        // positions use.
        TestClient.click(t.x() + 2, t.y() + 2, button);
    }

    /** The card's bind label: the nearest text drawn right of its name, a little lower. */
    private static RecordingDrawContext.Text bindLabel(RecordingDrawContext r, RecordingDrawContext.Text card) {
        RecordingDrawContext.Text best = null;
        for (RecordingDrawContext.Text t : r.texts)
            if (t.x() > card.x() + 40 && t.y() > card.y() && t.y() - card.y() < 8
                    && (best == null || t.x() < best.x())) best = t;
        assertNotNull(best, "bind label");
        return best;
    }

    private static TetraConfig onDisk() throws Exception {
        // This reads tallavo.json from the config directory, so it sees only what has been
        // flushed.
        return new Gson().fromJson(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("tallavo.json")), TetraConfig.class);
    }

    @Test
    void rightShiftOpensAndClosesTheMenuAndEscapeCloses() {
        assertTrue(client.field_1755 instanceof TetraMenuScreen);
        TestClient.tapKey(GLFW.GLFW_KEY_RIGHT_SHIFT);
        TestClient.ticks(1);
        assertNull(client.field_1755);
        TestClient.tapKey(GLFW.GLFW_KEY_RIGHT_SHIFT);
        TestClient.ticks(1);
        assertTrue(client.field_1755 instanceof TetraMenuScreen);
        TestClient.tapKey(GLFW.GLFW_KEY_ESCAPE);
        // Escape closes the menu without a tick, unlike Right Shift, which needs one.
        assertNull(client.field_1755);

        class_408 chat = new class_408("");
        client.method_1507(chat);
        TestClient.tapKey(GLFW.GLFW_KEY_RIGHT_SHIFT);
        TestClient.ticks(1);
        assertEquals(chat, client.field_1755, "another open screen is not replaced");
    }

    @Test
    void tabsSearchActiveFilterAndCommandPalette() {
        TetraConfig c = TallaVoMod.config();
        // autoSprint off and noAutoJump on give the Active filter one card to show and one to
        // hide.
        c.autoSprint = false;
        c.noAutoJump = true;
        RecordingDrawContext r = frame();
        assertNotNull(find(r, "Обводка бл"));
        click(must(r, "Утилиты"), 0);
        r = frame();
        assertNotNull(find(r, "Авто-спринт"));
        assertNull(find(r, "Обводка бл"), "the Визуал cards left with the tab");

        click(must(r, "Активн."), 0);
        r = frame();
        assertNotNull(find(r, "Без автопрыжка"));
        assertNull(find(r, "Авто-спринт"), "only active cards");
        // A second click turns the filter off again, so the search below sees every card.
        click(must(r, "Активн."), 0);

        click(must(frame(), "Поиск"), 0);
        TestClient.type("туман");
        r = frame();
        assertNotNull(find(r, "Туман"));
        assertNull(find(r, "Авто-спринт"));
        TestClient.tapKey(GLFW.GLFW_KEY_ESCAPE); // clears the search, the menu stays
        assertTrue(client.field_1755 instanceof TetraMenuScreen);

        long h = client.method_22683().method_4490();
        // Press and release go straight to onKey with the Control modifier, so Ctrl+K opens the
        // palette without a tick.
        client.field_1774.onKey(h, GLFW.GLFW_KEY_K, 0, GLFW.GLFW_PRESS, GLFW.GLFW_MOD_CONTROL);
        client.field_1774.onKey(h, GLFW.GLFW_KEY_K, 0, GLFW.GLFW_RELEASE, GLFW.GLFW_MOD_CONTROL);
        TestClient.type("авто-спринт");
        assertEquals("Авто-спринт", must(frame(), "Авто-спринт").text());
        TestClient.tapKey(GLFW.GLFW_KEY_ENTER);
        assertTrue(c.autoSprint, "Enter turned the first hit on");
    }

    @Test
    void clickingACardFlipsItsFlagShowsAToastAndSavesTheConfig() throws Exception {
        TetraConfig c = TallaVoMod.config();
        boolean was = c.blockOutline;
        click(must(frame(), "Обводка бл"), 0);
        assertEquals(!was, c.blockOutline);
        assertNotNull(frame().textContaining("Обводка блоков: " + (was ? "ВЫКЛ" : "ВКЛ")));
        // The disk check waits 600 ms and renders a frame before flushing, and the assertion reads
        // only after all three.
        Thread.sleep(600);
        TestClient.frames(1);
        ConfigManager.flush();
        assertEquals(!was, onDisk().blockOutline);
    }

    @Test
    void iconStripAndStarAddAndRemoveFavourites() {
        List<String> fav = TallaVoMod.config().favorites;
        fav.remove("blockOutline");
        RecordingDrawContext.Text card = must(frame(), "Обводка бл");
        // The icon strip is 14 × ui left of the name. One click there adds the favourite and a
        // second removes it.
        float strip = card.x() - 14 * Theme.ui(); // the icon strip left of the name
        TestClient.click(strip, card.y() + 2, 0);
        assertTrue(TallaVoMod.config().favorites.contains("blockOutline"));
        TestClient.click(strip, card.y() + 2, 0);
        assertFalse(TallaVoMod.config().favorites.contains("blockOutline"));

        // A right click opens the detail panel, where ☆ marks a non-favourite and ★ a favourite.
        click(card, 1);
        click(must(frame(), "☆"), 0);
        assertTrue(TallaVoMod.config().favorites.contains("blockOutline"));
        click(must(frame(), "★"), 0);
        assertFalse(TallaVoMod.config().favorites.contains("blockOutline"));
    }

    @Test
    void detailPanelWritesSlidersTogglesCyclersAndResetRestoresThem() {
        TetraConfig c = TallaVoMod.config(), def = new TetraConfig();
        c.blockOutline = true;
        c.outlineWidth = 3.0f;
        boolean fill = c.blockOutlineFill;
        click(must(frame(), "Обводка бл"), 1);
        RecordingDrawContext r = frame();
        assertNotNull(find(r, "Толщина ×10"), "detail panel open");
        // The slider's left end gives its minimum, 0.5, whatever value it started from.
        click(must(r, "Толщина ×10"), 0); // left end of the slider row: its minimum
        assertEquals(0.5f, c.outlineWidth, 1e-4f);
        click(must(frame(), "Заливка блока"), 0);
        assertEquals(!fill, c.blockOutlineFill);

        click(must(frame(), "Сбросить по умолчанию"), 0);
        assertEquals(def.outlineWidth, c.outlineWidth, 1e-4f);
        assertEquals(def.blockOutlineFill, c.blockOutlineFill);
        assertFalse(c.blockOutline, "reset also turns the module off");

        TestClient.tapKey(GLFW.GLFW_KEY_ESCAPE); // closes the panel
        // From SCANNER, one click on the style row cycles to DOUBLE, and the menu stays open.
        c.targetRingStyle = "SCANNER";
        click(must(frame(), "Кольцо цели"), 1);
        click(must(frame(), "Стиль кольца"), 0);
        assertEquals("DOUBLE", c.targetRingStyle);
        assertTrue(client.field_1755 instanceof TetraMenuScreen);
    }

    @Test
    void keyBindsFromCardsAndDetailPanelWithConflictText() {
        class_304 kb = BindManager.get("blockOutline");
        RecordingDrawContext r = frame();
        RecordingDrawContext.Text card = must(r, "Обводка бл");
        click(bindLabel(r, card), 0);
        // The label reads "..." while the bind waits for a key.
        assertEquals("...", bindLabel(frame(), card).text());
        TestClient.tapKey(GLFW.GLFW_KEY_J);
        assertEquals("key.keyboard.j", kb.method_1428());
        r = frame();
        assertEquals("j", bindLabel(r, card).text());
        // A right click clears the bind, after which method_1415 is true and the label reads
        // "none".
        click(bindLabel(r, card), 1); // right click clears
        assertTrue(kb.method_1415());
        assertEquals("none", bindLabel(frame(), card).text());

        // Fog is bound to K first, so binding blockOutline to K must produce conflict text naming
        // the fog module.
        BindManager.get("fog").method_1422(class_3675.class_307.field_1668.method_1447(GLFW.GLFW_KEY_K));
        class_304.method_1426();
        click(card, 1);
        click(exact(frame(), "Бинд"), 0);
        TestClient.tapKey(GLFW.GLFW_KEY_K);
        assertEquals("key.keyboard.k", kb.method_1428());
        assertNotNull(frame().textContaining("Конфликт с: Мистик-туман"));

        RecordingDrawContext.Text row = exact(frame(), "Бинд");
        click(row, 0);
        // The left click starts waiting, and the middle-button click becomes the bind, shown as
        // "mmb".
        click(row, 2); // the middle mouse button becomes the bind
        assertEquals("key.mouse.middle", kb.method_1428());
        assertEquals("mmb", bindLabel(frame(), card).text());
        click(exact(frame(), "Бинд"), 1);
        assertTrue(kb.method_1415(), "right click on the bind row clears it");
    }

    /** Issue 14.2: binds made on a card, with a mouse button and for the swap key are written to the options. */
    @Test
    void cardMouseAndSwapBindsAreSavedToTheOptions() throws Exception {
        class_304 kb = BindManager.get("blockOutline"), swap = BindManager.swapAction();
        try {
            RecordingDrawContext r = frame();
            RecordingDrawContext.Text card = must(r, "Обводка бл");
            click(bindLabel(r, card), 0);
            TestClient.tapKey(GLFW.GLFW_KEY_J);
            // Options lines take the form key_ plus the translation key, a colon and the bind
            // name.
            assertTrue(options().contains("key_" + kb.translationKey + ":key.keyboard.j"), "the card's key");
            click(bindLabel(frame(), card), 0);
            click(bindLabel(frame(), card), 2);
            assertTrue(options().contains("key_" + kb.translationKey + ":key.mouse.middle"), "the card's mouse button");

            click(exact(frame(), "Утилиты"), 0);
            click(must(frame(), "Item Swap"), 1);
            click(exact(frame(), "Бинд для свапа"), 0);
            TestClient.tapKey(GLFW.GLFW_KEY_L);
            assertTrue(options().contains("key_" + swap.translationKey + ":key.keyboard.l"), "the swap key");
        } finally {
            // Both binds are put back even when an assertion fails. swap gets method_1429's value,
            // and kb gets field_16237.
            swap.method_1422(swap.method_1429());
            kb.method_1422(class_3675.field_16237);
            client.field_1690.method_1640();
        }
    }

    private List<String> options() throws Exception {
        // The file is read again on each call, so each assertion sees it as written after that
        // bind.
        return Files.readAllLines(client.field_1690.optionsFile);
    }
}
