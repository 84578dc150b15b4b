/*
 * Drives the crosshair editor, HUD editor, graffiti wheel, island control screen and developer-key
 * screens through real key, mouse and clipboard input on the shared test client, then checks the
 * config fields and widget state that input changed. setUp records the pitch and a config snapshot
 * and sets reducedAnimations. tearDown passes null to method_1507, restores both and calls
 * HudManager.load even when a test fails, so each test starts from the same state. Clicks land at
 * design coordinates built from the editors' uiW and uiH values, read with lay, plus fixed
 * offsets, so changing a panel's layout means changing the numbers here. The last test checks
 * crosshair import against malformed, short and out-of-range codes.
 */
package com.tallavo;

import static com.tallavo.MenuScreensJobsTest.button;
import static com.tallavo.MenuScreensJobsTest.clickDesign;
import static com.tallavo.MenuScreensJobsTest.clickText;
import static com.tallavo.MenuScreensJobsTest.clipboard;
import static com.tallavo.MenuScreensJobsTest.find;
import static com.tallavo.MenuScreensJobsTest.keyWithMods;
import static com.tallavo.MenuScreensJobsTest.lay;
import static com.tallavo.MenuScreensJobsTest.moveDesign;
import static com.tallavo.MenuScreensJobsTest.openMenu;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallavo.client.gui.CrosshairEditorScreen;
import com.tallavo.client.gui.FontTestScreen;
import com.tallavo.client.gui.GraffitiWheelScreen;
import com.tallavo.client.gui.HudEditorScreen;
import com.tallavo.client.gui.IslandControlScreen;
import com.tallavo.client.gui.SdfTestScreen;
import com.tallavo.client.gui.TetraMenuScreen;
import com.tallavo.client.gui.WidgetTestScreen;
import com.tallavo.client.gui.WidgetsTestScreen;
import com.tallavo.client.hud.HudAnchor;
import com.tallavo.client.hud.HudManager;
import com.tallavo.client.hud.HudStack;
import com.tallavo.client.hud.HudWidget;
import com.tallavo.client.hud.HudWidgetLayout;
import com.tallavo.client.hud.StatusHud;
import com.tallavo.client.overlay.GraffitiRenderer;
import com.tallavo.client.render.WorldRender3D;
import com.tallavo.client.ui.Layout;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;

import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** M13-M17: crosshair and HUD editors, graffiti wheel, island control, developer screens. */
class MenuEditorsJobsTest {
    /**
     * This is the text from saveConfig, handed back to restoreConfig in tearDown.
     */
    private String savedConfig;
    private float savedPitch;

    @BeforeEach
    void setUp() {
        savedPitch = TestClient.client().field_1724.method_36455();
        savedConfig = MenuScreensJobsTest.saveConfig();
        // Set before every test; restoreConfig in tearDown returns it to the snapshot's value.
        TallaVoMod.config().reducedAnimations = true;
    }

    @AfterEach
    void tearDown() throws Exception {
        TestClient.client().method_1507(null);
        TestClient.client().field_1724.setPitch(savedPitch);
        MenuScreensJobsTest.restoreConfig(savedConfig);
        HudManager.load();
    }

    private static class_437 screen() {
        return TestClient.client().field_1755;
    }

    /**
     * The import reads this form: Base64 of the text's UTF-8 bytes. For example, code("DOT;5;2")
     * is the three-field code the rules test expects import to ignore.
     */
    private static String code(String raw) {
        return Base64.getEncoder().encodeToString(raw.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void m13CrosshairEditorTypeSliderDynamicBackgroundExportImport() {
        TetraConfig c = TallaVoMod.config();
        // The type starts at CROSS and customCrosshair at false, so one click on the type label
        // has a known result.
        c.crosshairType = "CROSS";
        c.customCrosshair = false;
        openMenu();
        clickText("Интерфейс");
        clickText("Прицел", 1);
        clickText("Открыть редактор прицела");
        CrosshairEditorScreen ed = assertInstanceOf(CrosshairEditorScreen.class, screen());

        // From CROSS, one click gives DOT and also turns customCrosshair on.
        clickText("Тип: Cross");
        assertEquals("DOT", c.crosshairType);
        assertTrue(c.customCrosshair);

        // The sliders follow the real left button: hold it over the middle of the "Зазор" track.
        int px = lay(ed, "uiW") - 260, py = Math.max(8, (lay(ed, "uiH") - 304) / 2);
        // The panel's left edge px is uiW - 260, and py centres a 304-high panel but never goes
        // above 8. The cursor goes 104 + 52.5 in and to row 2 of 20-px rows plus 9. With uiW 640
        // and uiH 360, px 380 and py 28 put the cursor at (536.5, 127).
        moveDesign(px + 104 + 52.5, py + 50 + 2 * 20 + 9);
        // The button goes down through holdRealButton, so the slider sees a held left button. The
        // second move while it is held makes the slider read the position, and finally releases it
        // so it never stays down.
        TestClient.holdRealButton(TestClient.leftButtonMask(), GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
        try {
            moveDesign(px + 104 + 52.5, py + 50 + 2 * 20 + 9);
            TestClient.frames(1);
        } finally {
            TestClient.holdRealButton(TestClient.leftButtonMask(), GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
        }
        // The middle of the Зазор track gives a gap of 10.
        assertEquals(10, c.crossGap);

        boolean dyn = c.crossDynamic;
        clickText("Динамика");
        assertEquals(!dyn, c.crossDynamic);
        clickText("Фон: Тёмный");
        find("Фон: Трава");

        clickText("Экспорт");
        // The exported code is Base64 text split on ';'. Index 0 is the type, 3 the gap and 9 the
        // dynamic flag, the same order the import below uses.
        String[] parts = new String(Base64.getDecoder().decode(clipboard()), StandardCharsets.UTF_8).split(";");
        assertEquals("DOT", parts[0]);
        assertEquals("10", parts[3]);
        assertEquals(String.valueOf(!dyn), parts[9]);

        // By position, field 1 sets crossLength to 12, field 4 circleRadius to 9, field 8 crossA
        // to 200 and field 9 crossDynamic to true.
        TestClient.client().field_1774.method_1455(code("CIRCLE;12;3;4;9;10;20;30;200;true"));
        clickText("Импорт");
        assertEquals("CIRCLE", c.crosshairType);
        assertEquals(12, c.crossLength);
        assertEquals(9, c.circleRadius);
        assertEquals(200, c.crossA);
        assertTrue(c.crossDynamic);

        TestClient.tapKey(GLFW.GLFW_KEY_ESCAPE);
        // The editor was opened from the menu, and Escape returns to TetraMenuScreen rather than
        // closing to no screen.
        assertInstanceOf(TetraMenuScreen.class, screen());
    }

    /** The day widget at a known place: top-left anchor, offsets 30 % / 50 %, visible, scale 1. */
    private static HudWidget placedDayWidget() {
        // The inventory grid's proxy sits over the centre, on top of the widget: off, and its
        // recorded rect dropped.
        TallaVoMod.config().inventoryHud = false;
        HudStack.rects().remove("inventory");
        // orElseThrow fails the test at once if no widget has the id dayHud.
        HudWidget day = HudManager.widgets().stream().filter(w -> w.id().equals("dayHud")).findFirst().orElseThrow();
        day.setAnchor(HudAnchor.TOP_LEFT);
        day.setOffsetsPercent(30, 50);
        day.setVisible(true);
        day.setScale(1f);
        return day;
    }

    @Test
    void m14HudEditorDragSnapAnchorOffsetsVisibilityUndoArrowsResetAndSave() {
        HudWidget day = placedDayWidget();
        try {
            openMenu();
            clickText("Редактор HUD");
            HudEditorScreen ed = assertInstanceOf(HudEditorScreen.class, screen());
            TestClient.frames(1);
            // uiW and uiH are read after one frame, and every position below is computed from them
            // with HudWidgetLayout.position.
            int uiW = lay(ed, "uiW"), uiH = lay(ed, "uiH");
            Layout.Size size = day.measure(TestClient.client());
            int w = Math.round(size.width());
            int[] p = HudWidgetLayout.position(day, size, uiW, uiH);

            // Drag (grabbed 10 px in) so the grid puts it a few px off the screen's centre line:
            // the guide pulls its middle onto the line.
            int grid = Math.round((uiW / 2 - w / 2 + 3) / 8f) * 8;
            // The drop point is the centred x plus 3 px, rounded to a multiple of 8. With uiW 640
            // and w 60: 320 - 30 + 3 = 293, 293 / 8 ≈ 36.6, which rounds to 37, giving 296. The
            // guide must then pull the middle back to 320. Grabbing 10 px in at both ends cancels
            // the grab offset, and y 296 is itself 37 × 8.
            moveDesign(p[0] + 10, p[1] + 10);
            button(0, true);
            moveDesign(grid + 10, 296 + 10);
            button(0, false);
            int[] q = HudWidgetLayout.position(day, size, uiW, uiH);
            // The tolerance of 1 allows for integer halving when w or uiW is odd.
            assertEquals(uiW / 2, q[0] + w / 2, 1, "snapped to the centre guide");
            assertEquals(296, q[1], 6, "on the grid row, or snapped to an edge near it");

            // Arrows move by one pixel; Ctrl+Z / Ctrl+Y undo and redo it.
            TestClient.tapKey(GLFW.GLFW_KEY_RIGHT);
            // Each assertion recomputes the position from the widget, so it checks the widget's
            // stored layout and not a value cached here.
            assertEquals(q[0] + 1, HudWidgetLayout.position(day, size, uiW, uiH)[0]);
            keyWithMods(GLFW.GLFW_KEY_Z, GLFW.GLFW_MOD_CONTROL);
            assertEquals(q[0], HudWidgetLayout.position(day, size, uiW, uiH)[0]);
            keyWithMods(GLFW.GLFW_KEY_Y, GLFW.GLFW_MOD_CONTROL);
            assertEquals(q[0] + 1, HudWidgetLayout.position(day, size, uiW, uiH)[0]);

            // The side panel's left edge is uiW - 196 and its top is 42. Every click below is a
            // fixed offset from these.
            int panelX = uiW - 188 - 8, py = 42;
            // This is column 2 of 32-px cells and row 2 of 25-px rows in the anchor grid, the cell
            // the assertion expects to give BOTTOM_RIGHT.
            clickDesign(panelX + 12 + 2 * 32 + 13, py + 105 + 2 * 25 + 10, 0);
            assertEquals(HudAnchor.BOTTOM_RIGHT, day.getAnchor());
            float offX = day.getOffsetXPercent();
            // One click at this spot adds 0.5 to the X offset percent.
            clickDesign(panelX + 170, py + 118, 0);
            assertEquals(offX + 0.5f, day.getOffsetXPercent(), 1e-4);
            clickText("Сбросить виджет");
            assertEquals(HudAnchor.TOP_LEFT, day.getAnchor());
            // After the reset the anchor is TOP_LEFT and the X offset is 2, not the 30 that
            // placedDayWidget set.
            assertEquals(2f, day.getOffsetXPercent());
            // This spot toggles visibility. The widget was made visible beforehand, so one click
            // must hide it.
            clickDesign(panelX + 94, py + 71, 0);
            assertFalse(day.isVisible());

            TestClient.tapKey(GLFW.GLFW_KEY_ESCAPE);
            assertInstanceOf(TetraMenuScreen.class, screen());
            // Closing with Escape must have written the layout to hudLayouts, so the reset anchor
            // and hidden state show in the saved entry.
            TetraConfig.HudLayout saved = TallaVoMod.config().hudLayouts.get("dayHud");
            assertEquals("TOP_LEFT", saved.anchor);
            assertFalse(saved.visible);
        } finally {
            // resetLayout runs even on failure, so later tests don't see the moved, hidden or
            // rescaled widget.
            day.resetLayout();
        }
    }

    /** The resize corner: the scale follows the cursor from the widget's left edge. */
    @Test
    void m14HudEditorResizeFollowsTheCursor() {
        HudWidget day = placedDayWidget();
        try {
            openMenu();
            clickText("Редактор HUD");
            HudEditorScreen ed = assertInstanceOf(HudEditorScreen.class, screen());
            TestClient.frames(1);
            Layout.Size size = day.measure(TestClient.client());
            int w = Math.round(size.width()), h = Math.round(size.height());
            int[] p = HudWidgetLayout.position(day, size, lay(ed, "uiW"), lay(ed, "uiH"));
            // The grab is 3 px inside the bottom-right corner, where the resize handle is.
            moveDesign(p[0] + w - 3, p[1] + h - 3);
            button(0, true);
            // The scale is the cursor's distance from the left edge divided by the unscaled width.
            // With w 60, a cursor at p[0] + 90 gives 90 / 60 = 1.5.
            moveDesign(p[0] + 1.5 * w, p[1] + h);
            assertEquals(1.5f, day.getScale(), 0.02f);
            moveDesign(p[0] + 1.8 * w, p[1] + h);
            assertEquals(1.8f, day.getScale(), 0.02f);
            button(0, false);
            // The config is checked only after release, the point where the scale must be saved.
            assertEquals(1.8f, TallaVoMod.config().hudLayouts.get("dayHud").scale, 0.02f, "saved on release");
        } finally {
            day.resetLayout();
        }
    }

    @Test
    void m15GraffitiWheelPicksTheSectorAndSprays() throws InterruptedException {
        TetraConfig c = TallaVoMod.config();
        c.graffiti = true;
        c.graffitiStyle = "tetra_cat";
        class_310 client = TestClient.client();
        GraffitiRenderer.clearAll();
        // This test sets the pitch to 90, and tearDown puts back the value saved in setUp.
        client.field_1724.setPitch(90);
        TestClient.ticks(1);
        class_1921 skull = WorldRender3D.texturedQuadsTranslucent(GraffitiRenderer.findStyle("skull").texture());
        // drawCount of the skull's render type is taken as a baseline; the spray must raise it by
        // exactly one.
        int drawn = skull.drawCount;
        TestClient.holdRealKey(KeyEvent.VK_Y, GLFW.GLFW_KEY_Y, true);
        try {
            TestClient.ticks(1);
            // The 200 ms sleep lets real time pass while Y is held, between the tick that sees the
            // key and the tick that expects the wheel open.
            Thread.sleep(200);
            TestClient.ticks(1);
            class_437 wheel = assertInstanceOf(GraffitiWheelScreen.class, screen());
            // Sector 2 of 6 ("Череп") lies 120° clockwise from the top, 72 px out.
            double a = 2 / 6.0 * 2 * Math.PI - Math.PI / 2, s = client.method_22683().method_4495();
            // a works out to π/6, so the offsets from the screen centre are cos·72 ≈ 62.4 and
            // sin·72 = 36. Their sum is multiplied by s before it reaches onCursorPos.
            client.field_1729.onCursorPos(client.method_22683().method_4490(),
                    (wheel.field_22789 / 2.0 + Math.cos(a) * 72) * s, (wheel.field_22790 / 2.0 + Math.sin(a) * 72) * s);
            TestClient.frames(1);
        } finally {
            // Releasing Y in finally closes the wheel on the hovered sector, which sets
            // graffitiStyle to skull and sprays the decal.
            TestClient.holdRealKey(KeyEvent.VK_Y, GLFW.GLFW_KEY_Y, false);
        }
        TestClient.ticks(1);
        assertNull(screen());
        assertEquals("skull", c.graffitiStyle);
        TestClient.frames(1);
        assertEquals(drawn + 1, skull.drawCount, "the skull decal is drawn");
        // Decals are cleared so the skull doesn't stay drawn in later tests.
        GraffitiRenderer.clearAll();
    }

    @Test
    void m16RightAltFreesTheCursorForTheIsland() {
        TetraConfig c = TallaVoMod.config();
        c.mediaHud = true;
        c.screenshotMode = false;
        class_310 client = TestClient.client();
        TestClient.holdRealKey(KeyEvent.VK_ALT_GRAPH, GLFW.GLFW_KEY_RIGHT_ALT, true);
        try {
            TestClient.ticks(1);
            assertInstanceOf(IslandControlScreen.class, screen());
            // While Right Alt is held, the island screen is open and the cursor is not locked.
            assertFalse(client.field_1729.cursorLocked);
            TestClient.frames(1);
            // The pill is centred at the top (y 7, 24 high); click right of its pet.
            double ui = Theme.ui();
            // y 19 × ui is the pill's vertical middle, 7 + 24 / 2. x is 20 × ui right of centre,
            // both in the screen's units.
            TestClient.click(client.field_1755.field_22789 / 2.0 + 20 * ui, (7 + 12) * ui, 0);
            TestClient.frames(1);
            assertTrue(StatusHud.isExpanded());
            TestClient.ticks(1);
            assertInstanceOf(IslandControlScreen.class, screen(), "stays while held");
        } finally {
            TestClient.holdRealKey(KeyEvent.VK_ALT_GRAPH, GLFW.GLFW_KEY_RIGHT_ALT, false);
        }
        TestClient.ticks(1);
        // After release, the screen is gone and the cursor is locked again. The pill collapses by
        // the next frame.
        assertNull(screen());
        assertTrue(client.field_1729.cursorLocked);
        TestClient.frames(1);
        assertFalse(StatusHud.isExpanded());
    }

    @Test
    void m17DeveloperKeysOpenAndCloseTheirScreens() {
        // This fails at once, with a message, unless the build set -Dtallavo.dev=true, since the
        // developer keys depend on it.
        assertTrue(Boolean.getBoolean("tallavo.dev"), "the build sets -Dtallavo.dev=true");
        int[] keys = {GLFW.GLFW_KEY_F6, GLFW.GLFW_KEY_F7, GLFW.GLFW_KEY_F8, GLFW.GLFW_KEY_F9, GLFW.GLFW_KEY_F10};
        Class<?>[] screens = {SdfTestScreen.class, FontTestScreen.class, WidgetTestScreen.class, TetraMenuScreen.class, WidgetsTestScreen.class};
        // keys[i] opens screens[i], and the same key closes it again; F9 opens TetraMenuScreen.
        for (int i = 0; i < keys.length; i++) {
            TestClient.tapKey(keys[i]);
            TestClient.ticks(1);
            assertInstanceOf(screens[i], screen());
            TestClient.frames(1);
            TestClient.tapKey(keys[i]);
            TestClient.ticks(1);
            assertNull(screen(), screens[i].getSimpleName() + " closes");
        }

        // The widget bench's text field takes typed letters.
        TestClient.tapKey(GLFW.GLFW_KEY_F8);
        TestClient.ticks(1);
        TestClient.frames(1);
        clickText("текст");
        TestClient.type("ab");
        TestClient.frames(1);
        // Finding "текстab" confirms the typed letters went into the field after its existing
        // text.
        find("текстab");
        TestClient.tapKey(GLFW.GLFW_KEY_F8);
        TestClient.ticks(1);
    }

    // ---- rules ----

    /** Crosshair code import: bad text keeps the crosshair, a short code is ignored, values are clamped. */
    @Test
    void crosshairImportRejectsBadCodesAndClampsValues() {
        // Known starting values make it possible to tell which imports changed anything.
        TetraConfig c = TallaVoMod.config();
        c.crosshairType = "CROSS";
        c.crossLength = 7;
        c.crossGap = 3;
        TestClient.client().method_1507(new CrosshairEditorScreen());

        // Plain text that is not a Base64 code shows the error text and leaves the type and length
        // as they were.
        TestClient.client().field_1774.method_1455("not a crosshair code!");
        clickText("Импорт");
        find("Неверный код прицела");
        assertEquals(7, c.crossLength);
        assertEquals("CROSS", c.crosshairType);

        // A valid encoding with only three fields changes nothing, and no error text is asserted
        // for it.
        TestClient.client().field_1774.method_1455(code("DOT;5;2"));
        clickText("Импорт");
        assertEquals("CROSS", c.crosshairType);
        assertEquals(7, c.crossLength);

        // Fields run type, length, thickness, gap, radius, R, G, B, A, dynamic. Clamping turns 99
        // into 30, 0 thickness into 1, -5 into 0, radius 1 into 3, 300 into 255, -1 into 0 and
        // alpha 0 into 10. "yes" reads as false, and B is not checked.
        TestClient.client().field_1774.method_1455(code("DOT;99;0;-5;1;300;-1;0;0;yes"));
        clickText("Импорт");
        assertEquals("DOT", c.crosshairType);
        assertEquals(30, c.crossLength);
        assertEquals(1, c.crossThickness);
        assertEquals(0, c.crossGap);
        assertEquals(3, c.circleRadius);
        assertEquals(255, c.crossR);
        assertEquals(0, c.crossG);
        assertEquals(10, c.crossA);
        assertFalse(c.crossDynamic);
    }
}
