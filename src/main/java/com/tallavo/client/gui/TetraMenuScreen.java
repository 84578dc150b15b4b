/*
 * Draws and drives the mod's main settings window: a sidebar of tabs, a header with a label pill,
 * an active-only filter and a search box, and a content area. The content area is a two-column
 * grid of module cards or, for three tabs with an empty search, a waypoint list, a cosmetics
 * picker or general settings. Selecting a card slides in a detail panel whose sliders, toggles,
 * cyclers, bind rows and reset button edit the shared TallaVoMod config. Each render method and
 * its click handler work out the same geometry separately, so a size or offset changed in one must
 * be changed in the other. Scroll, tab, selection and the bind-capture flags are fields shared by
 * the render, mouse and key handlers. Edits go through dirty() for a debounced save, and
 * ConfigManager.flush() runs when a slider or graffiti-size drag ends and when the screen closes.
 */
package com.tallavo.client.gui;

import com.tallavo.TallaVoMod;
import com.tallavo.client.cosmetics.DeltaCosmeticManager;
import com.tallavo.client.hud.HudManager;
import com.tallavo.client.hud.HudStack;
import com.tallavo.client.hud.HudWidget;
import com.tallavo.client.hud.IslandPet;
import com.tallavo.client.hud.NotificationCenter;
import com.tallavo.client.input.BindManager;
import com.tallavo.client.module.ModuleDefinition;
import com.tallavo.client.module.ModuleRegistry;
import com.tallavo.client.net.AuthManager;
import com.tallavo.client.net.SyncClient;
import com.tallavo.client.overlay.GraffitiRenderer;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.Lang;
import com.tallavo.client.render.RenderUtil;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_10799;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

public class TetraMenuScreen extends TetraScreen {
    /**
     * Fixed layout metrics in UI pixels. The window is at most MAX_W wide, the sidebar takes
     * SIDEBAR_W of it, and module cards are CARD_H tall with GAP between them. The card toggle is
     * TOGGLE_W by TOGGLE_H, so its knob can travel 24 - 13 = 11 px.
     */
    private final int MAX_W      = 620;
    private final int PANEL_W    = 280;
    private final int PANEL_GAP  = 12;
    private final int SIDEBAR_W  = 132;
    private final int PAD        = 14;
    private final int HEADER_H   = 42;
    private final int FOOTER_H   = 12;
    private final int CARD_H     = 42;
    private final int GAP        = 8;
    private final int TOGGLE_W   = 24;
    private final int TOGGLE_H   = 13;
    /**
     * Id of the card whose bind label was clicked and is now waiting for a key or mouse button;
     * null when no quick bind is pending. Any click that does not capture a bind clears it.
     */
    private String quickBindId = null;


    /**
     * Tab index is the position in this array. Rows match a tab by comparing their category with
     * the index, the render, click and scroll code branch on 4, 6 and 7, and the per-tab scroll
     * arrays are sized from its length, so reordering it changes all of these.
     */
    private static final String[] TAB_KEYS = {
        "tallavo.menu.tab.favorites", "tallavo.menu.tab.visual", "tallavo.menu.tab.hud",
        "tallavo.menu.tab.utility", "tallavo.menu.tab.waypoints", "tallavo.menu.tab.history",
        "tallavo.menu.tab.cosmetics", "tallavo.menu.tab.settings"
    };
    /**
     * Labels used when Lang has no translation, kept at the same index as TAB_KEYS.
     */
    private static final String[] TABS_FALLBACK = {"Избранное", "Визуал", "Интерфейс", "Утилиты", "Метки", "История", "Косметика", "Настройки"};
    /**
     * Wraps any index with floorMod, so -1 gives 7 and 8 gives 0. A Lang result equal to the key
     * itself counts as a missing translation and falls back to the built-in label.
     */
    private static String tabName(int i) { int idx = Math.floorMod(i, TAB_KEYS.length); String t = com.tallavo.client.render.Lang.t(TAB_KEYS[idx]); return t.equals(TAB_KEYS[idx]) ? TABS_FALLBACK[idx] : t; }
    /**
     * Same missing-translation rule as tabName, for any key with its own fallback.
     */
    private static String tr(String key, String fallback) { String t = com.tallavo.client.render.Lang.t(key); return t.equals(key) ? fallback : t; }

    /**
     * Accent palette drawn as swatches in the sidebar and cycled through for marker and loadout
     * colours. Comparisons against it mask off the top byte with 0x00FFFFFF, so a colour with a
     * different alpha still matches its swatch.
     */
    private static final int[] ACCENTS = {
        0xFF7C8CFF, 0xFF8B5CF6, 0xFF3B82F6, 0xFF22C55E, 0xFFEF4444
    };

    /**
     * One module card. The id ties it to settings, binds, favorites and recents, while get and set
     * read and write the live state. toggleT is the 0..1 animation value of the card switch.
     */
    private static final class Row {
        private final String id, label, description;
        private final int category;
        private final java.util.function.BooleanSupplier get;
        private final java.util.function.Consumer<Boolean> set;
        private float toggleT;
        private Row(String id, String l, String d, int c,
                    java.util.function.BooleanSupplier g, java.util.function.Consumer<Boolean> s) {
            // Label and description are resolved through Lang.module once, with the passed text as
            // fallback. Rows are built only once per screen, so they keep the text resolved at
            // that point.
            this.id = id; this.label = Lang.module(id + ".name", l); this.description = Lang.module(id + ".description", d); category = c; get = g; set = s;
        }
        String id(){ return id; } String label(){ return label; } String description(){ return description; }
        int category(){ return category; } java.util.function.BooleanSupplier get(){ return get; }
        java.util.function.Consumer<Boolean> set(){ return set; } float toggleT(){ return toggleT; }
    }

    /**
     * Shared shape of detail-panel controls. Search matches against label and hint, and the detail
     * panel draws the label.
     */
    private interface Setting { String label(); String hint(); }
    /**
     * Integer slider with inclusive bounds; applySlider maps the pointer position on the track
     * into min..max.
     */
    private record SliderW(String label, String hint, java.util.function.IntSupplier get,
            java.util.function.IntConsumer set, int min, int max) implements Setting {}
    private record ToggleW(String label, String hint, java.util.function.BooleanSupplier get,
            java.util.function.Consumer<Boolean> set) implements Setting {}
    /**
     * Cycles through options in order. A current value not in options leaves the index at 0, so
     * the next click selects options[1].
     */
    private record CyclerW(String label, String hint, String[] options,
            Supplier<String> get, java.util.function.Consumer<String> set) implements Setting {}
    /**
     * Card position relative to the content origin (x) and the unscrolled grid top (y). The render
     * and click code subtract scroll to get screen coordinates.
     */
    private record Box(Row row, int x, float y, int w, int h) {}

    private final List<Row> rows = new ArrayList<>();
    /**
     * Settings keyed by row id. Rows with no entry get an empty list from getOrDefault, so their
     * detail panel only shows the enable switch, the bind row if any and the reset button.
     */
    private final Map<String, List<Setting>> settings = new HashMap<>();
    /**
     * Opens on tab 1; favorites (0) and history (5) have no sidebar entry of their own for 5.
     */
    private int tab = 1;
    /**
     * Null means the detail panel is closed. panelT animates towards 1 while this is set and
     * towards 0 when it is not.
     */
    private String selectedId;
    private String search = "";
    /**
     * onlyActiveFilter is the header toggle; visibleOnlyActive records the value the visible-row
     * cache was built with.
     */
    private boolean onlyActiveFilter = false;
    private boolean visibleOnlyActive = false;
    /**
     * searchFocus routes typed characters into search. commandPalette makes Enter switch the first
     * match on instead of selecting it.
     */
    private boolean searchFocus, commandPalette;
    /**
     * Bind-capture flags. Key and mouse input handle them in the order graffiti, quick bind, swap
     * action, detail bind.
     */
    private boolean bindWaiting;
    private boolean swapActionWaiting;
    private boolean graffitiBindWaiting;
    private boolean graffitiSizeDragging;
    /**
     * Warning text for a bind that repeats another module's key; empty when none. A non-empty
     * message adds a 14 px line under the bind row, and detailClick adds the same 14 px so later
     * hit boxes stay aligned.
     */
    private String bindConflict = "";
    /**
     * scroll is the drawn offset; targetScroll is where input wants it. Each frame moves scroll
     * towards targetScroll.
     */
    private float scroll, targetScroll;
    /**
     * Index into DeltaCosmeticManager.Category values. The value equal to the number of categories
     * stands for the extra graffiti pill.
     */
    private int cosmeticCategory = 0;

    /**
     * Static, so a dragged window position carries over to the next menu opened in the same
     * session; -1 means centre the window.
     */
    private static int savedWinX = -1, savedWinY = -1;
    private boolean draggingWindow;
    private int dragWinOffX, dragWinOffY;
        /**
         * Scroll and target remembered per tab so switchTab can restore them.
         */
        private final float[] tabScroll = new float[TAB_KEYS.length];
    private final float[] tabTargetScroll = new float[TAB_KEYS.length];
    /**
     * True while a press on empty grid space drags the list; gridDragY is the last pointer y seen.
     */
    private boolean gridDragging;
    private double gridDragY;
    /**
     * Cached card boxes, rebuilt when layoutDirty is set or the UI size changes from layoutW and
     * layoutH.
     */
    private final List<Box> cardLayout = new ArrayList<>();
    private boolean layoutDirty = true;
    private int layoutW = -1, layoutH = -1;
    /**
     * Cached result of visibleRows and the inputs it was built from; visibleRows reuses the list
     * only while every input still matches.
     */
    private final List<Row> visibleCache = new ArrayList<>();
    private int visibleTab = -1, visibleFavorites = -1, visibleRecent = -1;
    private boolean visibleShowRisky, visibleSafeMode;
    private String visibleQuery = null;

    /**
     * Detail panel scroll with simple inertia: mouse wheel adds to detailVelocity and each frame
     * applies and damps it.
     */
    private float detailScroll;
    private float detailVelocity;
    /**
     * Reset button y as last drawn, so detailClick hits exactly where it was rendered; -1 until
     * the first render after a selection.
     */
    private int detailResetBtnY = -1;
    /**
     * Detail content height measured during the last render; 0 means not measured yet, and
     * detailContentH then estimates it.
     */
    private int detailContentHeight = 0;

    /**
     * Detail panel slide progress, 0 hidden and 1 fully in.
     */
    private float panelT;
    private float tabIndicatorX;

    private int dragStartX;
    /**
     * Slider being dragged, with the track position and width captured when the drag starts so
     * later drag events map onto the same track.
     */
    private SliderW dragging;
    private int dragTrackX, dragTrackW;

    /**
     * Time of the previous frame in ms; 0 marks the first frame.
     */
    private long lastFrame;
    private final float[] navHover = new float[3];
    private static final int TAB_GAP = 10;

    /**
     * Passes the title translation key to TetraScreen and sets its background flags: blur on, a
     * translucent scrim and no solid background colour.
     */
    public TetraMenuScreen() {
        super(class_2561.method_43471("tallavo.menu.title"));
        blurBackground     = true;
        scrimColor         = 0x42_000000;
        backgroundColor    = 0x00_000000;
    }

    @Override
    protected void method_25426() {
        if (!rows.isEmpty()) return;
        TetraConfig c = TallaVoMod.config();
        for (ModuleDefinition module : ModuleRegistry.all()) add(new Row(
                module.id(), module.name(), module.description(), module.menuTab(),
                module::enabled, module::setEnabled));

        // Toggle on writes CLEAR and off writes DEFAULT. Any other mode, such as STORM from the
        // cycler, still reads as on because only DEFAULT counts as off.
        add(new Row("weather", "Погода", "Клиентская погода", 1,
                () -> !"DEFAULT".equals(c.weatherMode),
                v -> c.weatherMode = v ? "CLEAR" : "DEFAULT"));
        // Same pattern as weather: on writes NIGHT and off writes DEFAULT, while the cycler can
        // choose any mode.
        add(new Row("timeChanger", "Время суток", "Клиентское время суток", 1,
                () -> !"DEFAULT".equals(c.timeMode),
                v -> c.timeMode = v ? "NIGHT" : "DEFAULT"));
        // Writes both sneak fields together so they never disagree after a click here.
        add(new Row("sneakState", "Крадучись", "Переключаемый режим крадучись", 3,
                () -> c.toggleSneakState,
                v -> { c.toggleSneakState = v; c.toggleSneak = v; }));
        // Settings come after the rows, though they only need the config.
        buildSettings(c);
    }

    private void add(Row row) { rows.add(row); }

    /**
     * Each map key must equal a row id, because the detail panel, search and reset look settings
     * up by selectedId or row id. An entry whose id has no row is never shown.
     */
    private void buildSettings(TetraConfig c) {
        // The width is a float but the slider works in tenths: 2.5 reads as 25, and setting 25
        // stores 2.5. The 5..50 range therefore spans 0.5 to 5.0.
        settings.put("blockOutline", List.of(
            new SliderW("Толщина ×10",      "Толщина линии обводки",            () -> Math.round(c.outlineWidth * 10f), v -> c.outlineWidth = v / 10f, 5, 50),
            new ToggleW("Заливка блока",     "Полупрозрачная подсветка граней",  () -> c.blockOutlineFill,              v -> c.blockOutlineFill = v),
            new SliderW("Альфа заливки",     "Прозрачность заливки (0..120)",    () -> c.blockOutlineFillAlpha,         v -> c.blockOutlineFillAlpha = v, 0, 120),
            new ToggleW("Радужный цвет",     "Плавная переливка цвета контура",  () -> c.blockOutlineRainbow,           v -> c.blockOutlineRainbow = v),
            new ToggleW("Пульсация",          "Плавное дыхание прозрачности",      () -> c.blockOutlinePulse,             v -> c.blockOutlinePulse = v)));
        settings.put("worldTint", List.of(
            new SliderW("Сила", "Непрозрачность фильтра", () -> c.tintAlpha, v -> c.tintAlpha = v, 0, 96)));
        settings.put("fog", List.of(
            new SliderW("Начало, %", "Начало тумана", () -> c.fogStartPct, v -> c.fogStartPct = v, 5, 100),
            new SliderW("Конец, %", "Конец тумана", () -> c.fogEndPct, v -> c.fogEndPct = v, 10, 150)));
        settings.put("jumpParticles", List.of(
            new SliderW("Плотность", "Количество частиц", () -> c.jumpParticleCount, v -> c.jumpParticleCount = v, 6, 60)));
        settings.put("targetHud", List.of(
            new SliderW("Дальность", "Дальность поиска цели", () -> c.targetRange, v -> c.targetRange = v, 10, 64)));
        settings.put("targetRing", List.of(
            new CyclerW("Стиль кольца", "Форма 3D-кольца цели",
                new String[]{"SCANNER","DOUBLE","PULSE","CIRCLE"}, () -> c.targetRingStyle, v -> c.targetRingStyle = v),
            new ToggleW("Цвет по HP цели", "Зелёный -> красный в зависимости от HP",
                () -> c.targetRingHpColor, v -> c.targetRingHpColor = v)));
        settings.put("hitColor", List.of(
            new CyclerW("Цвет оверлея", "Цвет вспышки при попадании по сущности",
                new String[]{"ACCENT","RED","WHITE","GREEN","CYAN","GOLD"}, () -> c.hitColorPreset, v -> c.hitColorPreset = v),
            new SliderW("Прозрачность", "Непрозрачность оверлея урона",
                () -> c.hitColorAlpha, v -> c.hitColorAlpha = v, 20, 240)));
        settings.put("damageNumbers", List.of(
            new ToggleW("Цвет критов", "Подсвечивать критические удары золотым",
                () -> c.damageNumbersCritColor, v -> c.damageNumbersCritColor = v)));
        settings.put("particlesMultiplier", List.of(
            new SliderW("Множитель, %", "Количество частиц в мире (0..300%)",
                () -> c.particlesFactorPct, v -> c.particlesFactorPct = v, 0, 300)));
        settings.put("keystrokes", List.of(
            new ToggleW("График CPS (5с)", "Мини-график кликов под клавишами",
                () -> c.keystrokesShowCpsGraph, v -> c.keystrokesShowCpsGraph = v)));
        settings.put("armorHud", List.of(
            new CyclerW("Отображение", "Полоса, проценты или прочность",
                new String[]{"BAR","PERCENT","VALUE"}, () -> c.armorDisplayMode, v -> c.armorDisplayMode = v),
            new ToggleW("Левая рука", "Показывать предмет во второй руке",
                () -> c.armorShowOffhand, v -> c.armorShowOffhand = v)));
        settings.put("effectsHud", List.of(
            new ToggleW("Скрыть ваниль", "Скрывать стандартные иконки зелий",
                () -> c.effectsHideVanilla, v -> c.effectsHideVanilla = v),
            new CyclerW("Сортировка", "Порядок эффектов в карточке",
                new String[]{"DURATION","NAME"}, () -> c.effectsSortMode, v -> c.effectsSortMode = v)));
        settings.put("customCrosshair", List.of(
            new ToggleW("Обводка 1px", "Тёмный контур для читаемости", () -> c.crossOutline, v -> c.crossOutline = v),
            new ToggleW("Цвет по цели", "Подсветка прицела на живой цели",
                () -> c.crossTargetColor, v -> c.crossTargetColor = v),
            new ToggleW("Динамика", "Расширение при движении и ударе",
                () -> c.crossDynamic, v -> c.crossDynamic = v)));
        settings.put("durabilityAlert", List.of(
            new SliderW("Порог, %", "Когда показать предупреждение",
                () -> c.durabilityThreshold, v -> c.durabilityThreshold = v, 5, 50)));
        // The weather cycler offers STORM, which the card toggle cannot produce; the toggle only
        // switches between DEFAULT and CLEAR.
        settings.put("weather", List.of(new CyclerW("Режим", "Клиентская погода",
            new String[]{"DEFAULT","CLEAR","STORM"}, () -> c.weatherMode, v -> c.weatherMode = v)));
        settings.put("timeChanger", List.of(new CyclerW("Режим", "Клиентское время",
            new String[]{"DEFAULT","DAY","SUNSET","NIGHT"}, () -> c.timeMode, v -> c.timeMode = v)));
        settings.put("smoothZoom", List.of(
            new SliderW("Кратность зума", "Приближение при удержании C", () -> c.zoomFactor, v -> c.zoomFactor = v, 2, 25),
            new ToggleW("Колесо мыши", "Изменять зум прокруткой колеса", () -> c.zoomScrollEnabled, v -> c.zoomScrollEnabled = v)));
        settings.put("noHurtCam", List.of(
            new SliderW("Сила тряски, %", "0% = полностью выключена", () -> c.hurtCamStrengthPct, v -> c.hurtCamStrengthPct = v, 0, 100)));
        settings.put("noFireOverlay", List.of(
            new SliderW("Высота огня, %", "100% = стандартно (если 'Без огня' выкл.)", () -> c.lowFirePct, v -> c.lowFirePct = v, 0, 100)));
        settings.put("lowHpVignette", List.of(
            new SliderW("Порог HP", "При каком здоровье появляется виньетка", () -> c.lowHpThreshold, v -> c.lowHpThreshold = v, 2, 14)));
        settings.put("scoreboardTweaks", List.of(
            new ToggleW("Убрать числа", "Скрывает красные числа справа в табло", () -> c.scoreboardHideNumbers, v -> c.scoreboardHideNumbers = v),
            new SliderW("Сдвиг по Y", "Вертикальное смещение табло", () -> c.scoreboardOffsetY, v -> c.scoreboardOffsetY = v, -60, 60)));
        settings.put("killEffect", List.of(
            new CyclerW("Стиль эффекта", "Эффект при победе над целью",
                new String[]{"SPARKS","LIGHTNING_VISUAL","SOUL_BURST","NOVA"}, () -> c.killEffectStyle, v -> c.killEffectStyle = v)));
        settings.put("unfocusedFps", List.of(
            new SliderW("Лимит в фоне", "Макс. FPS при свёрнутом окне", () -> c.unfocusedFpsLimit, v -> c.unfocusedFpsLimit = v, 5, 60)));
        settings.put("fpsPingHud", List.of(
            new ToggleW("1% Low FPS", "Показывать просадки 1% low", () -> c.show1PercentLowFps, v -> c.show1PercentLowFps = v)));
        // Delay has a floor of 1 tick, matching its hint, and a ceiling of 6.
        settings.put("itemSwap", List.of(
            new CyclerW("Режим свапа", "Что меняет свап во вторую руку",
                new String[]{"SPHERE_TOTEM","SPHERE_SPHERE","TOTEM_TOTEM"}, () -> c.swapMode, v -> c.swapMode = v),
            new SliderW("Задержка, тики", "Интервал между действиями (не быстрее 1 тика)", () -> c.swapDelayTicks, v -> c.swapDelayTicks = v, 1, 6)));
        settings.put("lowShield", List.of(
            new SliderW("Опустить щит, %", "Насколько ниже держать щит в левой руке", () -> c.shieldOffset, v -> c.shieldOffset = v, 5, 55)));
        settings.put("customHand", List.of(
            new SliderW("Отдаление, %", "Смещение рук вперёд", () -> c.handOffsetZ, v -> c.handOffsetZ = v, 0, 50),
            new SliderW("Высота, %", "Смещение рук по вертикали", () -> c.handOffsetY, v -> c.handOffsetY = v, -30, 30),
            new SliderW("Масштаб, %", "Размер предметов в руках", () -> c.handScale, v -> c.handScale = v, 50, 140)));
        settings.put("tapeMouse", List.of(
            new CyclerW("Режим", "ЛКМ/ПКМ клик или удержание", new String[]{"LMB","RMB","HOLD_LMB","HOLD_RMB"}, () -> c.tapeMouseMode, v -> c.tapeMouseMode = v),
            new SliderW("Интервал, мс", "Задержка между кликами", () -> c.tapeMouseDelayMs, v -> c.tapeMouseDelayMs = v, 50, 1000)));
        settings.put("swingAnimations", List.of(
            new CyclerW("Стиль взмаха", "Анимация удара рукой",
                new String[]{"SMOOTH","BLOCK","SPIN"}, () -> c.swingMode, v -> c.swingMode = v)));
    }

    /**
     * Window width is MAX_W capped to the UI width less a 12 px margin on each side, so a 500 px
     * UI gives 476. Height follows the same rule with a 436 px cap.
     */
    private int winW() { return Math.min(MAX_W, uiW() - 24); }
    private int winH() { return Math.min(436, uiH() - 24); }
    /**
     * A saved position is clamped into [12, maxX]; otherwise the window is centred. For a 900 px
     * UI and a 620 px window, maxX is 268 and the centred x is 140.
     */
    private int winX() {
        int maxX = Math.max(12, uiW() - winW() - 12);
        if (savedWinX >= 0) return Math.max(12, Math.min(savedWinX, maxX));
        return Math.max(12, (uiW() - winW()) / 2);
    }
    private int winY() {
        int maxY = Math.max(12, uiH() - winH() - 12);
        if (savedWinY >= 0) return Math.max(12, Math.min(savedWinY, maxY));
        return Math.max(12, (uiH() - winH()) / 2);
    }
    /**
     * Content begins after the sidebar plus padding, at winX + 132 + 14 + 4 = winX + 150.
     */
    private int contentX() { return winX() + SIDEBAR_W + PAD + 4; }
    /**
     * Content width is window width less sidebar, both paddings and 2 px: a 620 px window gives
     * 458.
     */
    private int contentW() { return winW() - SIDEBAR_W - PAD * 2 - 2; }
    private int cols() { return 2; }
    /**
     * Two columns share the content width less one gap: (458 - 8) / 2 = 225 px per card.
     */
    private int cardW() { return (contentW() - GAP * (cols() - 1)) / cols(); }
    /**
     * The grid band lies between the header and the footer strip; scissoring, culling and click
     * filtering all use these two bounds.
     */
    private int gridTop() { return winY() + HEADER_H; }
    private int gridBottom() { return winY() + winH() - FOOTER_H; }
    /**
     * Puts the panel right of the window when it fits, otherwise left of it, otherwise over the
     * window's right edge. The result is offset by (1 - ease(panelT)) * 24, so it slides in from
     * 24 px to the right: panelT 0 adds 24 and panelT 1 adds 0.
     */
    private int panelX() {
        int rightSpace = uiW() - (winX() + winW() + PANEL_GAP);
        int target;
        if (rightSpace >= panelW() + GAP) target = winX() + winW() + PANEL_GAP;
        else if (winX() >= panelW() + PANEL_GAP + GAP) target = winX() - panelW() - PANEL_GAP;
        else target = winX() + winW() - panelW();
        return Math.round(target + (1f - ease(panelT)) * 24f);
    }
    /**
     * Panel is 280 px wide, shrunk to the UI width less 24 but never below 180.
     */
    private int panelW() { return Math.min(PANEL_W, Math.max(180, uiW() - 24)); }

    /**
     * Cubic ease-out: fast at the start and slow near the end, so t = 0.5 gives 0.875.
     */
    private static float ease(float t) { return 1f - (1f - t) * (1f - t) * (1f - t); }

    private int tabsFitW = -1; private boolean tabsFit;
    private boolean tabsFit() {
        if (tabsFitW != winW()) {
            tabsFitW = winW(); int sum = 0;
            for (int i = 0; i < TAB_KEYS.length; i++) sum += RenderUtils.textWidth(tabName(i), Fonts.Size.DESC) + 10;
            tabsFit = sum - 10 <= winW() - 28 - SIDEBAR_W - 10;
        }
        return tabsFit;
    }
    private String tabLabel(int index) { return tabName(index); }

    @Override
    protected void renderContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        long now = System.currentTimeMillis();
        // Frame time is capped at 50 ms so a stall does not make animations jump; the first frame
        // assumes 16 ms.
        float ms = lastFrame == 0 ? 16 : Math.min(50, now - lastFrame);
        lastFrame = now;
        // Panel speed is ms / 220, about 0.073 per 16 ms frame. Reduced animations use 1, which
        // snaps the panel straight to its target.
        float speed = TallaVoMod.config().reducedAnimations ? 1f : ms / 220f;
        panelT = approach(panelT, selectedId == null ? 0f : 1f, speed);
        ensureLayout();
        // The clamp is skipped while drag-scrolling so the list can be pulled past its ends; the
        // next frame after release clamps it back.
        if (!gridDragging) targetScroll = clamp(targetScroll, 0f, maxScroll());
        // Time-based blend: 1 - exp(-16 * 0.018) is about 0.25 at 16 ms, so the approach rate
        // stays the same at different frame rates.
        float scrollBlend = TallaVoMod.config().reducedAnimations ? 1f
            : 1f - (float) Math.exp(-ms * 0.018f);
        scroll = approach(scroll, targetScroll, scrollBlend);
        // Snaps the last hundredth of a pixel so scroll settles exactly on the target.
        if (Math.abs(targetScroll - scroll) < 0.01f) scroll = targetScroll;
        // Applies wheel velocity, damps it by 0.78 per frame and keeps detailScroll between 0 and
        // content height - window height + 24.
        detailScroll += detailVelocity;
        detailVelocity *= 0.78f;
        detailScroll = Math.max(0, Math.min(Math.max(0, detailContentH() - winH() + 24), detailScroll));

        int x = winX(), y = winY(), w = winW(), h = winH();
        int rad = Math.round(14f * TallaVoMod.config().radiusScale);
        RenderUtils.flatCard(ctx, x, y, w, h, rad, 0xDF_21242D, 0x22_FFFFFF);

        renderSidebar(ctx, mouseX, mouseY, x, y, h);
        renderHeader(ctx, mouseX, mouseY, x, y, w);

        // Clips the tab content to the grid band. The special tabs are shown only with an empty
        // search; any query shows matching cards from every tab.
        RenderUtil.pushScissor(ctx, contentX() - 2, gridTop(), x + w - 8, gridBottom());
        if (tab == 4 && search.isBlank()) renderMarkers(ctx, mouseX, mouseY);
        else if (tab == 6 && search.isBlank()) renderCosmetics(ctx, mouseX, mouseY);
        else if (tab == 7 && search.isBlank()) renderGeneralSettings(ctx, mouseX, mouseY);
        else renderCards(ctx, mouseX, mouseY);
        RenderUtil.popScissor(ctx);
        // The fade is drawn after the scissor is released.
        renderScrollFade(ctx, contentX() - 2, gridTop(), contentW() + 4, gridBottom() - gridTop());

        // The detail panel and the tooltip are drawn last so they lie over the grid.
        if (panelT > 0.005f && selectedId != null) renderDetail(ctx, mouseX, mouseY);
        // No card tooltip while typing or on the general settings tab.
        if (!searchFocus && tab != 7) renderCardTooltip(ctx, mouseX, mouseY);
    }

    /**
     * The search box is 124 px wide at the right of the content area and the filter pill is 58 px
     * wide, 6 px left of it. mouseClickedDesign uses the same offsets (searchX and searchX - 64).
     * The label pill width is 10 + label + 8 + 12 + tab title + 10.
     */
    private void renderHeader(class_332 ctx, int mx, int my, int x, int y, int w) {
        int cx = contentX(), cw = contentW();
        String tabTitle = tabName(tab);
        int label1W = RenderUtils.textWidth("TallaVo", Fonts.Size.DESC);
        int label2W = RenderUtils.textWidth(tabTitle, Fonts.Size.DESC);
        int pillW = 10 + label1W + 8 + 12 + label2W + 10;
        RenderUtils.flatCard(ctx, cx, y + 10, pillW, 22, 7, 0x8C_15171F, 0x14_FFFFFF);
        RenderUtils.text(ctx, "TallaVo", cx + 8, y + 16, 0xFFD4D7E2, Fonts.Size.DESC);
        int iconX = cx + 8 + label1W + 7;
        drawCatGlyph(ctx, iconX, y + 15, tab, RenderUtils.accent());
        RenderUtils.text(ctx, tabTitle, iconX + 13, y + 16, RenderUtils.accent(), Fonts.Size.DESC);
        int sw = 124, sx = cx + cw - sw;
        int fw = 58, fx = sx - fw - 6;
        RenderUtils.flatCard(ctx, fx, y + 10, fw, 22, 7, onlyActiveFilter ? RenderUtils.accentA(0x36) : 0x8C_15171F,
            onlyActiveFilter ? RenderUtils.accent() : 0x14_FFFFFF);
        RenderUtils.textCentered(ctx, "Активн.", fx + fw / 2, y + 16, onlyActiveFilter ? RenderUtils.accent() : 0xFFD4D7E2, Fonts.Size.DESC);
        RenderUtils.flatCard(ctx, sx, y + 10, sw, 22, 7, 0x8C_15171F,
            searchFocus ? RenderUtils.accent() : 0x14_FFFFFF);
        String searchHint = tr("tallavo.menu.search", "Поиск");
        // An empty query shows the hint, or the Ctrl+K text while the command palette is open. A
        // focused query gets a trailing underscore as a cursor.
        String shown = search.isEmpty() ? (commandPalette ? "Ctrl+K…" : searchHint)
            : search + (searchFocus ? "_" : "");
        // Text is clipped to the box width less 28 px so it never runs under the search glyph.
        RenderUtils.textClip(ctx, shown, sx + 10, y + 16, sw - 28,
            search.isEmpty() ? 0xFF848898 : 0xFFF2F2F7, Fonts.Size.DESC);
        RenderUtils.searchGlyph(ctx, sx + sw - 18, y + 15, 10, 0xFFD4D7E2);
    }

    /**
     * Items start at sy + 10 + 15 and each takes 22 px, and every group break adds 6 + 15 = 21 px;
     * sidebarClick walks the same steps. Kinds 10, 11 and 12 open other screens and are never
     * drawn as active.
     */
    private void renderSidebar(class_332 ctx, int mx, int my, int x, int y, int h) {
        int sx = x + 8, sy = y + 8, sw = SIDEBAR_W, sh = h - 16;
        RenderUtils.flatCard(ctx, sx, sy, sw, sh, 10, 0x99_161820, 0x14_FFFFFF);
        int cy = sy + 10;
        RenderUtils.text(ctx, tr("tallavo.menu.group.visual", "Визуал"), sx + 10, cy, 0xFF7D8192, Fonts.Size.DESC);
        cy += 15;
        cy = sidebarItem(ctx, mx, my, sx, cy, sw, tabName(1), 1, tab == 1);
        cy = sidebarItem(ctx, mx, my, sx, cy, sw, tabName(2), 2, tab == 2);
        cy = sidebarItem(ctx, mx, my, sx, cy, sw, tabName(0), 0, tab == 0);
        cy += 6;
        RenderUtils.text(ctx, tr("tallavo.menu.group.other", "Прочее"), sx + 10, cy, 0xFF7D8192, Fonts.Size.DESC);
        cy += 15;
        cy = sidebarItem(ctx, mx, my, sx, cy, sw, tabName(3), 3, tab == 3);
        cy = sidebarItem(ctx, mx, my, sx, cy, sw, tabName(6), 6, tab == 6);
        cy += 6;
        RenderUtils.text(ctx, tr("tallavo.menu.group.client", "Клиент"), sx + 10, cy, 0xFF7D8192, Fonts.Size.DESC);
        cy += 15;
        cy = sidebarItem(ctx, mx, my, sx, cy, sw, tr("tallavo.menu.item.themes", "Темы"), 10, false);
        cy = sidebarItem(ctx, mx, my, sx, cy, sw, tabName(4), 4, tab == 4);
        cy = sidebarItem(ctx, mx, my, sx, cy, sw, tr("tallavo.menu.item.configs", "Профили"), 11, false);
        cy = sidebarItem(ctx, mx, my, sx, cy, sw, tr("tallavo.menu.item.hud_editor", "Редактор HUD"), 12, false);
        cy = sidebarItem(ctx, mx, my, sx, cy, sw, tabName(7), 7, tab == 7);
        // The account button sits 52 px above the sidebar bottom and the swatch row 22 px above
        // it; sidebarClick uses the same two offsets.
        int accY = sy + sh - 52;
        boolean accHov = in(mx, my, sx + 6, accY, sw - 12, 22);
        RenderUtils.flatCard(ctx, sx + 6, accY, sw - 12, 22, 6,
            accHov ? 0x26_FFFFFF : 0x14_FFFFFF, 0x16_FFFFFF);
        boolean logged = AuthManager.isLoggedIn();
        boolean wsOk = SyncClient.isConnected();
        // Dot colour has three states: sync connected, logged in without a connection, and logged
        // out.
        int dotCol = wsOk ? 0xFF3DDC84 : (logged ? 0xFFFFB74D : 0xFF7D8192);
        RenderUtils.iconCircle(ctx, sx + 13, accY + 7, 8, dotCol);
        String accLabel = logged ? AuthManager.username() : "Войти";
        RenderUtils.textClip(ctx, accLabel, sx + 26, accY + 7, sw - 38,
                logged ? 0xFFF2F2F7 : 0xFFD0D3DF, Fonts.Size.DESC);
        int ay = sy + sh - 22, ax = sx + 10;
        for (int color : ACCENTS) {
            RenderUtils.iconCircle(ctx, ax, ay, 14, color);
            // The current accent is ringed when its RGB matches a swatch, ignoring alpha.
            if ((TallaVoMod.config().accentColor & 0x00FFFFFF) == (color & 0x00FFFFFF))
                RenderUtils.drawRoundedOutline(ctx, ax - 1, ay - 1, 16, 16, 8, 0xFFF2F2F7);
            ax += 19;
        }
        // The "+" button follows the last swatch, at sx + 10 + 5 * 19.
        RenderUtils.flatCard(ctx, ax, ay, 14, 14, 7, 0x0A_FFFFFF, 0x12_FFFFFF);
        RenderUtils.textCentered(ctx, "+", ax + 7, ay + 3, 0xFFF2F2F7, Fonts.Size.SMALL);
    }

    /**
     * Draws one 20 px entry with a highlight when active or hovered, and returns the y of the next
     * entry 22 px lower.
     */
    private int sidebarItem(class_332 ctx, int mx, int my, int sx, int cy, int sw, String label, int iconKind, boolean active) {
        boolean hov = in(mx, my, sx + 6, cy, sw - 12, 20);
        if (active || hov) RenderUtils.fillRoundRect(ctx, sx + 6, cy, sw - 12, 20, 6, active ? 0x22_FFFFFF : 0x12_FFFFFF);
        int col = active ? RenderUtils.accent() : (hov ? 0xFFF2F2F7 : 0xFFD0D3DF);
        drawCatGlyph(ctx, sx + 14, cy + 5, iconKind, col);
        RenderUtils.text(ctx, label, sx + 30, cy + 6, col, Fonts.Size.DESC);
        return cy + 22;
    }

    /**
     * kind is a tab index or a card category; any value without a case gets a small filled dot.
     */
    private static void drawCatGlyph(class_332 ctx, int x, int y, int kind, int color) {
        switch (kind) {
            case 1 -> {
                RenderUtils.drawRoundedOutline(ctx, x + 1, y + 1, 9, 9, 2, color);
                RenderUtils.fillRoundRect(ctx, x + 4, y + 4, 3, 3, 1, color);
            }
            case 2 -> {
                RenderUtils.fillRoundRect(ctx, x + 4, y, 2, 10, 1, color);
                RenderUtils.fillRoundRect(ctx, x, y + 4, 10, 2, 1, color);
                RenderUtils.fillRoundRect(ctx, x + 3, y + 3, 4, 4, 2, color);
            }
            case 3 -> {
                RenderUtils.drawRoundedOutline(ctx, x, y, 4, 4, 1, color);
                RenderUtils.drawRoundedOutline(ctx, x + 6, y, 4, 4, 1, color);
                RenderUtils.drawRoundedOutline(ctx, x, y + 6, 4, 4, 1, color);
                RenderUtils.drawRoundedOutline(ctx, x + 6, y + 6, 4, 4, 1, color);
                RenderUtils.fillRoundRect(ctx, x + 3, y + 3, 4, 4, 0, color);
            }
            case 4 -> RenderUtils.markerGlyph(ctx, x, y, 10, color);
            case 10 -> RenderUtils.paletteGlyph(ctx, x, y, 10, color);
            case 11 -> RenderUtils.gridGlyph(ctx, x, y, 10, color);
            case 12 -> RenderUtils.crosshairGlyph(ctx, x, y, 10, color);
            default -> RenderUtils.fillRoundRect(ctx, x + 2, y + 2, 6, 6, 3, color);
        }
    }

    /**
     * Adds 12 px gradient bands at the grid's top and bottom while there is content scrolled past
     * that edge. It always uses maxScroll for the current tab, and skips areas shorter than 32 px.
     */
    private void renderScrollFade(class_332 ctx, int x, int y, int w, int h) {
        if (h < 32) return;
        float max = maxScroll();
        boolean topFade = scroll > 2f;
        boolean botFade = scroll < max - 2f;
        if (!topFade && !botFade) return;
        // flush runs before the raw method_25294 fills.
        RenderUtils.flush(ctx);
        int band = 12;
        for (int i = 0; i < band; i++) {
            // Alpha falls linearly from the edge inwards: i = 0 gives 216 and i = 11 gives 18.
            int alpha = Math.round(216f * (band - i) / band);
            int col = (alpha << 24) | (0x0B_0B12);
            if (topFade) ctx.method_25294(x, y + i, x + w, y + i + 1, col);
            if (botFade) ctx.method_25294(x, y + h - 1 - i, x + w, y + h - i, col);
        }
    }
    /**
     * Returns the rows for the current tab, query and filters, reusing visibleCache while every
     * key input is unchanged. The key uses the sizes of the favorites and recent lists, not their
     * contents. An active-only filter always forces a rebuild, because switch states can change
     * without any key input changing.
     */
    private List<Row> visibleRows() {
        TetraConfig config = TallaVoMod.config();
        boolean safeMode = ModuleRegistry.isSafeMode();
        if (visibleTab == tab && visibleFavorites == config.favorites.size() && visibleRecent == config.recentModules.size()
            && visibleShowRisky == config.showRiskyModules && visibleSafeMode == safeMode && visibleOnlyActive == onlyActiveFilter && !onlyActiveFilter && search.equals(visibleQuery))
            return visibleCache;
        visibleTab = tab; visibleFavorites = config.favorites.size(); visibleRecent = config.recentModules.size();
        // A rebuild marks the layout dirty so ensureLayout regenerates the card boxes from the new
        // list.
        visibleShowRisky = config.showRiskyModules; visibleSafeMode = safeMode; visibleQuery = search; layoutDirty = true;
        visibleCache.clear();
        String q = search.toLowerCase(Locale.ROOT).trim();
        for (Row r : rows) {
            ModuleDefinition def = ModuleRegistry.get(r.id());
            // Risky modules are dropped in safe mode or when showing them is off. Rows with no
            // registry definition, such as weather, are never dropped here.
            if (def != null && def.risk() && (safeMode || !config.showRiskyModules)) continue;
            // A non-blank query ignores the tab. Otherwise tab 0 keeps favorites, tab 5 keeps
            // recents and any other tab keeps rows whose category equals the tab index.
            boolean tabMatch = !search.isBlank() || switch (tab) {
                case 0 -> TallaVoMod.config().favorites.contains(r.id());
                case 5 -> TallaVoMod.config().recentModules.contains(r.id());
                default -> r.category() == tab;
            };
            // The query is lower-cased and trimmed once, then matched as a substring of the label
            // or description.
            boolean queryMatch = q.isEmpty() || r.label().toLowerCase(Locale.ROOT).contains(q)
                || r.description().toLowerCase(Locale.ROOT).contains(q);
            // Falls back to the row's setting labels and hints, so searching for a setting's name
            // finds its module.
            if (!queryMatch && !q.isEmpty())
                for (Setting s : settings.getOrDefault(r.id(), List.of()))
                    if (s.label().toLowerCase(Locale.ROOT).contains(q)
                        || s.hint().toLowerCase(Locale.ROOT).contains(q)) { queryMatch = true; break; }
            boolean activeMatch = !onlyActiveFilter || r.get().getAsBoolean();
            if (tabMatch && queryMatch && activeMatch) visibleCache.add(r);
        }
        // Records the filter value only after the rebuild.
        visibleOnlyActive = onlyActiveFilter;
        return visibleCache;
    }
    /**
     * Calls visibleRows first because it may set layoutDirty. Box i goes to row i / 2 and column i
     * % 2: i = 5 gives row 2, column 1, x = cw + 8 and y = 4 + 2 * 50 = 104.
     */
    private void ensureLayout() {
        List<Row> visible = visibleRows();
        if (!layoutDirty && layoutW == uiW() && layoutH == uiH()) return;
        layoutDirty = false; layoutW = uiW(); layoutH = uiH(); cardLayout.clear(); int cw = cardW();
        for (int i = 0; i < visible.size(); i++) {
            int row = i / cols(), col = i % cols();
            cardLayout.add(new Box(visible.get(i), col * (cw + GAP), 4 + row * (CARD_H + GAP), cw, CARD_H));
        }
    }
    private List<Box> boxes() { ensureLayout(); return cardLayout; }

    /**
     * 12 px padding plus one 50 px stride per row of two; 5 rows make 3 rows, so 162 px.
     */
    private int contentHeight(List<Row> visible) {
        return 12 + ((visible.size() + cols() - 1) / cols()) * (CARD_H + GAP);
    }

    /**
     * Scroll range per tab: waypoints take 50 px each plus 40 for the add button, general settings
     * never scroll, cosmetics use the item grid, and everything else uses the card grid.
     */
    private float maxScroll() {
        int viewH = gridBottom() - gridTop();
        if (search.isBlank() && tab == 4) return Math.max(0, TallaVoMod.config().markers.size() * 50 + 40 - viewH);
        if (search.isBlank() && tab == 7) return 0;
        if (search.isBlank() && tab == 6) {
            DeltaCosmeticManager.Category[] cats = DeltaCosmeticManager.Category.values();
            // The graffiti pseudo-category counts graffiti styles; any other index counts that
            // category's cosmetics.
            int count = cosmeticCategory == cats.length ? GraffitiRenderer.styles().size()
                : DeltaCosmeticManager.byCategory(cats[cosmeticCategory]).size();
            // Items sit two per row at 36 px, plus 36 px for the category pills above them. For
            // example, 7 items make 4 rows, so 36 + 144 = 180 px before the view height is
            // subtracted.
            int rows = (count + 1) / 2;
            return Math.max(0, 36 + rows * 36 - viewH);
        }
        return Math.max(0, contentHeight(visibleRows()) - viewH);
    }
    private static float clamp(float value, float min, float max) { return Math.max(min, Math.min(max, value)); }

    /**
     * Draws cards in two passes. All shapes come first, then a flush, then all text, so labels are
     * drawn over the backgrounds. Cards entirely above or below the grid band are skipped in both
     * passes.
     */
    private void renderCards(class_332 ctx, int mx, int my) {
        int x = contentX(), top = gridTop(), bottom = gridBottom();
        List<Box> list = boxes();
        for (Box b : list) {
            int bx = x + b.x(), by = Math.round(top + b.y() - scroll);
            if (by + b.h() < top || by > bottom) continue;
            Row r = b.row();
            boolean on = r.get().getAsBoolean(), selected = r.id().equals(selectedId);
            boolean hov = in(mx, my, bx, by, b.w(), b.h());
            // The switch animation moves 25% of the remaining distance each frame.
            r.toggleT = approach(r.toggleT(), on ? 1 : 0, 0.25f);
            int cardBg = hov ? 0xBE_1C1F2B : 0xA4_171A23;
            int cardBorder = selected ? RenderUtils.accent() : 0x16_FFFFFF;
            RenderUtils.flatCard(ctx, bx, by, b.w(), b.h(), 9, cardBg, cardBorder);
            boolean fav = TallaVoMod.config().favorites.contains(r.id());
            int iconCol = fav ? RenderUtils.accent() : (on ? 0xFFD8DCE8 : 0xFF969AA8);
            drawCatGlyph(ctx, bx + 10, by + 16, r.category(), iconCol);
            // The switch is right-aligned with a 10 px margin and centred vertically: (42 - 13) /
            // 2 = 14 px from the card top.
            int swX = bx + b.w() - TOGGLE_W - 10, swY = by + (b.h() - TOGGLE_H) / 2;
            // Track colour is blended between the off colour and the accent by toggleT.
            int trackCol = RenderUtils.mix(0xFF2D303D, RenderUtils.accent(), r.toggleT);
            RenderUtils.fillRoundRect(ctx, swX, swY, TOGGLE_W, TOGGLE_H, TOGGLE_H / 2, trackCol);
            // The knob slides 11 px as toggleT goes from 0 to 1.
            int knobX = Math.round(swX + 2 + r.toggleT * 11f);
            RenderUtils.iconCircle(ctx, knobX, swY + 2, TOGGLE_H - 4, 0xFFF4F5F8);
        }
        // Text goes in a second pass, after the shapes are flushed
        RenderUtils.flush(ctx);
        for (Box b : list) {
            int bx = x + b.x(), by = Math.round(top + b.y() - scroll);
            if (by + b.h() < top || by > bottom) continue;
            Row r = b.row();
            // A card waiting for a quick bind shows "..." in the accent colour instead of its
            // bind.
            class_304 kb = bindFor(r.id());
            boolean waitingThis = r.id().equals(quickBindId);
            String bindTxt = waitingThis ? "..." : formatBindShort(kb);
            int bindW = Fonts.measure(bindTxt, Fonts.Size.DESC);
            int swX = bx + b.w() - TOGGLE_W - 10;
            // The bind label sits 8 px left of the switch, and the title and description are
            // limited to the space before it, at least 24 px. With a 225 px card and a 20 px
            // label: swX = bx + 191, bindX = bx + 163, textW = 163 - 26 - 6 = 131.
            int bindX = swX - 8 - bindW;
            int textW = Math.max(24, bindX - (bx + 26) - 6);
            drawHighlightedDirect(ctx, r.label(), bx + 26, by + 8, textW);
            String desc = Fonts.truncate(r.description(), textW, Fonts.Size.DESC);
            Fonts.draw(ctx, desc, bx + 26, by + 23, 0xFF7F8394, Fonts.Size.DESC, Fonts.Weight.REGULAR);
            Fonts.draw(ctx, bindTxt, bindX, by + 16,
                    waitingThis ? RenderUtils.accent() : 0xFF8E92A2, Fonts.Size.DESC, Fonts.Weight.REGULAR);
        }
    }

    /**
     * Highlights the first case-insensitive match of the trimmed query in the already truncated
     * label. If the match was cut off by truncation, the label is drawn plain. The text is split
     * into before, match and after parts, each placed at the measured width of the parts before
     * it.
     */
    private void drawHighlightedDirect(class_332 ctx, String text, int x, int y, int maxW) {
        String shown = Fonts.truncate(text, maxW, Fonts.Size.BODY);
        String q = search.trim().toLowerCase(Locale.ROOT); if (q.isEmpty()) { Fonts.draw(ctx, shown, x, y, 0xFFF2F2F7, Fonts.Size.BODY, Fonts.Weight.REGULAR); return; }
        int at = shown.toLowerCase(Locale.ROOT).indexOf(q); if (at < 0) { Fonts.draw(ctx, shown, x, y, 0xFFF2F2F7, Fonts.Size.BODY, Fonts.Weight.REGULAR); return; }
        String before = shown.substring(0, at);
        String match = shown.substring(at, Math.min(shown.length(), at + q.length()));
        String after = shown.substring(Math.min(shown.length(), at + q.length()));
        Fonts.draw(ctx, before, x, y, 0xFFF2F2F7, Fonts.Size.BODY, Fonts.Weight.REGULAR);
        int mx = x + Fonts.measure(before, Fonts.Size.BODY);
        Fonts.draw(ctx, match, mx, y, RenderUtils.accent(), Fonts.Size.BODY, Fonts.Weight.REGULAR);
        Fonts.draw(ctx, after, mx + Fonts.measure(match, Fonts.Size.BODY), y, 0xFFF2F2F7, Fonts.Size.BODY, Fonts.Weight.REGULAR);
    }

    private void drawHighlighted(class_332 ctx, String text, int x, int y, int maxW) {
        String shown = Fonts.truncate(text, maxW, Fonts.Size.BODY);
        String q = search.trim().toLowerCase(Locale.ROOT); if (q.isEmpty()) { RenderUtils.text(ctx, shown, x, y, 0xFFF2F2F7, Fonts.Size.BODY); return; }
        int at = shown.toLowerCase(Locale.ROOT).indexOf(q); if (at < 0) { RenderUtils.text(ctx, shown, x, y, 0xFFF2F2F7, Fonts.Size.BODY); return; }
        String before = shown.substring(0, at);
        String match = shown.substring(at, Math.min(shown.length(), at + q.length()));
        String after = shown.substring(Math.min(shown.length(), at + q.length()));
        RenderUtils.text(ctx, before, x, y, 0xFFF2F2F7, Fonts.Size.BODY);
        int mx = x + Fonts.measure(before, Fonts.Size.BODY);
        RenderUtils.text(ctx, match, mx, y, RenderUtils.accent(), Fonts.Size.BODY);
        RenderUtils.text(ctx, after, mx + Fonts.measure(match, Fonts.Size.BODY), y, 0xFFF2F2F7, Fonts.Size.BODY);
    }

    /**
     * Screen coordinates of a box, shared by the tooltip and click code so they agree with
     * renderCards.
     */
    private int boxX(Box b) { return contentX() + b.x(); }
    private int boxY(Box b) { return Math.round(gridTop() + b.y() - scroll); }

    /**
     * Shows the description of the first card under the pointer, only while the pointer is inside
     * the grid band. The box is placed 12 px down-right of the pointer and clamped to stay 8 px
     * inside the UI.
     */
    private void renderCardTooltip(class_332 ctx, int mx, int my) {
        for (Box b : boxes()) {
            if (in(mx, my, boxX(b), boxY(b), b.w(), b.h()) && my >= gridTop() && my <= gridBottom()) {
                int w = Math.min(300, uiW() - 16), h = 34;
                int x = Math.max(8, Math.min(mx + 12, uiW() - w - 8));
                int y = Math.max(8, Math.min(my + 12, uiH() - h - 8));
                RenderUtils.flatCard(ctx, x, y, w, h, 8, 0xE6_101018, 0x12_FFFFFF);
                RenderUtils.textClip(ctx, b.row().description(), x + 8, y + 8, w - 16, 0xFFC2C2D4, Fonts.Size.DESC);
                return;
            }
        }
    }
    /**
     * Linear search by id; null when selectedId is null or matches no row.
     */
    private Row selectedRow() {
        for (Row r : rows) if (r.id().equals(selectedId)) return r; return null;
    }
    private List<Setting> selectedSettings() { return settings.getOrDefault(selectedId, List.of()); }
    /**
     * Uses the height measured in the last render when there is one. Otherwise it estimates from
     * the panel pieces: three settings plus a bind give 140 + 132 + 34 + 40 = 346.
     */
    private int detailContentH() {
        if (detailContentHeight > 0) return detailContentHeight;
        boolean hasEditor = "customCrosshair".equals(selectedId)
            || (ModuleRegistry.get(selectedId) != null && ModuleRegistry.get(selectedId).category() == ModuleDefinition.Category.HUD);
        return 140 + selectedSettings().size() * 44 + (hasBind(selectedId) ? 34 : 0) + ("itemSwap".equals(selectedId) ? 32 : 0) + (hasEditor ? 32 : 0) + 40;
    }

    private void renderDetail(class_332 ctx, int mx, int my) {
        Row r = selectedRow(); if (r == null) return;
        int x = panelX(), y = winY(), w = panelW(), h = winH();
        RenderUtils.flatCard(ctx, x, y, w, h, Math.round(18f * TallaVoMod.config().radiusScale), 0xE6_101018, 0x17_FFFFFF);
        RenderUtil.pushScissor(ctx, x + 2, y + 2, x + w - 2, y + h - 2);
        int cy = y + 12 - Math.round(detailScroll);
        RenderUtils.textClip(ctx, r.label(), x + 12, cy, w - 58, 0xFFF2F2F7, Fonts.Size.TITLE); cy += 24;
        for (String line : wrap(r.description(), w - 24)) { RenderUtils.text(ctx, line, x + 12, cy, 0xFFB4B4C6, Fonts.Size.DESC); cy += 11; }
        cy += 6;
        RenderUtils.text(ctx, "Включить модуль", x + 12, cy + 3, 0xFFF2F2F7, Fonts.Size.BODY);
        RenderUtils.flatSwitch(ctx, x + w - 40, cy, TOGGLE_W, TOGGLE_H, r.get().getAsBoolean() ? 1f : 0f);
        cy += 28;
        for (Setting s : selectedSettings()) {
            RenderUtils.text(ctx, s.label(), x + 12, cy, 0xFFB4B4C6, Fonts.Size.DESC);
            if (s instanceof SliderW slider) {
                RenderUtils.textRight(ctx, Integer.toString(slider.get().getAsInt()), x + w - 12, cy, 0xFFF2F2F7, Fonts.Size.BODY);
                int tx = x + 100, tw = w - 112;
                RenderUtils.fillRoundRect(ctx, tx, cy + 18, tw, 3, 1, 0xFF0A0A11);
                // Fill fraction within the slider range: 25 in 5..50 gives 20 / 45, about 0.44, so
                // a 168 px track fills about 75 px.
                float f = (slider.get().getAsInt() - slider.min()) / (float)(slider.max() - slider.min());
                RenderUtils.fillRoundRect(ctx, tx, cy + 18, Math.max(3, Math.round(tw*f)), 3, 1, RenderUtils.accent());
                // The knob is drawn 4 px left of the fill end so it sits centred on it.
                RenderUtils.iconCircle(ctx, tx + Math.round(tw*f) - 4, cy + 14, 9, 0xFFF2F2F7);
                // Only sliders show their hint, when the pointer is over the 36 px tall area
                // around the control.
                if (in(mx, my, x + 8, cy - 4, w - 16, 36)) tooltip(ctx, s.hint(), mx, my);
            } else if (s instanceof ToggleW toggle) {
                RenderUtils.flatSwitch(ctx, x + w - 40, cy + 12, TOGGLE_W, TOGGLE_H, toggle.get().getAsBoolean() ? 1f : 0f);
            } else if (s instanceof CyclerW cycler) {
                // Cyclers show the modeName label of the current value followed by an arrow.
                RenderUtils.textRight(ctx, modeName(cycler.get().get()) + "  ›", x + w - 12, cy + 14, 0xFFF2F2F7, Fonts.Size.BODY);
            }
            cy += 44;
        }
            if (hasBind(selectedId)) {
        RenderUtils.flatCard(ctx, x + 12, cy, w - 24, 26, 8, 0xFF0A0A11,
            bindWaiting ? RenderUtils.accent() : 0x12_FFFFFF);
        RenderUtils.text(ctx, "itemSwap".equals(selectedId) ? "Бинд активации" : "Бинд", x + 20, cy + 8, 0xFFB4B4C6, Fonts.Size.DESC);
            class_304 kb = bindFor(selectedId);
        String key = bindWaiting ? "Клавиша (Del=сброс)…"
            : (kb == null || kb.method_1415() ? "Не задан" : kb.method_16007().getString()+" (ПКМ)");
        RenderUtils.textRight(ctx, key, x+w-20, cy+7, bindWaiting ? RenderUtils.accent() : 0xFFF2F2F7, Fonts.Size.BODY);
        cy += 32;
        if (!bindConflict.isEmpty()) { RenderUtils.textClip(ctx, bindConflict, x+12, cy, w-24, 0xFFFF8B8B, Fonts.Size.DESC); cy += 14; }
    }
if ("itemSwap".equals(selectedId) && BindManager.swapAction() != null) {
        {
            RenderUtils.flatCard(ctx, x+12, cy, w-24, 26, 8, 0xFF0A0A11, swapActionWaiting ? RenderUtils.accent() : 0x12_FFFFFF);
            RenderUtils.text(ctx, "Бинд для свапа", x+20, cy+8, 0xFFB4B4C6, Fonts.Size.DESC);
            class_304 skb = BindManager.swapAction();
            String skey = swapActionWaiting ? "Клавиша (Del=сброс)…" : (skb.method_1415() ? "Не задан" : skb.method_16007().getString()+" (ПКМ)");
            RenderUtils.textRight(ctx, skey, x+w-20, cy+7, swapActionWaiting ? RenderUtils.accent() : 0xFFF2F2F7, Fonts.Size.BODY);
            cy += 32;
        }
    }

        ModuleDefinition def = ModuleRegistry.get(selectedId);
        if ("customCrosshair".equals(selectedId) || (def != null && def.category() == ModuleDefinition.Category.HUD)) {
            RenderUtils.flatCard(ctx, x + 12, cy, w-24, 26, 8, 0xFF0A0A11, RenderUtils.accentA(0x70));
            String edLabel = "customCrosshair".equals(selectedId) ? "Открыть редактор прицела" : "Открыть редактор HUD";
            RenderUtils.textCentered(ctx, edLabel, x + w/2, cy+8, RenderUtils.accent(), Fonts.Size.BODY);
            cy += 32;
        }
        // Stores the reset button y for detailClick.
        detailResetBtnY = cy;
        boolean resetHov = in(mx, my, x + 12, cy, w - 24, 26);
        RenderUtils.flatCard(ctx, x + 12, cy, w - 24, 26, 8,
            resetHov ? 0xFF16161F : 0xFF0A0A11, resetHov ? RenderUtils.accentA(0x70) : 0x12_FFFFFF);
        RenderUtils.textCentered(ctx, "Сбросить по умолчанию", x + w / 2, cy + 8,
            resetHov ? 0xFFF2F2F7 : 0xFFC2C2D4, Fonts.Size.BODY);
        // Measures the content from its scrolled start to 36 px below the reset button's top;
        // detailContentH uses this for the scroll bound.
        detailContentHeight = cy + 36 - (y + 12 - Math.round(detailScroll));
        RenderUtil.popScissor(ctx);
        boolean fav = TallaVoMod.config().favorites.contains(selectedId);
        // Star and close glyphs sit at x + w - 38 and x + w - 18, inside the hit boxes detailClick
        // tests at x + w - 48 and x + w - 28.
        RenderUtils.textCentered(ctx, fav ? "★" : "☆", x + w - 38, y + 10, fav ? RenderUtils.accent() : 0xFFB4B4C6, Fonts.Size.TITLE);
        RenderUtils.textCentered(ctx, "×", x + w - 18, y + 10, 0xFFB4B4C6, Fonts.Size.TITLE);
    }

    /**
     * Centres a 22 px hint box under the pointer, clamped horizontally to an 8 px margin and
     * vertically to end at least 6 px above the UI bottom.
     */
    private void tooltip(class_332 ctx, String text, int mx, int my) {
        int w = Math.min(230, uiW() - 16);
        int x = Math.max(8, Math.min(mx - w / 2, uiW() - w - 8));
        RenderUtils.flatCard(ctx, x, Math.min(uiH() - 28, my + 14), w, 22, 8, 0xE6_101018, 0x12_FFFFFF);
        RenderUtils.textClip(ctx, text, x + 8, Math.min(uiH() - 28, my + 14) + 7, w - 16, 0xFFC2C2D4, Fonts.Size.DESC);
    }

    /**
     * Draws one 42 px row per waypoint at a 50 px stride, then the add button after the list. It
     * loops over a copy of the list. Coordinates are cast to int, and the distance is shown only
     * when field_22787.field_1724 is non-null. markerClick uses the same row geometry.
     */
    private void renderMarkers(class_332 ctx, int mx, int my) {
        TetraConfig c = TallaVoMod.config();
        int x = contentX(), w = contentW(), y = gridTop() - Math.round(scroll);
        for (TetraConfig.Marker m : new ArrayList<>(c.markers)) {
            RenderUtils.flatCard(ctx, x, y, w, 42, 8, 0x0A_FFFFFF, 0x12_FFFFFF);
            RenderUtils.iconCircle(ctx, x + 10, y + 15, 10, m.color);
            String coords = String.format(java.util.Locale.ROOT, "%d %d %d · %s", (int) m.x, (int) m.y, (int) m.z, shortDim(m.dimension));
            RenderUtils.textClip(ctx, m.name, x + 28, y + 6, w - 190, 0xFFF2F2F7, Fonts.Size.BODY);
            String distance = field_22787.field_1724 == null ? "" : " · " + Math.round(field_22787.field_1724.method_73189().method_1022(new class_243(m.x, m.y, m.z))) + " м";
            RenderUtils.textClip(ctx, coords + distance, x + 28, y + 25, w - 150, 0xFFB4B4C6, Fonts.Size.DESC);
            RenderUtils.text(ctx, "Копировать", x + w - 112, y + 8, 0xFFC2C2D4, Fonts.Size.DESC);
            RenderUtils.text(ctx, "Удалить", x + w - 62, y + 25, 0xFFFF8B8B, Fonts.Size.DESC);
            y += 50;
        }
        RenderUtils.flatCard(ctx, x, y, w, 28, 8, 0xFF0A0A11, RenderUtils.accentA(0x77));
        RenderUtils.textCentered(ctx, "+ Добавить текущую позицию", x + w / 2, y + 9, 0xFFF2F2F7, Fonts.Size.BODY);
    }

    /**
     * Maps each cosmetic category to the config field that stores its chosen id. The switch
     * expression covers all five categories.
     */
    private String activeCosmeticId(TetraConfig c, DeltaCosmeticManager.Category cat) {
        return switch (cat) {
            case HATS -> c.selectedHat;
            case MASKS -> c.selectedMask;
            case WINGS -> c.selectedWing;
            case BACKPACKS -> c.selectedBackpack;
            case PETS -> c.selectedPet;
        };
    }

    /**
     * Stores the id and derives each category's enabled flags from whether it equals one of the
     * listed proc: ids. Choosing any other id clears those flags.
     */
    private void setActiveCosmeticId(TetraConfig c, DeltaCosmeticManager.Category cat, String id) {
        switch (cat) {
            case HATS -> { c.selectedHat = id; c.haloEnabled = "proc:halo".equals(id); c.coneHatEnabled = "proc:conehat".equals(id); c.crownEnabled = "proc:crown".equals(id); }
            case MASKS -> c.selectedMask = id;
            case WINGS -> { c.selectedWing = id; c.wingsEnabled = "proc:wings".equals(id); }
            case BACKPACKS -> { c.selectedBackpack = id; c.capeEnabled = "proc:cape".equals(id); c.auraEnabled = "proc:aura".equals(id); c.orbitsEnabled = "proc:orbits".equals(id); }
            case PETS -> { c.selectedPet = id; c.petEnabled = "proc:bulk".equals(id); }
        }
    }

    /**
     * Draws one pill per category plus a final graffiti pill, a master switch, a two-column item
     * list on the left and a 172 px preview column on the right. cosmeticsClick recomputes all of
     * these positions with the same numbers.
     */
    private void renderCosmetics(class_332 ctx, int mx, int my) {
        TetraConfig c = TallaVoMod.config();
        int x = contentX(), topY = gridTop() + 4, w = contentW();
        DeltaCosmeticManager.Category[] cats = DeltaCosmeticManager.Category.values();

        int cx = x;
        // The loop runs one past the last category to draw the extra graffiti pill.
        for (int i = 0; i <= cats.length; i++) {
            String label = i < cats.length ? cats[i].title : "Граффити";
            int bw = RenderUtils.textWidth(label, Fonts.Size.DESC) + 18;
            boolean sel = i == cosmeticCategory;
            RenderUtils.flatCard(ctx, cx, topY, bw, 22, 7, sel ? RenderUtils.accentA(0x38) : 0xFF0A0A11,
                sel ? RenderUtils.accent() : 0x12_FFFFFF);
            RenderUtils.textCentered(ctx, label, cx + bw / 2, topY + 6,
                sel ? 0xFFF2F2F7 : 0xFFB4B4C6, Fonts.Size.DESC);
            cx += bw + 6;
        }

        boolean isGraffiti = cosmeticCategory == cats.length;
        // The switch shows graffiti on the graffiti pill and the cosmetics master flag on any
        // other pill.
        RenderUtils.flatSwitch(ctx, x + w - TOGGLE_W, topY + 1, TOGGLE_W, TOGGLE_H,
            (isGraffiti ? c.graffiti : c.cosmeticsEnabled) ? 1f : 0f);

        // For 458 px of content the list gets 458 - 172 - 10 = 276 px, so each column is (276 - 8)
        // / 2 = 134 px.
        int previewW = 172;
        int listW = w - previewW - 10;
        int colW = (listW - 8) / 2;
        int listTop = topY + 28;
        int px = x + listW + 10, py = listTop, ph = gridBottom() - py - 4;

        if (isGraffiti) {
            List<GraffitiRenderer.Style> styles = GraffitiRenderer.styles();
            // A null style is shown as tetra_cat.
            String activeG = c.graffitiStyle == null ? "tetra_cat" : c.graffitiStyle;
            int tint = c.graffitiUseAccent ? RenderUtils.accent() : 0xFFFFFFFF;
            for (int i = 0; i < styles.size(); i++) {
                GraffitiRenderer.Style st = styles.get(i);
                int col = i % 2, row = i / 2;
                int ix = x + col * (colW + 8);
                int iy = listTop + row * 36 - Math.round(scroll);
                // Entries fully above the list top or below the grid band are skipped.
                if (iy + 32 < listTop || iy > gridBottom()) continue;
                boolean active = st.id().equals(activeG);
                boolean hov = in(mx, my, ix, iy, colW, 30);
                RenderUtils.flatCard(ctx, ix, iy, colW, 30, 8,
                    active ? RenderUtils.accentA(0x2E) : (hov ? 0xFF16161F : 0x0A_FFFFFF),
                    active ? RenderUtils.accent() : 0x12_FFFFFF);
                ctx.method_25293(class_10799.field_56883, st.texture(),
                    ix + 7, iy + 6, 0f, 0f, 18, 18, 256, 256, 256, 256, tint);
                RenderUtils.textClip(ctx, st.title(), ix + 30, iy + 9, colW - 36,
                    active ? 0xFFF2F2F7 : 0xFFC2C2D4, Fonts.Size.DESC);
            }
            RenderUtils.flatCard(ctx, px, py, previewW, ph, 12, 0xFF0A0A11, 0x12_FFFFFF);
            RenderUtils.textCentered(ctx, "Предпросмотр граффити", px + previewW / 2, py + 8, 0xFFB4B4C6, Fonts.Size.DESC);
            GraffitiRenderer.Style selected = GraffitiRenderer.findStyle(activeG);
            // Preview image size is ph - 126 clamped to 48..76, so ph = 200 gives 74 px.
            int imgSz = Math.min(76, Math.max(48, ph - 126));
            ctx.method_25293(class_10799.field_56883, selected.texture(),
                px + (previewW - imgSz) / 2, py + 24, 0f, 0f, imgSz, imgSz, 256, 256, 256, 256, tint);
            RenderUtils.textCentered(ctx, selected.title(), px + previewW / 2, py + 26 + imgSz + 4, 0xFFF2F2F7, Fonts.Size.BODY);
            // The size track sits 82 px above the preview bottom. cosmeticsClick tests a taller 18
            // px band from 88 px above, which covers the label line too.
            int sy = py + ph - 82;
            RenderUtils.text(ctx, "Размер: " + c.graffitiSize + "%", px + 10, sy - 11, 0xFFC2C2D4, Fonts.Size.SMALL);
            RenderUtils.flatCard(ctx, px + 10, sy, previewW - 20, 6, 3, 0x0A_FFFFFF, 0x12_FFFFFF);
            // Maps a size of 50..180 onto 0..1 for the fill, so 115 gives 0.5.
            float frac = Math.max(0f, Math.min(1f, (c.graffitiSize - 50) / 130f));
            int fillW = Math.max(6, Math.round((previewW - 20) * frac));
            RenderUtils.fillRoundRect(ctx, px + 10, sy, fillW, 6, 3, RenderUtils.accent());
            int by = py + ph - 58;
            class_304 gKey = GraffitiRenderer.sprayKey();
            String keyLabel = graffitiBindWaiting ? "Нажмите клавишу..."
                : "Клавиша: " + (gKey == null || gKey.method_1415() ? "none" : gKey.method_16007().getString());
            RenderUtils.flatCard(ctx, px + 10, by, previewW - 20, 22, 6,
                graffitiBindWaiting ? RenderUtils.accentA(0x36) : 0x0A_FFFFFF,
                graffitiBindWaiting ? RenderUtils.accent() : 0x12_FFFFFF);
            RenderUtils.textCentered(ctx, keyLabel, px + previewW / 2, by + 6, 0xFFF2F2F7, Fonts.Size.SMALL);
            int cy = py + ph - 30;
            int halfBtn = (previewW - 26) / 2;
            RenderUtils.flatCard(ctx, px + 10, cy, halfBtn, 20, 6, 0x0A_FFFFFF, 0x12_FFFFFF);
            RenderUtils.textCentered(ctx, c.graffitiUseAccent ? "Цвет: Акцент" : "Цвет: Белый", px + 10 + halfBtn / 2, cy + 5, 0xFFC2C2D4, Fonts.Size.SMALL);
            RenderUtils.flatCard(ctx, px + 16 + halfBtn, cy, halfBtn, 20, 6, 0x0A_FFFFFF, 0x12_FFFFFF);
            RenderUtils.textCentered(ctx, "Очистить", px + 16 + halfBtn + halfBtn / 2, cy + 5, 0xFFFF9A9A, Fonts.Size.SMALL);
            return;
        }

        DeltaCosmeticManager.Category currentCat = cats[cosmeticCategory];
        List<DeltaCosmeticManager.CosmeticEntry> items = DeltaCosmeticManager.byCategory(currentCat);
        String activeId = activeCosmeticId(c, currentCat);

        for (int i = 0; i < items.size(); i++) {
            DeltaCosmeticManager.CosmeticEntry item = items.get(i);
            int col = i % 2, row = i / 2;
            int ix = x + col * (colW + 8);
            int iy = listTop + row * 36 - Math.round(scroll);
            if (iy + 32 < listTop || iy > gridBottom()) continue;
            boolean active = item.id().equals(activeId);
            boolean hov = in(mx, my, ix, iy, colW, 30);
            int bg = active ? RenderUtils.accentA(0x2E) : (hov ? 0xFF16161F : 0x0A_FFFFFF);
            int border = active ? RenderUtils.accent() : 0x12_FFFFFF;
            RenderUtils.flatCard(ctx, ix, iy, colW, 30, 8, bg, border);
            RenderUtils.iconCircle(ctx, ix + 8, iy + 11, 8, active ? RenderUtils.accent() : 0x12_FFFFFF);
            RenderUtils.textClip(ctx, item.title(), ix + 22, iy + 9, colW - 28,
                active ? 0xFFF2F2F7 : 0xFFC2C2D4, Fonts.Size.DESC);
        }

        RenderUtils.flatCard(ctx, px, py, previewW, ph, 12, 0xFF0A0A11, 0x12_FFFFFF);
        RenderUtils.textCentered(ctx, "3D Предпросмотр", px + previewW / 2, py + 8, 0xFFB4B4C6, Fonts.Size.DESC);
        DeltaCosmeticManager.CosmeticEntry selectedEntry = DeltaCosmeticManager.find(currentCat, activeId);
        RenderUtils.flush(ctx);
        // Uses the active loadout colour, wrapped into range with floorMod, or the accent when
        // there are no loadouts.
        int accentCol = c.cosmeticLoadouts.isEmpty() ? RenderUtils.accent() : c.cosmeticLoadouts.get(Math.floorMod(c.activeLoadout, c.cosmeticLoadouts.size())).color;
        DeltaCosmeticManager.renderPreviewGui(ctx, selectedEntry, px + previewW / 2, py + ph / 2 - 18, Math.min(previewW - 24, ph - 96), accentCol);
        RenderUtils.textCentered(ctx, selectedEntry.title(), px + previewW / 2, py + ph - 68, 0xFFF2F2F7, Fonts.Size.BODY);

        int dotStart = px + (previewW - 70) / 2;
        // Shows at most three loadout dots, 26 px apart, and rings the active one.
        for (int i = 0; i < Math.min(3, c.cosmeticLoadouts.size()); i++) {
            int dx = dotStart + i * 26, dy = py + ph - 48;
            int col = c.cosmeticLoadouts.get(i).color;
            RenderUtils.iconCircle(ctx, dx, dy, 16, col);
            if (c.activeLoadout == i) RenderUtils.drawRoundedOutline(ctx, dx - 2, dy - 2, 20, 20, 10, 0xFFF2F2F7);
        }

        String petName = IslandPet.currentSpecies().title;
        RenderUtils.flatCard(ctx, px + 8, py + ph - 26, previewW - 16, 20, 6, 0x0A_FFFFFF, 0x12_FFFFFF);
        RenderUtils.textCentered(ctx, "Остров: " + petName, px + previewW / 2, py + ph - 21, 0xFFC2C2D4, Fonts.Size.SMALL);
    }

    /**
     * Handles only left and right buttons inside the grid band, walking the same positions as
     * renderCosmetics. Choosing a pill resets scroll and cancels a pending graffiti bind so it
     * cannot carry over to another category.
     */
    private boolean cosmeticsClick(double mx, double my, int button) {
        if (button != 0 && button != 1) return false;
        if (my < gridTop() || my > gridBottom()) return false;
        TetraConfig c = TallaVoMod.config();
        int x = contentX(), topY = gridTop() + 4, w = contentW();
        DeltaCosmeticManager.Category[] cats = DeltaCosmeticManager.Category.values();

        int cx = x;
        for (int i = 0; i <= cats.length; i++) {
            String label = i < cats.length ? cats[i].title : "Граффити";
            int bw = RenderUtils.textWidth(label, Fonts.Size.DESC) + 18;
            if (button == 0 && in(mx, my, cx, topY, bw, 22)) {
                cosmeticCategory = i;
                scroll = 0; targetScroll = 0;
                graffitiBindWaiting = false;
                return true;
            }
            cx += bw + 6;
        }

        boolean isGraffiti = cosmeticCategory == cats.length;
        // The switch hit box is a little larger than the drawn switch.
        if (button == 0 && in(mx, my, x + w - TOGGLE_W - 4, topY, 28, 22)) {
            if (isGraffiti) c.graffiti = !c.graffiti;
            else c.cosmeticsEnabled = !c.cosmeticsEnabled;
            dirty();
            return true;
        }

        int previewW = 172;
        int listW = w - previewW - 10;
        int listTop = topY + 28;
        int px = x + listW + 10, py = listTop, ph = gridBottom() - py - 4;

        if (isGraffiti) {
            // Starts a size drag and applies the first value at once; mouseDraggedDesign continues
            // it and mouseReleasedDesign ends it with a flush.
            if (button == 0 && in(mx, my, px + 10, py + ph - 88, previewW - 20, 18)) {
                graffitiSizeDragging = true;
                applyGraffitiSize(mx, px + 10, previewW - 20);
                return true;
            }
            if (button == 0 && in(mx, my, px + 10, py + ph - 58, previewW - 20, 22)) {
                graffitiBindWaiting = !graffitiBindWaiting;
                return true;
            }
            int halfBtn = (previewW - 26) / 2;
            int cy = py + ph - 30;
            if (button == 0 && in(mx, my, px + 10, cy, halfBtn, 20)) {
                c.graffitiUseAccent = !c.graffitiUseAccent;
                dirty();
                return true;
            }
            if (button == 0 && in(mx, my, px + 16 + halfBtn, cy, halfBtn, 20)) {
                GraffitiRenderer.clearAll();
                NotificationCenter.show("Граффити очищены");
                return true;
            }
            // List clicks count only left of the preview column and below the pills.
            if (button == 0 && mx < px - 4 && my >= listTop) {
                int colW = (listW - 8) / 2;
                List<GraffitiRenderer.Style> styles = GraffitiRenderer.styles();
                for (int i = 0; i < styles.size(); i++) {
                    int col = i % 2, row = i / 2;
                    int ix = x + col * (colW + 8);
                    int iy = listTop + row * 36 - Math.round(scroll);
                    if (in(mx, my, ix, iy, colW, 30)) {
                        // Picking a style also turns graffiti on.
                        c.graffitiStyle = styles.get(i).id();
                        c.graffiti = true;
                        dirty();
                        return true;
                    }
                }
            }
            return false;
        }

        // Right-clicking a loadout dot sets its colour to the accent after the matching one; a
        // colour not in the palette becomes ACCENTS[0], as does a match on the last swatch.
        // Left-clicking makes that loadout active.
        int dotStart = px + (previewW - 70) / 2;
        for (int i = 0; i < Math.min(3, c.cosmeticLoadouts.size()); i++) {
            int dx = dotStart + i * 26, dy = py + ph - 48;
            if (in(mx, my, dx - 2, dy - 2, 20, 20)) {
                if (button == 1) {
                    TetraConfig.CosmeticLoadout loadout = c.cosmeticLoadouts.get(i);
                    int idx = 0;
                    for (int k = 0; k < ACCENTS.length; k++) if ((ACCENTS[k] & 0x00FFFFFF) == (loadout.color & 0x00FFFFFF)) { idx = (k + 1) % ACCENTS.length; break; }
                    loadout.color = ACCENTS[idx];
                } else {
                    c.activeLoadout = i;
                }
                dirty();
                return true;
            }
        }

        // Either button on the island pill moves to the next pet species.
        if (in(mx, my, px + 8, py + ph - 26, previewW - 16, 20)) {
            IslandPet.nextSpecies();
            return true;
        }

        if (button == 0 && mx < px - 4 && my >= listTop) {
            int colW = (listW - 8) / 2;
            DeltaCosmeticManager.Category currentCat = cats[cosmeticCategory];
            List<DeltaCosmeticManager.CosmeticEntry> items = DeltaCosmeticManager.byCategory(currentCat);
            for (int i = 0; i < items.size(); i++) {
                int col = i % 2, row = i / 2;
                int ix = x + col * (colW + 8);
                int iy = listTop + row * 36 - Math.round(scroll);
                if (in(mx, my, ix, iy, colW, 30)) {
                    // Picking an item also turns cosmetics on.
                    setActiveCosmeticId(c, currentCat, items.get(i).id());
                    c.cosmeticsEnabled = true;
                    dirty();
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected boolean mouseClickedDesign(double mx, double my, int button) {
        if (field_22787 == null) return super.mouseClickedDesign(mx, my, button);
        // Only non-left buttons are captured as binds, since the left button still drives the UI.
        // The mouse button is turned into a key with class_3675.class_307.field_1672.method_1447.
        if (button >= 1 && (quickBindId != null || swapActionWaiting || bindWaiting || graffitiBindWaiting)) {
            class_3675.class_306 mouseKey = class_3675.class_307.field_1672.method_1447(button);
            if (graffitiBindWaiting) {
                class_304 kb = GraffitiRenderer.sprayKey(); if (kb != null) { kb.method_1422(mouseKey); saveKeybinds(); dirty(); }
                graffitiBindWaiting = false; return true;
            }
            if (quickBindId != null) {
                class_304 kb = bindFor(quickBindId); if (kb != null) { kb.method_1422(mouseKey); saveKeybinds(); dirty(); }
                quickBindId = null; return true;
            }
            if (swapActionWaiting && BindManager.swapAction() != null) {
                BindManager.swapAction().method_1422(mouseKey); swapActionWaiting = false; saveKeybinds(); dirty(); return true;
            }
            // The conflict is computed before the new key is assigned, so the message describes
            // the key just pressed.
            if (bindWaiting && selectedId != null){ class_304 kb=bindFor(selectedId); if(kb!=null){bindConflict=findConflict(mouseKey,selectedId); kb.method_1422(mouseKey); saveKeybinds(); dirty();} bindWaiting=false; return true; }
        }
        // Any click that was not a bind capture cancels a pending quick bind.
        quickBindId = null;
        
        int x = winX(), y = winY(), w = winW(), h = winH();
        // The detail panel is tried first while it is more than 10% in. detailClick reports any
        // click inside its rectangle as handled, so clicks never pass through it to the window.
        if (panelT > 0.1f && selectedId != null && detailClick(mx, my, button)) return true;
        if (mx < x || mx > x + w || my < y || my > y + h) return super.mouseClickedDesign(mx, my, button);
        if (button == 0 && sidebarClick(mx, my, x, y, h)) return true;
        int searchX = contentX() + contentW() - 124;
        // Toggling the active-only filter resets scroll and forces a new layout.
        if (button == 0 && in(mx, my, searchX - 64, y + 10, 58, 22)) { onlyActiveFilter = !onlyActiveFilter; scroll = 0; targetScroll = 0; layoutDirty = true; return true; }
        if (button == 0 && in(mx, my, searchX, y + 10, 124, 22)) {
            searchFocus = true; commandPalette = false; return true;
        }
        // Any click past the search box unfocuses it.
        searchFocus = false;
        // A left press within 10 px of the window edge, or above the grid band, starts a window
        // drag; the offset keeps the grab point under the pointer.
        boolean onEdge = mx <= x + 10 || mx >= x + w - 10 || my <= y + 10 || my >= y + h - 10;
        if (button == 0 && (onEdge || my < gridTop())) {
            draggingWindow = true; dragWinOffX = (int) Math.round(mx) - x; dragWinOffY = (int) Math.round(my) - y; return true;
        }
        // On the special tabs with an empty search, their own handler decides the click and grid
        // handling is skipped.
        if (tab == 4 && search.isBlank()) return markerClick(mx, my, button);
        if (tab == 6 && search.isBlank()) return cosmeticsClick(mx, my, button);
        if (tab == 7 && search.isBlank()) return generalSettingsClick(mx, my, button);
        // A left press on empty grid space starts drag-scrolling instead of acting on a card.
        if (button == 0 && in(mx, my, contentX(), gridTop(), contentW(), gridBottom() - gridTop())) {
            boolean onCard = false;
            for (Box b : boxes()) if (in(mx, my, boxX(b), boxY(b), b.w(), b.h())) { onCard = true; break; }
            if (!onCard) { gridDragging = true; gridDragY = my; return true; }
        }
        // Card zones: the first 24 px toggles favorite, the 46 px just left of the switch is the
        // bind label, and the rest toggles the module. A right click clears the bind in the bind
        // zone and selects the card anywhere else.
        for (Box b : boxes()) {
            int bx = boxX(b);
            if (!in(mx, my, bx, boxY(b), b.w(), b.h()) || my < gridTop() || my > gridBottom()) continue;
            Row r = b.row();
            int swX = bx + b.w() - TOGGLE_W - 10;
            if (button == 1) {
                if (mx >= swX - 48 && mx < swX - 2 && hasBind(r.id())){ clearBind(bindFor(r.id()), r.label()); return true; }
                select(r.id()); return true;
            }
            if (button == 0 && mx <= bx + 24) {
                // remove returns false when the id was absent, in which case it is added, so one
                // call toggles membership.
                List<String> f = TallaVoMod.config().favorites; if(!f.remove(r.id())) f.add(r.id()); dirty(); return true;
            }
            if (button == 0 && mx >= swX - 48 && mx < swX - 2 && hasBind(r.id())) { quickBindId = r.id(); return true; }
            // A toggle is recorded in recents and shown as a notification with the new state.
            if (button == 0) { r.set().accept(!r.get().getAsBoolean()); recent(r.id()); NotificationCenter.toggle(r.label(), r.get().getAsBoolean()); dirty(); }
            return true;
        }
        return super.mouseClickedDesign(mx, my, button);
    }

    /**
     * Saves the outgoing tab's scroll pair, restores the incoming one and forces a new layout; it
     * also unfocuses search.
     */
    private void switchTab(int newTab) {
        tabScroll[tab] = scroll;
        tabTargetScroll[tab] = targetScroll;
        tab = newTab;
        scroll = tabScroll[newTab];
        targetScroll = tabTargetScroll[newTab];
        layoutDirty = true;
        searchFocus = false;
    }

    /**
     * Walks the same y steps as renderSidebar: the first item at sy + 25, 22 px per item and 22 +
     * 21 at each group break. The themes, profiles and HUD editor items pass new screens to
     * field_22787.method_1507 instead of changing tab.
     */
    private boolean sidebarClick(double mx, double my, int x, int y, int h) {
        int sx = x + 8, sy = y + 8, sw = SIDEBAR_W, sh = h - 16;
        if (!in(mx, my, sx, sy, sw, sh)) return false;
        int cy = sy + 25;
        if (in(mx, my, sx + 6, cy, sw - 12, 20)) { switchTab(1); return true; }
        cy += 22;
        if (in(mx, my, sx + 6, cy, sw - 12, 20)) { switchTab(2); return true; }
        cy += 22;
        if (in(mx, my, sx + 6, cy, sw - 12, 20)) { switchTab(0); return true; }
        cy += 22 + 21;
        if (in(mx, my, sx + 6, cy, sw - 12, 20)) { switchTab(3); return true; }
        cy += 22;
        if (in(mx, my, sx + 6, cy, sw - 12, 20)) { switchTab(6); return true; }
        cy += 22 + 21;
        if (in(mx, my, sx + 6, cy, sw - 12, 20)) { field_22787.method_1507(new AppearanceScreen()); return true; }
        cy += 22;
        if (in(mx, my, sx + 6, cy, sw - 12, 20)) { switchTab(4); return true; }
        cy += 22;
        if (in(mx, my, sx + 6, cy, sw - 12, 20)) { field_22787.method_1507(new ProfileScreen()); return true; }
        cy += 22;
        if (in(mx, my, sx + 6, cy, sw - 12, 20)) { field_22787.method_1507(new HudEditorScreen(editorWidgets(), this)); return true; }
        cy += 22;
        if (in(mx, my, sx + 6, cy, sw - 12, 20)) { switchTab(7); return true; }
        int accY = sy + sh - 52;
        if (in(mx, my, sx + 6, accY, sw - 12, 22)) { field_22787.method_1507(new AuthScreen(this)); return true; }
        // Swatch hit boxes are 16 px, one pixel larger on each side than the 14 px swatch.
        int ay = sy + sh - 22, ax = sx + 10;
        for (int color : ACCENTS) {
            if (in(mx, my, ax - 1, ay - 1, 16, 16)) {
                // Stores the swatch colour including alpha, then calls Theme.syncFromConfig.
                TallaVoMod.config().accentColor = color;
                Theme.syncFromConfig(); dirty(); return true;
            }
            ax += 19;
        }
        if (in(mx, my, ax, ay, 14, 14)) { field_22787.method_1507(new ColorEditorScreen()); return true; }
        return false;
    }

    /**
     * Builds the editor list from a new ArrayList of the HUD widgets, then adds stack proxies made
     * from that list and demo widgets, so the list HudManager returns is not the one extended.
     */
    private List<HudWidget> editorWidgets() {
        List<HudWidget> list = new ArrayList<>(HudManager.widgets());
        list.addAll(HudStack.createEditorProxies(list));
        list.addAll(WidgetsTestScreen.createDemoWidgets());
        return list;
    }
    /**
     * Resets scroll, velocity, the remembered reset y and the measured height so the new panel is
     * estimated and measured again, and records the id in recents.
     */
    private void select(String id){ selectedId=id; detailScroll=0; detailVelocity=0; detailResetBtnY=-1; detailContentHeight=0; bindConflict=""; recent(id); }
    /**
     * Moves the id to the front without duplicates and keeps the 20 most recent. Re-selecting an
     * id already in the list only changes its position.
     */
    private void recent(String id){ List<String> r=TallaVoMod.config().recentModules; r.remove(id); r.add(0,id); while(r.size()>20)r.remove(r.size()-1); }
    /**
     * Calls class_304.method_1426, then method_1640 on field_22787.field_1690 when both are
     * present.
     */
    private void saveKeybinds() { class_304.method_1426(); if (field_22787 != null && field_22787.field_1690 != null) field_22787.field_1690.method_1640(); }
    /**
     * Passes class_3675.field_16237 to the binding's method_1422, saves and notifies with the
     * label when one is given; a null binding is ignored.
     */
    private void clearBind(class_304 kb, String label) { if (kb == null) return; kb.method_1422(class_3675.field_16237); saveKeybinds(); dirty(); NotificationCenter.show("Бинд сброшен" + (label != null ? ": " + label : "")); }

    /**
     * Returns true for every click inside the panel, even one that hits nothing, so the window
     * underneath never sees it. The star and close boxes are checked first because they stay fixed
     * while the content scrolls.
     */
    private boolean detailClick(double mx, double my, int button) {
        int x = panelX(), y = winY(), w = panelW(), h = winH();
        if (!in(mx, my, x, y, w, h)) return false;
        if (button == 0) {
            if (in(mx, my, x + w - 48, y + 4, 20, 26)) {
                List<String> f = TallaVoMod.config().favorites;
                if (!f.remove(selectedId)) f.add(selectedId);
                dirty(); return true;
            }
                        if (in(mx, my, x + w - 28, y + 4, 24, 26)) { selectedId = null; bindWaiting = false; swapActionWaiting = false; return true; }
        }
        // Clicks on the 2 px border are consumed without action.
        if (my < y + 2 || my > y + h - 2) return true;
        // Rebuilds the content y exactly as renderDetail does, from the title height and the
        // number of wrapped description lines.
        int cy = y + 12 - Math.round(detailScroll) + 24;
        cy += wrap(selectedRow().description(), w - 24).size() * 11 + 6;
        if (button == 0 && in(mx, my, x + 8, cy, w - 16, 24)) { selectedRow().set().accept(!selectedRow().get().getAsBoolean()); dirty(); return true; }
        cy += 28;
        for (Setting s : selectedSettings()) {
            if (button == 0 && in(mx, my, x + 8, cy - 2, w - 16, 40)) {
                // Captures the same track x + 100 and width w - 112 that renderDetail draws, and
                // applies the value under the pointer at once.
                if (s instanceof SliderW slider) { dragging = slider; dragTrackX = x + 100; dragTrackW = w - 112; applySlider(mx); }
                else if (s instanceof ToggleW toggle) toggle.set().accept(!toggle.get().getAsBoolean());
                else if (s instanceof CyclerW cycler) {
                    // Finds the current option, keeping the last match, and advances with
                    // wrap-around: for DEFAULT, CLEAR and STORM, STORM goes back to DEFAULT.
                    String[] o = cycler.options(); int i=0; for(int n=0;n<o.length;n++) if(o[n].equals(cycler.get().get())) i=n;
                    cycler.set().accept(o[(i+1)%o.length]);
                }
                dirty(); return true;
            }
            cy += 44;
        }
        // On the bind row, right click clears the bind and left click starts waiting, which also
        // cancels a pending swap-bind capture.
        if (hasBind(selectedId) && in(mx, my, x+12, cy, w-24, 26)) {
            if (button == 1) { clearBind(bindFor(selectedId), selectedRow()!=null?selectedRow().label():selectedId); bindWaiting=false; bindConflict=""; return true; }
            if (button == 0) {
                bindWaiting = true;
                swapActionWaiting = false;
                bindConflict ="";
            return true;}
        }
        // Skips past the bind row and its conflict line, if shown, as renderDetail does.
        if (hasBind(selectedId)) cy += 32 + (bindConflict.isEmpty() ? 0 : 14);
        if ("itemSwap".equals(selectedId) && BindManager.swapAction() != null) {
            if (in(mx, my, x+12, cy, w-24, 26)) {
                if (button == 1) { clearBind(BindManager.swapAction(), "Бинд для свапа"); swapActionWaiting=false; return true; }
                if(button==0){ swapActionWaiting=true; bindWaiting=false; return true; }
            }
            cy += 32;
        }
        // Only the left button acts below this point; other buttons are still consumed.
        if (button != 0) return true;
        ModuleDefinition def = ModuleRegistry.get(selectedId);
        boolean hasEditor = "customCrosshair".equals(selectedId) || (def != null && def.category() == ModuleDefinition.Category.HUD);
        if (hasEditor) {
            if (in(mx, my, x + 12, cy, w-24, 26)) {
                if ("customCrosshair".equals(selectedId)) field_22787.method_1507(new CrosshairEditorScreen());
                else field_22787.method_1507(new HudEditorScreen(editorWidgets(), this));
                return true;
            }
            cy += 32;
        }
            // Uses the reset y from the last render when one is known, falling back to the walked
            // y.
            int resetY = detailResetBtnY >= 0 ? detailResetBtnY : cy;
            if (in(mx, my, x + 12, resetY, w - 24, 26)) { resetSelected(); return true; }
        return true;
    }

    /**
     * Draws five switch rows at a 38 px stride and four action buttons in a 2x2 grid below them. A
     * JVM system property shows the launcher note on the safe mode row.
     */
    private void renderGeneralSettings(class_332 ctx, int mx, int my) {
        TetraConfig c = TallaVoMod.config();
        int x = contentX(), w = contentW(), y = gridTop() + 4;
        boolean jvmSafe = Boolean.getBoolean("tallavo.safeMode");
        String[][] items = {
            {"Режим для серверов (Safe Mode)", "Скрывает и отключает рискованные модули" + (jvmSafe ? " (включён лаунчером)" : "")},
            {"Показывать рискованные модули", "Показать в списке (только для одиночной игры)"},
            {"Скриншот-режим", "Мгновенно скрывает весь HUD мода"},
            {"Уведомлять об обновлениях", "Проверять свежую версию мода при старте"},
            {"Скрыть чужую косметику", "Не показывать 3D-косметику других игроков"},
        };
        // States are kept parallel to items. Safe mode is read from ModuleRegistry, which may
        // differ from the config flag.
        boolean[] states = {ModuleRegistry.isSafeMode(), c.showRiskyModules, c.screenshotMode, c.updateNotifier, c.hideRemoteCosmetics};
        for (int i = 0; i < items.length; i++) {
            int ry = y + i * 38;
            boolean hov = in(mx, my, x, ry, w, 34);
            RenderUtils.flatCard(ctx, x, ry, w, 34, 8, hov ? 0xFF16161F : 0x0A_FFFFFF, 0x12_FFFFFF);
            RenderUtils.text(ctx, items[i][0], x + 12, ry + 6, 0xFFF2F2F7, Fonts.Size.BODY);
            RenderUtils.textClip(ctx, items[i][1], x + 12, ry + 20, w - 64, 0xFFB4B4C6, Fonts.Size.SMALL);
            RenderUtils.flatSwitch(ctx, x + w - TOGGLE_W - 12, ry + 10, TOGGLE_W, TOGGLE_H, states[i] ? 1f : 0f);
        }
        // Buttons start 6 px below the last switch row and share the width in two columns with GAP
        // between them.
        int by = y + items.length * 38 + 6, bw = (w - GAP) / 2;
        String[] btns = {"Темы и внешний вид", "Профили конфига", "Редактор HUD", "Скопировать отчёт поддержки"};
        for (int i = 0; i < btns.length; i++) {
            int bx = x + (i % 2) * (bw + GAP), rowY = by + (i / 2) * 32;
            boolean hov = in(mx, my, bx, rowY, bw, 26);
            RenderUtils.flatCard(ctx, bx, rowY, bw, 26, 7, hov ? 0xFF16161F : 0xFF0A0A11, 0x12_FFFFFF);
            RenderUtils.textCentered(ctx, btns[i], bx + bw / 2, rowY + 8, 0xFFF2F2F7, Fonts.Size.DESC);
        }
    }

    /**
     * The literal counts 5 and 4 mirror the item and button arrays in renderGeneralSettings, which
     * this code does not read, so both must change together.
     */
    private boolean generalSettingsClick(double mx, double my, int button) {
        if (button != 0) return false;
        TetraConfig c = TallaVoMod.config();
        int x = contentX(), w = contentW(), y = gridTop() + 4;
        for (int i = 0; i < 5; i++) {
            int ry = y + i * 38;
            if (in(mx, my, x, ry, w, 34)) {
                switch (i) {
                    // When the system property is set, the click only shows a notice and the
                    // config flag stays unchanged.
                    case 0 -> { if (Boolean.getBoolean("tallavo.safeMode")) NotificationCenter.show("Safe Mode закреплён параметром запуска"); else c.safeMode = !c.safeMode; }
                    case 1 -> c.showRiskyModules = !c.showRiskyModules;
                    case 2 -> c.screenshotMode = !c.screenshotMode;
                    case 3 -> c.updateNotifier = !c.updateNotifier;
                    case 4 -> c.hideRemoteCosmetics = !c.hideRemoteCosmetics;
                }
                // Marks the layout dirty because safe mode and risky-module visibility change
                // which cards show.
                layoutDirty = true; dirty(); return true;
            }
        }
        int by = y + 5 * 38 + 6, bw = (w - GAP) / 2;
        for (int i = 0; i < 4; i++) {
            int bx = x + (i % 2) * (bw + GAP), rowY = by + (i / 2) * 32;
            if (in(mx, my, bx, rowY, bw, 26)) {
                switch (i) {
                    case 0 -> field_22787.method_1507(new AppearanceScreen());
                    case 1 -> field_22787.method_1507(new ProfileScreen());
                    case 2 -> field_22787.method_1507(new HudEditorScreen(editorWidgets(), this));
                    case 3 -> {
                        // The report text is passed to field_22787.field_1774.method_1455, and a
                        // notification confirms the copy.
                        String rep = "TallaVo 1.1.4+1.21.11 | OS: " + System.getProperty("os.name") + " | Java: " + System.getProperty("java.version") + " | SafeMode: " + ModuleRegistry.isSafeMode();
                        field_22787.field_1774.method_1455(rep);
                        NotificationCenter.show("Отчёт скопирован в буфер");
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Turns the module off, then copies fields from a fresh TetraConfig for known ids. Any other
     * id falls to the default branch, which sets sliders to min, toggles off and cyclers to their
     * first option; a 5..50 slider becomes 5 rather than its config default. The bind is then
     * restored from method_1429, along with the swap bind for itemSwap.
     */
    private void resetSelected() {
        Row r = selectedRow(); if (r == null) return;
        TetraConfig c = TallaVoMod.config(), def = new TetraConfig(); r.set().accept(false);
        switch (r.id()) {
            case "blockOutline" -> {c.outlineWidth=def.outlineWidth; c.blockOutlineFill=def.blockOutlineFill;
                c.blockOutlineFillAlpha=def.blockOutlineFillAlpha; c.blockOutlineRainbow=def.blockOutlineRainbow;
                c.blockOutlinePulse=def.blockOutlinePulse;}
            case "worldTint" -> c.tintAlpha=def.tintAlpha;
            case "fog" -> {c.fogStartPct=def.fogStartPct; c.fogEndPct=def.fogEndPct;}
            case "jumpParticles" -> c.jumpParticleCount=def.jumpParticleCount;
            case "targetHud" -> c.targetRange=def.targetRange;
            case "targetRing" -> {c.targetRingStyle=def.targetRingStyle; c.targetRingHpColor=def.targetRingHpColor;}
            case "hitColor" -> {c.hitColorPreset=def.hitColorPreset; c.hitColorAlpha=def.hitColorAlpha;}
            case "damageNumbers" -> c.damageNumbersCritColor=def.damageNumbersCritColor;
            case "particlesMultiplier" -> c.particlesFactorPct=def.particlesFactorPct;
            case "noHurtCam" -> c.hurtCamStrengthPct=def.hurtCamStrengthPct;
            case "noFireOverlay" -> c.lowFirePct=def.lowFirePct;
            case "lowHpVignette" -> c.lowHpThreshold=def.lowHpThreshold;
            case "smoothZoom" -> {c.zoomFactor=def.zoomFactor; c.zoomScrollEnabled=def.zoomScrollEnabled;}
            case "keystrokes" -> c.keystrokesShowCpsGraph=def.keystrokesShowCpsGraph;
            case "armorHud" -> {c.armorDisplayMode=def.armorDisplayMode; c.armorShowOffhand=def.armorShowOffhand;}
            case "effectsHud" -> {c.effectsHideVanilla=def.effectsHideVanilla; c.effectsSortMode=def.effectsSortMode;}
            case "fpsPingHud" -> c.show1PercentLowFps=def.show1PercentLowFps;
            case "customCrosshair" -> {c.crossOutline=def.crossOutline; c.crossTargetColor=def.crossTargetColor; c.crossDynamic=def.crossDynamic;}
            case "durabilityAlert" -> c.durabilityThreshold=def.durabilityThreshold;
            case "scoreboardTweaks" -> {c.scoreboardHideNumbers=def.scoreboardHideNumbers; c.scoreboardOffsetY=def.scoreboardOffsetY;}
            case "unfocusedFps" -> c.unfocusedFpsLimit=def.unfocusedFpsLimit;
            case "weather" -> c.weatherMode=def.weatherMode;
            case "timeChanger" -> c.timeMode=def.timeMode;
            case "tapeMouse" -> {c.tapeMouseMode=def.tapeMouseMode; c.tapeMouseDelayMs=def.tapeMouseDelayMs;}
            case "itemSwap" -> {c.swapMode=def.swapMode; c.swapDelayTicks=def.swapDelayTicks;}
            case "lowShield" -> c.shieldOffset=def.shieldOffset;
            case "swingAnimations" -> c.swingMode=def.swingMode;
            case "killEffect" -> c.killEffectStyle=def.killEffectStyle;
            case "customHand" -> {c.handOffsetZ=def.handOffsetZ; c.handOffsetY=def.handOffsetY; c.handScale=def.handScale;}
            // The stopwatch has no settings to copy; its start time is set to 0.
            case "stopwatchHud" -> c.stopwatchStartedAt=0;
            default -> {for(Setting s:selectedSettings()){if(s instanceof SliderW sl)sl.set().accept(sl.min());else if(s instanceof ToggleW t)t.set().accept(false);else if(s instanceof CyclerW cy)cy.set().accept(cy.options()[0]);}}
        }
        class_304 kb = bindFor(r.id()); if (kb != null){ kb.method_1422(kb.method_1429()); if("itemSwap".equals(r.id())&&BindManager.swapAction()!=null)BindManager.swapAction().method_1422(BindManager.swapAction().method_1429()); bindConflict=""; saveKeybinds();}
        dirty();
        NotificationCenter.show("Сброшено по умолчанию: " + r.label());
    }

/**
 * Walks the same 50 px rows as renderMarkers over a copy, so a marker can be removed during the
 * loop. Zones are: the left 26 px cycles the colour; the lower half of the right 76 px deletes;
 * the rest of the right 120 px copies integer coordinates as "x y z".
 */
private boolean markerClick(double mx, double my, int button) {
        if (button != 0) return false;
        TetraConfig c = TallaVoMod.config();
        int x = contentX(), w = contentW(), y = gridTop() - Math.round(scroll);
        for (TetraConfig.Marker m : new ArrayList<>(c.markers)) {
            if (in(mx, my, x, y, w, 42)) {
                // A colour not in the palette gives index -1, and -1 + 1 selects the first accent.
                if (mx <= x + 26) { m.color = ACCENTS[(indexOfColor(m.color) + 1) % ACCENTS.length]; dirty(); }
                else if (mx >= x + w - 76 && my >= y + 20) { c.markers.remove(m); dirty(); }
                else if (mx >= x + w - 120) { field_22787.field_1774.method_1455((int) m.x + " " + (int) m.y + " " + (int) m.z); NotificationCenter.show("Координаты скопированы"); }
                return true;
            }
            y += 50;
        }
        // The add button needs a player. It numbers the new marker by count + 1 and stores the
        // position, the dimension id string and the current accent.
        if (field_22787.field_1724 != null && in(mx, my, x, y, w, 28)) {
            TetraConfig.Marker m = new TetraConfig.Marker();
            m.name = "Метка " + (c.markers.size() + 1);
            m.x = field_22787.field_1724.method_23317();
            m.y = field_22787.field_1724.method_23318();
            m.z = field_22787.field_1724.method_23321();
            m.dimension = field_22787.field_1724.method_73183().method_27983().method_29177().toString();
            m.color = RenderUtils.accent();
            c.markers.add(m); dirty(); return true;
        }
        return false;
    }
    private static boolean hasBind(String id){ return id != null && BindManager.get(id) != null; }
    private static class_304 bindFor(String id){ return BindManager.get(id); }
    /**
     * Drags are handled in the order graffiti size, window, slider, grid scroll, matching the
     * state set by the press.
     */
    @Override protected boolean mouseDraggedDesign(double mx, double my, int button, double dx, double dy) {
        if (graffitiSizeDragging) {
            // Recomputes the preview column x the same way as renderCosmetics.
            int previewW = 172, px = contentX() + (contentW() - previewW - 10) + 10;
            applyGraffitiSize(mx, px + 10, previewW - 20);
            return true;
        }
        if (draggingWindow && button == 0) {
            // Dragging keeps x at 68 or more; winX clamps the saved value again whenever it is
            // read.
            int maxX = Math.max(68, uiW() - winW() - 8), maxY = Math.max(12, uiH() - winH() - 12);
            savedWinX = Math.max(68, Math.min((int) Math.round(mx) - dragWinOffX, maxX));
            savedWinY = Math.max(12, Math.min((int) Math.round(my) - dragWinOffY, maxY));
            return true;
        }
        if (dragging != null) { applySlider(mx); return true; }
        if (gridDragging) {
            float delta = (float) (my - gridDragY);
            float max = maxScroll();
            float next = targetScroll - delta;
            // Movement that would pass either end is cut to 35%, giving resistance while the list
            // is pulled past its range.
            if (next < 0 || next > max) delta *= 0.35f;
            targetScroll -= delta;
            gridDragY = my;
            return true;
        }
        return super.mouseDraggedDesign(mx, my, button, dx, dy);
    }
    /**
     * Maps the pointer onto the track and sizes 50..180, so the middle of the track gives 50 + 65
     * = 115.
     */
    private void applyGraffitiSize(double mx, int trackX, int trackW) {
        float t = Math.max(0f, Math.min(1f, (float) ((mx - trackX) / trackW)));
        TallaVoMod.config().graffitiSize = 50 + Math.round(t * 130f);
        dirty();
    }
    /**
     * Clamps the pointer into the track and scales it to the range: a 168 px track at 84 px on a
     * 5..50 slider gives 5 + round(22.5) = 28.
     */
    private void applySlider(double mx) { int rel=(int)Math.max(0,Math.min(dragTrackW,mx-dragTrackX)); dragging.set().accept(dragging.min()+Math.round((float)rel/dragTrackW*(dragging.max()-dragging.min()))); dirty(); }
    /**
     * Ends whichever drag is active; graffiti-size and slider drags flush the config, since they
     * only saved with a debounce while moving.
     */
    @Override protected boolean mouseReleasedDesign(double mx, double my, int button) { if (graffitiSizeDragging) { graffitiSizeDragging = false; com.tallavo.config.ConfigManager.flush(); return true; } if (draggingWindow) { draggingWindow = false; return true; } if (dragging!=null){dragging=null; com.tallavo.config.ConfigManager.flush(); return true;} if(gridDragging){gridDragging=false;return true;} return super.mouseReleasedDesign(mx,my,button); }
    /**
     * Over the detail panel the wheel adds velocity and also moves 24 px per notch at once,
     * clamped like renderContent. Over the grid band it moves the target by 50 px per notch within
     * range.
     */
    @Override protected boolean mouseScrolledDesign(double mx, double my, double horizontal, double vertical) {
        if(selectedId!=null && in(mx,my,panelX(),winY(),panelW(),winH())){
            detailVelocity -= (float) vertical * 10f;
            detailScroll=Math.max(0,Math.min(Math.max(0,detailContentH()-winH()+24),detailScroll-(float)vertical*24));
            return true;
        }
        if(in(mx,my,winX(),gridTop(),winW(),gridBottom()-gridTop())){ targetScroll=clamp(targetScroll-(float)vertical*50,0f,maxScroll()); return true; }
        return super.mouseScrolledDesign(mx,my,horizontal,vertical);
    }
    /**
     * Appends printable characters while search is focused, up to 64, and resets scroll. The
     * visible-row cache compares the query, so the next frame rebuilds the list.
     */
    @Override public boolean method_25400(class_11905 input) { char chr = (char) input.comp_4793(); if(searchFocus&&!Character.isISOControl(chr)&&search.length()<64){search+=chr;scroll=0; targetScroll=0; layoutDirty=true; return true;} return super.method_25400(input); }
    /**
     * Keys go first to any pending bind capture, in the order graffiti, quick bind, swap action,
     * detail bind, then to Ctrl+K, then to the focused search, and finally Escape closes the
     * detail panel.
     */
    @Override public boolean method_25404(class_11908 input) {
        int key = input.comp_4795(); int modifiers = input.comp_4797();
        if (graffitiBindWaiting) {
            class_304 gkb = GraffitiRenderer.sprayKey();
            if (gkb != null) {
                // Escape, Delete and Backspace clear the bind. Any other key becomes the new bind.
                if (key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_DELETE || key == GLFW.GLFW_KEY_BACKSPACE) gkb.method_1422(class_3675.field_16237);
                else gkb.method_1422(class_3675.class_307.field_1668.method_1447(key));
                saveKeybinds();
                dirty();
            }
            graffitiBindWaiting = false; return true;
        }
        // Escape, Delete and Backspace clear the quick bind; any other key becomes the bind, which
        // is then saved.
        if (quickBindId != null) {
            class_304 kb = bindFor(quickBindId);
            if (kb != null) {
                if (key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_DELETE || key == GLFW.GLFW_KEY_BACKSPACE) kb.method_1422(class_3675.field_16237);
                else kb.method_1422(class_3675.class_307.field_1668.method_1447(key));
                saveKeybinds(); dirty();
            }
            quickBindId = null; return true;
        }
        // Same clear-or-assign rule for the swap action bind.
        if (swapActionWaiting && BindManager.swapAction() != null) {
            class_304 skb = BindManager.swapAction();
            if (key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_DELETE || key == GLFW.GLFW_KEY_BACKSPACE) skb.method_1422(class_3675.field_16237);
            else skb.method_1422(class_3675.class_307.field_1668.method_1447(key));
            swapActionWaiting = false; saveKeybinds(); dirty(); return true;
        }
        // In the detail bind row Escape only cancels, without clearing. Delete and Backspace
        // clear; any other key is checked for conflicts and then assigned.
        if (bindWaiting && selectedId != null) {
            if (key == GLFW.GLFW_KEY_ESCAPE) { bindWaiting = false; return true; }
            class_304 kb = bindFor(selectedId);
            if (kb != null) {
                if (key == GLFW.GLFW_KEY_DELETE || key == GLFW.GLFW_KEY_BACKSPACE) { clearBind(kb, selectedRow()!=null?selectedRow().label():selectedId); bindConflict=""; }
                else { class_3675.class_306 bound=class_3675.class_307.field_1668.method_1447(key); bindConflict=findConflict(bound,selectedId); kb.method_1422(bound); saveKeybinds(); dirty(); }
                bindWaiting=false; return true;}
        }
        // Ctrl+K opens the search in command mode with an empty query.
        if ((modifiers & GLFW.GLFW_MOD_CONTROL) != 0 && key == GLFW.GLFW_KEY_K) { searchFocus = true; commandPalette = true; search = ""; return true; }
        if (searchFocus) {
            // Backspace on an empty query does nothing but is still consumed.
            if (key == GLFW.GLFW_KEY_BACKSPACE) { if(!search.isEmpty())search=search.substring(0,search.length()-1); return true; }
            // Escape leaves search and empties the query.
            if (key == GLFW.GLFW_KEY_ESCAPE) { searchFocus=false; commandPalette=false;search=""; return true; }
            // Enter acts on the first visible row: the command palette switches it on, plain
            // search selects it, and both record it in recents.
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                List<Row> found=visibleRows();
                if(!found.isEmpty()){ Row r=found.get(0); if(commandPalette)r.set().accept(true); else select(r.id()); recent(r.id()); dirty(); }
                searchFocus=false; commandPalette=false; return true;
            }
        }
        // With no capture or search active, Escape closes the detail panel before the screen's own
        // handling.
        if (key == GLFW.GLFW_KEY_ESCAPE && selectedId != null) { selectedId = null; bindWaiting = false; return true; }
        return super.method_25404(input);
    }

    /**
     * Compares the display text from method_27445 and method_16007 against every other binding
     * that is set. A one-element array carries the result out of the lambda; when several match,
     * the last one visited wins.
     */
    private String findConflict(class_3675.class_306 key, String own) {
        String wanted=key.method_27445().getString();
        String[] holder = {""};
        BindManager.forEach((id,label,kb)->{ if(!id.equals(own)&&!kb.method_1415()&&kb.method_16007().getString().equals(wanted))holder[0]=label; });
        return holder[0].isEmpty()?"":"Конфликт с: "+holder[0]+". Нажмите бинд, чтобы переназначить.";
    }

    /**
     * Flushes pending config writes before the parent's handling.
     */
    @Override public void method_25419() { com.tallavo.config.ConfigManager.flush(); super.method_25419(); }
    @Override public boolean method_25421() { return false; }

    /**
     * Every edit comes here, so saves are debounced; drag releases and closing call flush for an
     * immediate write.
     */
    private void dirty() {
        com.tallavo.config.ConfigManager.saveDebounced(TallaVoMod.config());
    }

    /**
     * Moves a fraction of the remaining distance, capped at 1 so it never overshoots: from 0
     * towards 1 with 0.25 gives 0.25.
     */
    private static float approach(float value, float target, float amount) { return value + (target - value) * Math.min(1f, amount); }
    /**
     * Edges are inclusive, so a 20 px box accepts 21 positions across.
     */
    private static boolean in(double mx, double my, int x, int y, int w, int h) { return mx >= x && mx <= x + w && my >= y && my <= y + h; }
    /**
     * Returns -1 when no swatch matches the RGB.
     */
    private static int indexOfColor(int color) {
        for (int i = 0; i < ACCENTS.length; i++) if ((ACCENTS[i] & 0x00FFFFFF) == (color & 0x00FFFFFF)) return i; return -1;
    }
    /**
     * Strips the minecraft: namespace and every the_ prefix: minecraft:the_nether becomes nether;
     * null gives "?".
     */
    private static String shortDim(String id){ return id==null?"?":id.replace("minecraft:","").replace("the_",""); }
    /**
     * Greedy wrap on single spaces at DESC size. A word wider than the width stays alone on its
     * own line, and an empty text gives one empty line because split returns one empty word.
     */
    private static List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<>(); StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && Fonts.measure(next, Fonts.Size.DESC) > width) { lines.add(line.toString()); line.setLength(0); line.append(word); }
            else { line.setLength(0); line.append(next); }
        }
        if (!line.isEmpty()) lines.add(line.toString()); return lines;
    }

    /**
     * Mouse binds are found by their key.mouse. translation prefix: left, right and middle get
     * short names and others become "m" plus the suffix, so key.mouse.4 gives m4. Other keys use
     * the lower-cased display name cut to 6 characters.
     */
    private static String formatBindShort(class_304 kb) {
        if (kb == null || kb.method_1415()) return "none";
        String tk = kb.method_1428();
        if (tk.startsWith("key.mouse.")) {
            String suffix = tk.substring("key.mouse.".length());
            return switch (suffix) { case "left" -> "lmb"; case "right" -> "rmb"; case "middle" -> "mmb"; default -> "m" + suffix; };
        }
        String s = kb.method_16007().getString().toLowerCase(Locale.ROOT);
        return s.length() > 6 ? s.substring(0, 6) : s;
    }

    /**
     * Maps stored mode strings to display labels; null and any string without a case, including
     * DEFAULT, show the default label.
     */
    private static String modeName(String mode) {
                return switch(mode == null ? "" : mode){ case "LMB"->"Клик ЛКМ"; case "RMB" -> "Клик ПКМ"; case "HOLD_LMB" -> "Зажать ЛКМ"; case "HOLD_RMB" -> "Зажать ПКМ"; case "SMOOTH" -> "Плавный"; case "BLOCK" -> "Блок-удар"; case "SPIN" -> "Круговой"; case "SPHERE_TOTEM" -> "Сфера <-> Тотем"; case "SPHERE_SPHERE" -> "Сфера <-> Сфера"; case "TOTEM_TOTEM" -> "Тотем <-> Тотем"; case "TOTEM_SPHERE" -> "Тотем <-> Сфера"; case "TOTEM" -> "Тотем"; case "PEARL" -> "Жемчуг"; case "CLEAR" -> "Ясно"; case "STORM" -> "Ливень"; case "DAY" -> "День"; case "SUNSET" -> "Закат"; case "NIGHT" -> "Ночь"; case "ACCENT" -> "Акцент"; case "RED" -> "Красный"; case "WHITE" -> "Белый"; case "GREEN" -> "Зелёный"; case "CYAN" -> "Голубой"; case "GOLD" -> "Золотой"; case "BAR" -> "Полоса"; case "PERCENT" -> "Проценты"; case "VALUE" -> "Числа"; case "DURATION" -> "По времени"; case "NAME" -> "По имени"; case "SPARKS" -> "Искры"; case "LIGHTNING_VISUAL" -> "Молния"; case "SOUL_BURST" -> "Души"; case "NOVA" -> "Сверхновая"; case "SCANNER" -> "Сканер"; case "DOUBLE" -> "Двойное"; case "PULSE" -> "Пульс"; case "CIRCLE" -> "Круг"; default -> "По умолчанию"; };
    }
}
