/*
 * Draws and handles the appearance settings window: a grid of seven theme presets, four sliders,
 * seven switches in two columns, and theme export and import buttons. renderContent and
 * mouseClickedDesign compute the same geometry from x(), y() and w(), so a layout change must be
 * made in both. Clicks write straight into the shared TetraConfig; presets and imports also resync
 * Theme, and changes are saved through debounced saves. Only the interface-scale slider waits for
 * mouse release before touching the config. Closing flushes pending saves and returns to
 * TetraMenuScreen.
 */
package com.tallavo.client.gui;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tallavo.TallaVoMod;
import com.tallavo.client.hud.NotificationCenter;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.config.ConfigManager;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_332;

/**
 * Таб «Внешний вид»: пресеты (акцент + стекло + блюр),
 * ручные слайдеры, тумблеры прокрутки, анимаций и эффектов меню,
 * экспорт/импорт темы через JSON в буфере обмена.
 */
public final class AppearanceScreen extends TetraScreen {

    /**
     * One parser shared by the export and import paths.
     */
    private static final Gson GSON = new Gson();

    /** Названия пресетов; цвет, блюр и стекло лежат в параллельных массивах. */
    private static final String[] PRESETS = {
            "Аметист", "Океан", "Лес", "Солнце", "Рубин", "Ночь", "Просто"
    };
    /**
     * Index i in COLORS, BLUR and GLASS belongs to PRESETS[i], so all four arrays must keep the
     * same length and order.
     */
    private static final int[] COLORS = {
            0xFF8B5CF6, 0xFF3B82F6, 0xFF22C55E, 0xFFEAB308, 0xFFEF4444, 0xFF64748B, 0xFFEC4899
    };
    /**
     * BLUR values fall inside the 0..2 range of the blur slider, and GLASS values inside 0..1.
     */
    private static final float[] BLUR = {1.0f, 0.8f, 0.7f, 0.5f, 0.9f, 1.4f, 0.0f};
    private static final float[] GLASS = {0.92f, 0.84f, 0.88f, 0.94f, 0.90f, 0.72f, 1.0f};

    /**
     * Preferred window size; w() and h() shrink it to leave at least 10 px on each side when the
     * scaled screen is smaller.
     */
    private static final int WIN_W = 464;
    private static final int WIN_H = 408;
    /**
     * Slider tracks start this far from the window's left edge; the drawn track width is w -
     * TRACK_X - 54, which is 234 at the full 464 width.
     */
    private static final int TRACK_X = 176;
    private static final int TRACK_W = 234;
    /**
     * Slider rows start 120 px below the top and are 32 px apart, so the fourth row sits at 216;
     * switch rows start at 254 and are 25 px apart.
     */
    private static final int SLIDER_TOP = 120;
    private static final int SLIDER_STEP = 32;
    private static final int TOGGLE_TOP = 254;
    private static final int TOGGLE_STEP = 25;

    /**
     * Width is the smaller of 464 and the screen width minus 20; a 400-wide screen gives 380, and
     * x() then centres the window at 10.
     */
    private int w() { return Math.min(WIN_W, uiW() - 20); }
    private int h() { return Math.min(WIN_H, uiH() - 20); }
    private int x() { return (uiW() - w()) / 2; }
    private int y() { return (uiH() - h()) / 2; }

    /**
     * Range of the interface-scale slider; the slider's 0..1 position maps linearly onto 0.7..1.3.
     */
    private static final float UI_MIN = 0.7f;
    private static final float UI_MAX = 1.3f;

    /**
     * Index of the slider being dragged, in the order of the names array in renderContent, or -1
     * when none is.
     */
    private int dragging = -1;
    /** Масштаб интерфейса во время перетаскивания ползунка.
     * Коммитится в конфиг при отпускании мыши. */
    private float pendingUiScale = -1f;

    public AppearanceScreen() {
        super(class_2561.method_43470("Внешний вид"));
        this.blurBackground = true;
    }

    @Override
    protected void renderContent(class_332 ctx, int mx, int my, float delta) {
        TetraConfig c = TallaVoMod.config();
        // Geometry is recomputed every frame, so the window follows screen resizes.
        int x = x(), y = y(), w = w();
        // Плоское окно без стеклянных эффектов.
        RenderUtils.flatWindow(ctx, x, y, w, h(), 14);

        RenderUtils.text(ctx, "Внешний вид", x + 12, y + 10, 0xFFF2F2F7, Fonts.Size.TITLE);
        RenderUtils.text(ctx, "7 пресетов: акцент + стекло + блюр", x + 12, y + 31, 0xFFB4B4C6, Fonts.Size.DESC);

        // --- пресеты (сетка 4×2) ---
        for (int i = 0; i < PRESETS.length; i++) {
            // Four presets per row, so indices 0-3 fill the first row and 4-6 the second; each
            // cell is (w - 24) / 4 wide but each card only (w - 30) / 4, leaving a gap (110 and
            // 108 px at full width).
            int col = i % 4, row = i / 4;
            int bx = x + 12 + col * ((w - 24) / 4);
            int by = y + 48 + row * 30;
            int bw = (w - 30) / 4;
            RenderUtils.flatCard(ctx, bx, by, bw, 24, 7, 0xFF0A0A11, COLORS[i]);
            RenderUtils.iconCircle(ctx, bx + 6, by + 7, 10, COLORS[i]);           // цвет темы
            RenderUtils.textClip(ctx, PRESETS[i], bx + 20, by + 8, bw - 24, 0xFFF2F2F7, Fonts.Size.SMALL);
        }

        // --- ползунки ---
        String[] names = {"Сила блюра", "Множитель радиусов", "Прозрачность стекла", "Масштаб интерфейса"};
        // While the scale slider is held, the pending value is shown instead of the current theme
        // scale.
        float shownUi = pendingUiScale > 0 ? pendingUiScale : Theme.userUiScale();
        // Each value is scaled to 0..1 for the fill width: blur 0..2 is halved, radius 0.5..1.5 is
        // shifted down by 0.5, and a scale of 1.0 gives (1.0 - 0.7) / 0.6 = 0.5.
        float[] values = {c.blurStrength / 2f, c.radiusScale - 0.5f, c.glassAlpha, (shownUi - UI_MIN) / (UI_MAX - UI_MIN)};
        String[] shown = {
                String.format(Locale.ROOT, "%.1f", c.blurStrength),
                String.format(Locale.ROOT, "%.2f", c.radiusScale),
                Math.round(c.glassAlpha * 100) + "%",
                Math.round(shownUi * 100) + "%"
        };
        for (int i = 0; i < 4; i++) {
            int cy = y + SLIDER_TOP + i * SLIDER_STEP;
            int tx = x + TRACK_X, tw = w - TRACK_X - 54;
            RenderUtils.text(ctx, names[i], x + 12, cy + 5, 0xFFB4B4C6, Fonts.Size.DESC);
            RenderUtils.fillRoundRect(ctx, tx, cy + 8, tw, 3, 1, 0xFF0A0A11); // дорожка
            // The fill is at least 3 px wide, so a zero value still shows a stub on the track.
            RenderUtils.fillRoundRect(ctx, tx, cy + 8, Math.max(3, Math.round(tw * values[i])), 3, 1, RenderUtils.accent());
            RenderUtils.textRight(ctx, shown[i], x + w - 12, cy + 3, 0xFFF2F2F7, Fonts.Size.DESC);
        }

        // --- тумблеры (2 колонки) ---
        String[] toggles = {"Бесконечная прокрутка", "Уменьшить анимации", "Затемнение",
                "Скан-линии", "Свечение", "Частицы", "Halftone точки"};
        // The order must match the labels above and the case numbers in toggle(), since index i
        // links all three.
        boolean[] state = {c.infiniteScroll, c.reducedAnimations, c.menuDim,
                c.menuScanlines, c.menuGlow, c.menuParticles, c.menuHalftone};
        for (int i = 0; i < toggles.length; i++) {
            int col = i % 2, row = i / 2;
            // Each column is w / 2 wide; the switch is drawn 52 px in from the column's right
            // edge, and the label is clipped 48 px short of that edge.
            int bx = x + 12 + col * (w / 2);
            int by = y + TOGGLE_TOP + row * TOGGLE_STEP;
            RenderUtils.textClip(ctx, toggles[i], bx, by + 4, w / 2 - 48, 0xFFF2F2F7, Fonts.Size.DESC);
            RenderUtils.flatSwitch(ctx, bx + w / 2 - 52, by + 3, 34, 20, state[i] ? 1f : 0f);
        }

        // --- буфер обмена ---
        RenderUtils.flatCard(ctx, x + 12, y + h() - 30, (w - 30) / 2, 22, 7, 0xFF0A0A11, 0x12FFFFFF);
        RenderUtils.textCentered(ctx, "Экспорт темы", x + 12 + (w - 30) / 4, y + h() - 23, 0xFFF2F2F7, Fonts.Size.DESC);
        RenderUtils.flatCard(ctx, x + 18 + (w - 30) / 2, y + h() - 30, (w - 30) / 2, 22, 7, 0xFF0A0A11, 0x12FFFFFF);
        RenderUtils.textCentered(ctx, "Импорт из буфера", x + 18 + (w - 30) / 2 + (w - 30) / 4, y + h() - 23, 0xFFF2F2F7, Fonts.Size.DESC);
    }

    /** Значение 0..1 для ползунка масштаба интерфейса. */
    private static float uiSliderValue(TetraConfig c) {
        return (Theme.userUiScale() - UI_MIN) / (UI_MAX - UI_MIN);
    }

    @Override
    protected boolean mouseClickedDesign(double mx, double my, int button) {
        // Only the left button is handled here; other buttons go straight to the parent.
        if (button != 0) return super.mouseClickedDesign(mx, my, button);
        int x = x(), y = y(), w = w();

        // Hit tests run in draw order (presets, sliders, switches, clipboard cards), and the first
        // match consumes the click.
        for (int i = 0; i < PRESETS.length; i++) {
            int col = i % 4, row = i / 4;
            int bx = x + 12 + col * ((w - 24) / 4);
            int by = y + 48 + row * 30;
            int bw = (w - 30) / 4;
            if (in(mx, my, bx, by, bw, 24)) { applyPreset(i); return true; }
        }
        for (int i = 0; i < 4; i++) {
            // The slider hit area reaches 8 px left of the track and spans 26 px vertically around
            // the 3 px track, so a press near it starts a drag and moves the value to the cursor
            // at once.
            if (in(mx, my, x + TRACK_X - 8, y + SLIDER_TOP - 6 + i * SLIDER_STEP, w - TRACK_X, 26)) {
                dragging = i;
                apply(mx);
                return true;
            }
        }
        // The 7 here must equal the number of switches drawn in renderContent.
        for (int i = 0; i < 7; i++) {
            int col = i % 2, row = i / 2;
            int bx = x + 12 + col * (w / 2);
            int by = y + TOGGLE_TOP + row * TOGGLE_STEP;
            // The hit box covers both the label and the switch of the cell, w / 2 - 12 wide and 22
            // high.
            if (in(mx, my, bx, by, w / 2 - 12, 22)) { toggle(i); return true; }
        }
        // буфер обмена
        int bw = (w - 30) / 2;
        if (in(mx, my, x + 12, y + h() - 30, bw, 22)) {
            // The export card passes the JSON from themeJson() to method_1455 and confirms with a
            // notification.
            field_22787.field_1774.method_1455(themeJson());
            NotificationCenter.show("Тема скопирована в буфер");
            return true;
        }
        if (in(mx, my, x + 18 + bw, y + h() - 30, bw, 22)) {
            // The import card reads text back through method_1460 and hands it to importTheme,
            // which shows its own success or failure notice.
            importTheme(field_22787.field_1774.method_1460());
            return true;
        }
        return super.mouseClickedDesign(mx, my, button);
    }

    private void applyPreset(int i) {
        TetraConfig c = TallaVoMod.config();
        // Presets set both accent colours to the same value, plus blur and glass; radius, gradient
        // and interface scale stay as they were.
        c.accentColor = COLORS[i];
        c.accentColor2 = COLORS[i];
        c.blurStrength = BLUR[i];
        c.glassAlpha = GLASS[i];
        // Theme is resynced before saving, so the new accent applies immediately.
        Theme.syncFromConfig();
        ConfigManager.saveDebounced(c);
    }

    private void toggle(int i) {
        TetraConfig c = TallaVoMod.config();
        switch (i) {
            case 0 -> c.infiniteScroll = !c.infiniteScroll;
            case 1 -> c.reducedAnimations = !c.reducedAnimations;
            case 2 -> c.menuDim = !c.menuDim;
            case 3 -> c.menuScanlines = !c.menuScanlines;
            case 4 -> c.menuGlow = !c.menuGlow;
            case 5 -> c.menuParticles = !c.menuParticles;
            // default handles index 6, the halftone switch.
            default -> c.menuHalftone = !c.menuHalftone;
        }
        ConfigManager.saveDebounced(c);
    }

    // --- экспорт/импорт темы ---

    private String themeJson() {
        // Exports seven keys; userUiScale is read from the config, so a scale that is still being
        // dragged is not included.
        TetraConfig c = TallaVoMod.config();
        JsonObject o = new JsonObject();
        o.addProperty("accent", c.accentColor);
        o.addProperty("accent2", c.accentColor2);
        o.addProperty("blur", c.blurStrength);
        o.addProperty("glass", c.glassAlpha);
        o.addProperty("radius", c.radiusScale);
        o.addProperty("gradient", c.gradientAccent);
        o.addProperty("ui", c.userUiScale);
        return GSON.toJson(o);
    }

    private void importTheme(String json) {
        try {
            // Malformed JSON, a null result or a missing required key all end in a
            // RuntimeException, which is caught below and shows a failure notice.
            JsonObject o = GSON.fromJson(json, JsonObject.class);
            TetraConfig c = TallaVoMod.config();
            c.accentColor = o.get("accent").getAsInt();
            c.accentColor2 = o.get("accent2").getAsInt();
            // Imported numbers are clamped to the slider ranges, so a blur of 3.5 becomes 2 and a
            // radius of 0.2 becomes 0.5.
            c.blurStrength = Math.max(0f, Math.min(2f, o.get("blur").getAsFloat()));
            c.glassAlpha = Math.max(0f, Math.min(1f, o.get("glass").getAsFloat()));
            c.radiusScale = Math.max(0.5f, Math.min(1.5f, o.get("radius").getAsFloat()));
            c.gradientAccent = o.get("gradient").getAsBoolean();
            // The ui key is optional, so themes without it still import; when present it is
            // clamped to 0.7..1.3.
            if (o.has("ui")) c.userUiScale = Math.max(UI_MIN, Math.min(UI_MAX, o.get("ui").getAsFloat()));
            Theme.syncFromConfig();
            ConfigManager.saveDebounced(c);
            NotificationCenter.show("Тема импортирована");
        } catch (RuntimeException e) {
            NotificationCenter.show("Не удалось импортировать тему");
        }
    }

    @Override
    protected boolean mouseDraggedDesign(double mx, double my, int button, double dx, double dy) {
        // Drag events only matter after a slider press has set dragging; otherwise the parent
        // handles them.
        if (dragging >= 0) { apply(mx); return true; }
        return super.mouseDraggedDesign(mx, my, button, dx, dy);
    }

    @Override
    protected boolean mouseReleasedDesign(double mx, double my, int button) {
        // Масштаб интерфейса коммитим в конфиг только при отпускании ползунка.
        if (dragging == 3 && pendingUiScale > 0) {
            // The pending scale becomes the config value here, and the sentinel -1 marks that no
            // scale drag is in progress.
            TetraConfig c = TallaVoMod.config();
            c.userUiScale = pendingUiScale;
            pendingUiScale = -1f;
            ConfigManager.saveDebounced(c);
        }
        // Cleared on every release, so later drag events no longer reach apply().
        dragging = -1;
        return super.mouseReleasedDesign(mx, my, button);
    }

    private void apply(double mx) {
        if (dragging < 0) return;
        int x = x();
        int w = w();
        // Cursor offset along the track divided by the track width, clamped to 0..1. With w = 464
        // the width is 234, so a cursor 117 px past the track start gives 0.5, which means blur
        // 1.0, radius 1.0, glass 0.5 or scale 1.0. max(1, ...) keeps the divisor positive on very
        // narrow windows.
        float f = (float) Math.max(0.0, Math.min(1.0, (mx - x - TRACK_X) / (double) Math.max(1, w - TRACK_X - 54)));
        TetraConfig c = TallaVoMod.config();
        switch (dragging) {
            case 0 -> c.blurStrength = f * 2f;
            case 1 -> c.radiusScale = 0.5f + f;
            case 2 -> c.glassAlpha = f;
            default -> pendingUiScale = UI_MIN + f * (UI_MAX - UI_MIN);
        }
        // Blur, radius and glass are saved while dragging; the scale slider only updates
        // pendingUiScale until release.
        if (dragging != 3) ConfigManager.saveDebounced(c);
    }

    @Override
    public void method_25419() {
        // Pending debounced writes are flushed before leaving, so changes made on this screen are
        // not left waiting.
        ConfigManager.flush();
        // When field_22787 is present, the screen opens TetraMenuScreen instead of closing through
        // the parent.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(new TetraMenuScreen());
        } else {
            super.method_25419();
        }
    }

    // Экран не ставит игру на паузу.
    @Override
    public boolean method_25421() { return false; }

    /**
     * Edges are inclusive on both sides, so a box of width w accepts w + 1 pixel columns.
     */
    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }
}
