/*
 * Edits the crosshair settings in TallaVoMod.config() directly, and the preview on the left is
 * redrawn from that config every frame by CrosshairRenderer, so each change shows at once.
 * method_25426 builds the slider list once. renderContent draws the panel and also polls the left
 * mouse button to drive slider drags, while mouseClickedDesign handles single clicks on the
 * background label, type toggle, dynamics switch and export/import buttons. Both methods rebuild
 * the same layout from uiW(), uiH() and the slider count, so any offset changed in one must be
 * changed in the other. Closing flushes the config and returns to TetraMenuScreen.
 */
package com.tallavo.client.gui;

import com.tallavo.TallaVoMod;
import com.tallavo.client.hud.NotificationCenter;
import com.tallavo.client.render.CrosshairRenderer;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtil;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.config.ConfigManager;
import com.tallavo.config.TetraConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.class_2561;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

/**
 * Редактор прицела мода. Слева — крупное превью на выбранном фоне, справа — карточка
 * настроек со слайдерами, переключателем динамики и импортом/экспортом base64-кода прицела.
 *
 * <p>Фон экрана — только лёгкий тёмный {@code scrimColor}, без блюра. Код прицела
 * = {@code Base64("type;length;thick;gap;radius;r;g;b;a;dynamic")}.
 */
public class CrosshairEditorScreen extends TetraScreen {

    /**
     * The order sets the cycle of the type toggle: each click moves to the next entry and wraps
     * from CUSTOM back to CROSS.
     */
    private static final String[] TYPES = {"CROSS", "DOT", "CIRCLE", "CUSTOM"};

    /**
     * Parallel to PREVIEW_BG_COLS: renderContent indexes both with previewBgIdx, while the click
     * handler wraps the index by this array's length, so both arrays must keep the same size.
     */
    private static final String[] PREVIEW_BG_NAMES = {"Тёмный", "Трава", "Небо"};
    private static final int[] PREVIEW_BG_COLS = {0xB30D0D14, 0xCC2E5B2E, 0xCC4B7FC2};
    private int previewBgIdx = 0;
    /**
     * PANEL_X_OFF only shifts the preview centre, while PANEL_W sets the width of the settings
     * card and of the hit boxes that span px + 12 to px + PANEL_W - 12.
     */
    private static final int PANEL_X_OFF = 24;
    private static final int PANEL_W = 248;

    /** Слайдер: getter/setter/диапазон. */
    private static class Slider {
        final String label;
        /**
         * Reads and writes go straight through these lambdas to a config field, so a slider holds
         * no value of its own.
         */
        final IntSupplier get;
        final IntConsumer set;
        /**
         * Every slider built here has min below max, which keeps the fraction in renderContent
         * from dividing by zero.
         */
        final int min, max;
        /**
         * Eased towards 1 while the track is hovered and towards 0 otherwise, by a fifth of the
         * remaining gap per frame.
         */
        float hoverT;

        Slider(String label, IntSupplier get, IntConsumer set,
               int min, int max) {
            this.label = label; this.get = get; this.set = set; this.min = min; this.max = max;
        }
    }

    private final List<Slider> sliders = new ArrayList<>();
    /**
     * The slider held by the left button keeps taking values while the button stays down, even
     * after the cursor leaves its track, and is cleared on release.
     */
    private Slider dragging;

    public CrosshairEditorScreen() {
        super(class_2561.method_43471("tallavo.menu.title"));
        // Only a light scrim over the world, with a transparent background and no blur, so the
        // scene stays visible behind the preview.
        scrimColor = 0x4D000000;
        backgroundColor = 0x00000000;
        blurBackground = false;
    }

    @Override
    protected void method_25426() {
        if (!sliders.isEmpty()) return; // повторный init (resize GUI) — слайдеры уже созданы
        TetraConfig c = TallaVoMod.config();
        // These ranges match the clamps applied on import, so a pasted code cannot produce a value
        // the sliders could not.
        sliders.add(new Slider("Длина", () -> c.crossLength, v -> c.crossLength = v, 1, 30));
        sliders.add(new Slider("Толщина", () -> c.crossThickness, v -> c.crossThickness = v, 1, 10));
        sliders.add(new Slider("Зазор", () -> c.crossGap, v -> c.crossGap = v, 0, 20));
        sliders.add(new Slider("Радиус круга", () -> c.circleRadius, v -> c.circleRadius = v, 3, 40));
        sliders.add(new Slider("Красный", () -> c.crossR, v -> c.crossR = v, 0, 255));
        sliders.add(new Slider("Зелёный", () -> c.crossG, v -> c.crossG = v, 0, 255));
        sliders.add(new Slider("Синий", () -> c.crossB, v -> c.crossB = v, 0, 255));
        sliders.add(new Slider("Прозрачность", () -> c.crossA, v -> c.crossA = v, 10, 255));
    }

    @Override
    protected void renderContent(class_332 context, int mouseX, int mouseY, float delta) {
        TetraConfig cfg = TallaVoMod.config();

        // ---- Превью (слева, на выбранном фоне) ----
        int cx = (uiW() - PANEL_W - PANEL_X_OFF) / 2;
        int cy = uiH() / 2;
        RenderUtils.flatCard(context, cx - 68, cy - 68, 136, 136, 12,
                PREVIEW_BG_COLS[previewBgIdx], RenderUtils.accentA(0x55));
        CrosshairRenderer.draw(context, cfg, cx, cy);
        // This label card is also the click target that cycles the preview background, and
        // mouseClickedDesign repeats its bounds.
        RenderUtils.flatCard(context, cx - 60, cy + 76, 120, 18, 7, 0xFF0A0A11, 0x12FFFFFF);
        RenderUtils.textCentered(context, "Фон: " + PREVIEW_BG_NAMES[previewBgIdx], cx, cy + 81,
                0xFFC2C2D4, Fonts.Size.SMALL);

        // ---- Панель настроек (справа) ----
        int px = uiW() - PANEL_W - 12;
        // The height is a 40 header, 20 per slider and 104 for the toggle, buttons and ESC hint;
        // with eight sliders that is 304.
        int ph = 40 + sliders.size() * 20 + 104;
        // The card is centred vertically but kept at least 8 from the top when the screen is
        // shorter than it.
        int py = Math.max(8, (uiH() - ph) / 2);
        RenderUtils.flatWindow(context, px, py, PANEL_W, ph, 14);
        RenderUtils.text(context, "Редактор прицела", px + 14, py + 10, 0xFFF2F2F7);

        // Тип прицела — переключатель
        String type = "Тип: " + niceType(cfg.crosshairType);
        int ty = py + 24;
        // The hover band spans px + 12 to px + 236, the same 224-wide card drawn below and the
        // region the click handler tests.
        boolean typeHover = mouseX >= px + 12 && mouseX <= px + PANEL_W - 12 && mouseY >= ty && mouseY <= ty + 18;
        RenderUtils.flatCard(context, px + 12, ty, 224, 18, 9,
                typeHover ? 0xFF16161F : 0xFF0A0A11,
                typeHover ? RenderUtils.accentA(0x99) : 0x12FFFFFF);
        RenderUtils.textCentered(context, type, px + 124, ty + 5, 0xFFF2F2F7);

        int sy = ty + 26;
        for (Slider s : sliders) {
            int trackX = px + 104;
            int trackW = 104;
            // The hover band reaches 4 past each end of the track so the knob can still be grabbed
            // at either extreme.
            boolean hov = mouseX >= trackX - 4 && mouseX <= trackX + trackW + 4
                    && mouseY >= sy + 2 && mouseY <= sy + 16;
            s.hoverT = RenderUtils.lerp(s.hoverT, hov ? 1.0f : 0.0f, 0.2f);

            RenderUtils.text(context, s.label, px + 14, sy + 3, 0xFFB4B4C6, Fonts.Size.DESC);
            RenderUtils.textRight(context, String.valueOf(s.get.getAsInt()), px + PANEL_W - 14, sy + 3, 0xFFF2F2F7, Fonts.Size.DESC);

            int trackY = sy + 8;
            RenderUtils.fillRoundRect(context, trackX, trackY - 1, trackW, 3, 1, 0xFF0A0A11);
            // Worked example for Длина (1 to 30): a value of 16 gives 15 / 29 ≈ 0.517, so the fill
            // is (int)(104 × 0.517) = 53 pixels.
            float frac = (float) (s.get.getAsInt() - s.min) / (s.max - s.min);
            int fillW = (int) (trackW * frac);
            // At the minimum fillW is 0, so the fill is kept at 3 pixels and the knob offset is
            // held at 0 so it never slides left of the track start.
            RenderUtils.fillRoundRect(context, trackX, trackY - 1, Math.max(3, fillW), 3, 1, RenderUtils.accent());
            RenderUtils.iconCircle(context, trackX + Math.max(0, fillW - 4), trackY - 4, 9, 0xFFE6E2EE);

            // Drag-логика слайдера
            if (field_22787 != null) {
                boolean lmb = GLFW.glfwGetMouseButton(field_22787.method_22683().method_4490(),
                        GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
                if (lmb && (hov || dragging == s)) {
                    dragging = s;
                    // The cursor offset is clamped to the track and then mapped linearly; for
                    // Длина, a pointer 52 pixels in gives round(52 / 104 × 29) = round(14.5) = 15,
                    // so the value becomes 16.
                    int rel = Math.max(0, Math.min(trackW, mouseX - trackX));
                    int newVal = s.min + (int) Math.round((double) rel / trackW * (s.max - s.min));
                    // Writing and scheduling a save only on a real change stops a held but still
                    // button from queuing a save every frame.
                    if (newVal != s.get.getAsInt()) {
                        s.set.accept(newVal);
                        ConfigManager.saveDebounced(TallaVoMod.config());
                    }
                } else if (dragging == s) dragging = null;
            }
            sy += 20;
        }

        // Dynamic crosshair
        int dy = sy + 6;
        boolean dynHover = mouseX >= px + 12 && mouseX <= px + PANEL_W - 12 && mouseY >= dy && mouseY <= dy + 20;
        RenderUtils.flatCard(context, px + 12, dy, 224, 20, 9,
                dynHover ? 0xFF16161F : 0xFF0A0A11,
                dynHover ? RenderUtils.accentA(0x99) : 0x12FFFFFF);
        RenderUtils.text(context, "Динамика", px + 22, dy + 6, 0xFFC2C2D4);
        RenderUtils.flatSwitch(context, px + PANEL_W - 12 - 26, dy + 4, 26, 12, cfg.crossDynamic ? 1.0f : 0.0f);

        // Импорт / экспорт (код прицела)
        int expY = dy + 26;
        // Two 109-pixel buttons with a 6-pixel gap fill the 224-wide row, with export at px + 12
        // and import at px + 127.
        int halfW = (224 - 6) / 2;
        RenderUtils.flatCard(context, px + 12, expY, halfW, 18, 6, 0xFF0A0A11, 0x12FFFFFF);
        RenderUtils.textCentered(context, "Экспорт", px + 12 + halfW / 2, expY + 5, 0xFFC2C2D4, Fonts.Size.SMALL);
        RenderUtils.flatCard(context, px + 18 + halfW, expY, halfW, 18, 6, 0xFF0A0A11, 0x12FFFFFF);
        RenderUtils.textCentered(context, "Импорт", px + 18 + halfW + halfW / 2, expY + 5, 0xFFC2C2D4, Fonts.Size.SMALL);

        // Подсказка об ESC
        RenderUtils.textCentered(context, "ESC — назад", px + 124, py + ph - 16, 0xFFB4B4C6);
        RenderUtil.flush(context);
    }

    /** Читаемое имя типа прицела для UI. */
    private static String niceType(String t) {
        // A null type is shown as Cross, and so is any unrecognised value, through the default
        // branch.
        String up = t == null ? "CROSS" : t.toUpperCase(Locale.ROOT);
        return switch (up) {
            case "DOT" -> "Dot";
            case "CIRCLE" -> "Circle";
            case "CUSTOM" -> "Custom";
            default -> "Cross";
        };
    }

    @Override
    protected boolean mouseClickedDesign(double mouseX, double mouseY, int button) {
        // Only left clicks are handled here; other buttons, or clicks while field_22787 is null,
        // go to the base class.
        if (button != 0 || field_22787 == null) return super.mouseClickedDesign(mouseX, mouseY, button);
        TetraConfig cfg = TallaVoMod.config();

        // Переключатель фона превью
        int cx = (uiW() - PANEL_W - PANEL_X_OFF) / 2;
        int cy = uiH() / 2;
        if (mouseX >= cx - 60 && mouseX <= cx + 60 && mouseY >= cy + 76 && mouseY <= cy + 94) {
            // The three backgrounds cycle 0, 1, 2, 0, and the choice is never written to the
            // config.
            previewBgIdx = (previewBgIdx + 1) % PREVIEW_BG_NAMES.length;
            return true;
        }

        int px = uiW() - PANEL_W - 12;
        int ph = 40 + sliders.size() * 20 + 104;
        int py = Math.max(8, (uiH() - ph) / 2);
        int ty = py + 24;
        // Тип прицела — цикл между CROSS/DOT/CIRCLE/CUSTOM
        if (mouseX >= px + 12 && mouseX <= px + PANEL_W - 12 && mouseY >= ty && mouseY <= ty + 18) {
            // The current type is upper-cased before lookup, so dot counts as DOT; a null or
            // unknown type leaves idx at 0, and the click then selects DOT.
            String cur = cfg.crosshairType == null ? "CROSS" : cfg.crosshairType.toUpperCase(Locale.ROOT);
            int idx = 0;
            for (int i = 0; i < TYPES.length; i++) if (TYPES[i].equals(cur)) idx = i;
            cfg.crosshairType = TYPES[(idx + 1) % TYPES.length];
            // Choosing any type through this toggle also sets customCrosshair, as import does.
            cfg.customCrosshair = true;
            ConfigManager.save(cfg);
            return true;
        }

        // Dynamic toggle
        int dy = py + 50 + sliders.size() * 20 + 6;
        if (mouseX >= px + 12 && mouseX <= px + PANEL_W - 12 && mouseY >= dy && mouseY <= dy + 20) {
            cfg.crossDynamic = !cfg.crossDynamic;
            ConfigManager.save(cfg);
            return true;
        }

        // Экспорт — base64 (тип;длина;толщина;зазор;радиус;r;g;b;a;dynamic) в буфер
        int expY = dy + 26;
        int halfW = (224 - 6) / 2;
        if (mouseX >= px + 12 && mouseX <= px + 12 + halfW && mouseY >= expY && mouseY <= expY + 18) {
            // Fields are joined in a fixed order that import reads back by position, for example
            // CROSS;5;2;3;10;255;255;255;255;false, then Base64-encoded from the UTF-8 bytes.
            String raw = cfg.crosshairType + ";" + cfg.crossLength + ";" + cfg.crossThickness + ";"
                    + cfg.crossGap + ";" + cfg.circleRadius + ";" + cfg.crossR + ";"
                    + cfg.crossG + ";" + cfg.crossB + ";" + cfg.crossA + ";" + cfg.crossDynamic;
            String code = Base64.getEncoder().encodeToString(raw.getBytes(StandardCharsets.UTF_8));
            field_22787.field_1774.method_1455(code);
            NotificationCenter.show("Код прицела скопирован");
            return true;
        }
        // Импорт — парсинг base64 → применение к конфигу
        if (mouseX >= px + 18 + halfW && mouseX <= px + 18 + halfW * 2
                && mouseY >= expY && mouseY <= expY + 18) {
            try {
                // Surrounding whitespace is trimmed before decoding; text that is not valid Base64
                // throws and ends in the error notification below.
                String raw = new String(Base64.getDecoder().decode(
                        field_22787.field_1774.method_1460().trim()), StandardCharsets.UTF_8);
                String[] parts = raw.split(";");
                // With fewer than ten fields nothing changes and no message is shown; fields after
                // the tenth are not read.
                if (parts.length >= 10) {
                    // Every number is parsed before anything is written, so a bad field leaves the
                    // config as it was.
                    for (int i = 1; i <= 8; i++) Integer.parseInt(parts[i]);
                    // The type string is stored as given, and niceType and the toggle both
                    // upper-case it when reading it back.
                    cfg.crosshairType = parts[0];
                    // Each number is clamped to its slider's range, so an out-of-range value is
                    // pulled to the nearest bound instead of being rejected.
                    cfg.crossLength = Math.max(1, Math.min(30, Integer.parseInt(parts[1])));
                    cfg.crossThickness = Math.max(1, Math.min(10, Integer.parseInt(parts[2])));
                    cfg.crossGap = Math.max(0, Math.min(20, Integer.parseInt(parts[3])));
                    cfg.circleRadius = Math.max(3, Math.min(40, Integer.parseInt(parts[4])));
                    cfg.crossR = Math.max(0, Math.min(255, Integer.parseInt(parts[5])));
                    cfg.crossG = Math.max(0, Math.min(255, Integer.parseInt(parts[6])));
                    cfg.crossB = Math.max(0, Math.min(255, Integer.parseInt(parts[7])));
                    cfg.crossA = Math.max(10, Math.min(255, Integer.parseInt(parts[8])));
                    // parseBoolean yields true only for the word true in any letter case, so any
                    // other text turns dynamics off.
                    cfg.crossDynamic = Boolean.parseBoolean(parts[9]);
                    cfg.customCrosshair = true;
                    ConfigManager.save(cfg);
                    NotificationCenter.show("Прицел импортирован");
                }
            } catch (Exception ignored) {
                NotificationCenter.show("Неверный код прицела");
            }
            return true;
        }
        return super.mouseClickedDesign(mouseX, mouseY, button);
    }

    @Override
    public void method_25419() { // onClose
        // Slider drags only call saveDebounced, and ConfigManager.flush is called here before the
        // screen is replaced.
        ConfigManager.flush();
        // Closing returns to TetraMenuScreen rather than dismissing the GUI; the base close runs
        // only when field_22787 is null.
        if (field_22787 != null) field_22787.method_1507(new TetraMenuScreen());
        else super.method_25419();
    }

    public boolean method_25421() { return false; } // не pause
}
