/*
 * Owns a fixed, ordered set of HUD widgets, restores their saved layouts in init, and draws them
 * on every HUD render pass. Each frame, every visible and enabled widget is updated, measured,
 * positioned and then drawn, and is outlined in the accent while HudDrag reports it as hovered or
 * being dragged. position decides where a widget goes: a manual HudStack position, a corner stack
 * slot for default layouts, or its anchor offsets. save writes every widget's layout back into the
 * config and schedules a debounced save.
 */
package com.tallavo.client.hud;

import com.tallavo.TallaVoMod;
import com.tallavo.client.module.ModuleRegistry;
import com.tallavo.client.render.HudDrag;
import com.tallavo.client.render.RenderProfiler;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.client.ui.Layout;
import com.tallavo.config.ConfigManager;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;

public final class HudManager {
    private HudManager() {}

    /**
     * List order is both draw order and the order in which widgets claim slots within each
     * HudStack corner.
     */
    private static final List<HudWidget> WIDGETS = new ArrayList<>();
    static {
        WIDGETS.add(new WatermarkWidget());
        WIDGETS.add(new FpsPingWidget());
        WIDGETS.add(new ModuleListWidget());
        WIDGETS.add(new KillStreakWidget());
        WIDGETS.add(new SessionTimerWidget());
        // simple value-only info widgets, anchored like the rest
        WIDGETS.add(new SimpleInfoWidget("clockHud",     HudAnchor.TOP_LEFT,     2f, 30f));
        WIDGETS.add(new SimpleInfoWidget("dayHud",       HudAnchor.TOP_LEFT,     2f, 38f));
        WIDGETS.add(new SimpleInfoWidget("memoryHud",    HudAnchor.TOP_RIGHT,   -2f, 14f));
        WIDGETS.add(new SimpleInfoWidget("playtimeHud",  HudAnchor.TOP_RIGHT,   -2f, 22f));
        WIDGETS.add(new SimpleInfoWidget("stopwatchHud", HudAnchor.BOTTOM_RIGHT,-2f,-10f));
        WIDGETS.add(new SimpleInfoWidget("serverHud",    HudAnchor.BOTTOM_LEFT,  2f,-10f));
    }

    /**
     * Returns the live list rather than a copy, so changes by callers alter what renders.
     */
    public static List<HudWidget> widgets() { return WIDGETS; }

    public static void init() {
        // load reads TallaVoMod.config() without a null check, so the config must exist before
        // init is called.
        load();
        HudRenderCallback.EVENT.register((ctx, tick) -> render(ctx, tick.method_60637(false)));
    }

    private static void render(class_332 ctx, float delta) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1690.field_1842) return;
        // screenshot mode hides the HUD widgets
        if (TallaVoMod.config() == null || TallaVoMod.config().screenshotMode) return;
        // One timestamp is shared by all widgets' update calls in this frame.
        long now = System.currentTimeMillis();
        int screenW = Theme.screenW(), screenH = Theme.screenH();

        RenderProfiler.begin("HUD widgets");
        Theme.beginUi(ctx);
        for (HudWidget widget : WIDGETS) {
            if (!widget.isVisible() || !enabled(widget.id())) continue;
            // update comes before measure so the size reflects fresh data, and position needs that
            // size.
            widget.update(mc, now);
            Layout.Size size = widget.measure(mc);
            int[] pos = position(widget, size, screenW, screenH);
            int w = Math.round(size.width()), h = Math.round(size.height());
            // positions come from the layout, so no config setters are passed
            boolean hov = HudDrag.handle(widget.id(), TallaVoMod.config(), pos[0], pos[1], w, h, null, null);
            widget.render(ctx, pos[0], pos[1], delta);
            // The outline sits 1 px outside the widget on each side.
            if (hov || HudDrag.isDragging(widget.id())) {
                // hovered / being dragged = outlined in the theme accent
                RenderUtils.drawRoundedOutline(ctx, pos[0] - 1, pos[1] - 1, w + 2, h + 2, 8, RenderUtils.accentA(0x88));
            }
        }
        Theme.endUi(ctx);
        RenderProfiler.end("HUD widgets");
    }

    /** Effective draw origin for a widget: a manual (dragged) position, a stack slot for default layouts, or the anchor offset otherwise. */
    private static final int[] POS = new int[2];

    /**
     * The returned array is the shared POS buffer, which the next call overwrites, so callers must
     * copy it before positioning another widget.
     */
    public static int[] position(HudWidget widget, Layout.Size size, int screenW, int screenH) {
        int w = Math.round(size.width()), h = Math.round(size.height());
        if (HudStack.isManual(widget.id())) {
            // For manual ids, place ignores the corner and does not advance any stack cursor.
            int[] p = HudStack.place(widget.id(), HudStack.Corner.TL, w, h);
            // place() returns the shared buffer — copy out before anything else places
            POS[0] = p[0]; POS[1] = p[1];
            return POS;
        }
        if (widget.isDefaultLayout()) {
            // CENTER_RIGHT shares the top-right stack and CENTER_LEFT the bottom-left one.
            // TOP_LEFT and any anchor not listed fall back to top-left.
            HudStack.Corner c = switch (widget.getAnchor()) {
                case TOP_RIGHT, CENTER_RIGHT -> HudStack.Corner.TR;
                case BOTTOM_LEFT, CENTER_LEFT -> HudStack.Corner.BL;
                case BOTTOM_RIGHT -> HudStack.Corner.BR;
                default -> HudStack.Corner.TL;
            };
            int[] p = HudStack.place(widget.id(), c, w, h);
            POS[0] = p[0]; POS[1] = p[1];
        } else {
            POS[0] = HudWidgetLayout.positionX(widget, size, screenW, screenH);
            POS[1] = HudWidgetLayout.positionY(widget, size, screenW, screenH);
            // The rect is recorded with the manual flag set and without advancing any corner
            // cursor, so anchored widgets do not push stacked ones.
            HudStack.record(widget.id(), POS[0], POS[1], w, h, true);
        }
        return POS;
    }

    private static boolean enabled(String id) {
        // The session timer is switched by its config flag rather than by the module registry.
        if ("sessionTimer".equals(id)) return TallaVoMod.config().sessionHud;
        return ModuleRegistry.enabled(id);
    }

    public static void load() {
        for (HudWidget w : WIDGETS) {
            TetraConfig.HudLayout s =
                TallaVoMod.config().hudLayouts.get(w.id());
            if (s == null) continue;
            // An unknown saved anchor name keeps the current anchor, while offsets, scale and
            // visibility are still applied.
            try { w.setAnchor(HudAnchor.valueOf(s.anchor)); }
            catch (RuntimeException ignored) {}
            w.setOffsetsPercent(s.x, s.y);
            w.setScale(s.scale);
            w.setVisible(s.visible);
        }
    }

    public static void save() {
        for (HudWidget w : WIDGETS) {
            // Every widget gets a fresh entry, replacing any previously saved layout for its id.
            TetraConfig.HudLayout s = new TetraConfig.HudLayout();
            s.anchor = w.getAnchor().name();
            s.x = w.getOffsetXPercent();
            s.y = w.getOffsetYPercent();
            s.scale = w.getScale();
            s.visible = w.isVisible();
            TallaVoMod.config().hudLayouts.put(w.id(), s);
        }
        ConfigManager.saveDebounced(TallaVoMod.config());
    }
}
