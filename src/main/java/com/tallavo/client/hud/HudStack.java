package com.tallavo.client.hud;

import com.tallavo.TallaVoMod;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.client.ui.Layout;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Deterministic HUD stacking by corner.
 *
 * Default-laid widgets claim a slot in call order from their anchor corner
 * (TL/TR/BL/BR), each reserving its own height plus a GAP below/above.
 *
 * Manual override: when a widget gets dragged in the editor, its position is
 * saved as an absolute offset, and is never moved by the stack again.
 */
public final class HudStack {
    private HudStack() {}

    public enum Corner { TL, TR, BL, BR }

    /** per-corner cursor (reset on every HUD render pass). */
    private static final int[] CURSOR = new int[4];

    /** last recorded rect per id: x, y, w, h, manual flag. */
    private static final Map<String, int[]> RECTS = new LinkedHashMap<>();

    public static final int GAP = 8;
    public static final int MARGIN = 16;

    public static void init() {
        // new frame: reset the corner cursors
        HudRenderCallback.EVENT.register((ctx, tc) -> {
            // This must run before the other HUD callbacks in a frame, or cards would keep
            // stacking below last frame's positions.
            CURSOR[0] = CURSOR[1] = CURSOR[2] = CURSOR[3] = 0;
        });
    }

    /** @return true if this widget has a manual (dragged) position. */
    public static boolean isManual(String id) {
        TetraConfig cfg = TallaVoMod.config();
        return cfg != null && cfg.hudManual != null && cfg.hudManual.containsKey(id);
    }

    /** Shared output buffer returned by place(). */
    private static final int[] SHARED = new int[2];

    public static int[] place(String id, Corner corner, int w, int h) {
        int sw = Theme.screenW(), sh = Theme.screenH();
        TetraConfig cfg = TallaVoMod.config();
        // Manual entries need at least two ints. Shorter arrays fall back to stacking.
        int[] manual = cfg != null && cfg.hudManual != null ? cfg.hudManual.get(id) : null;
        boolean isManual = manual != null && manual.length >= 2;

        if (isManual) {
            // The manual position is clamped to the screen. When the card is larger than the
            // screen, clamp pins it at 0.
            SHARED[0] = clamp(manual[0], 0, sw - w);
            SHARED[1] = clamp(manual[1], 0, sh - h);
        } else {
            int c = corner.ordinal();
            switch (corner) {
                case TL -> { SHARED[0] = MARGIN; SHARED[1] = MARGIN + CURSOR[c]; }
                case TR -> { SHARED[0] = sw - MARGIN - w; SHARED[1] = MARGIN + CURSOR[c]; }
                case BL -> { SHARED[0] = MARGIN; SHARED[1] = sh - MARGIN - h - CURSOR[c]; }
                default -> { SHARED[0] = sw - MARGIN - w; SHARED[1] = sh - MARGIN - h - CURSOR[c]; }
            }
            // Only stacked cards advance the cursor. For example, a 40 px card moves the next one
            // in that corner down by 48.
            CURSOR[c] += h + GAP;
        }
        // The returned SHARED array is reused by every call, so callers must copy it before the
        // next place.
        record(id, SHARED[0], SHARED[1], w, h, isManual);
        return SHARED;
    }

    /** How tall the stack column has grown for this corner so far. */
    public static int used(Corner corner) { return CURSOR[corner.ordinal()]; }

    /** Stores the current rect of a widget. */
    public static void record(String id, int x, int y, int w, int h, boolean manual) {
        // The rect array is reused for each id, so the editor proxies always see the latest rect.
        int[] r = RECTS.computeIfAbsent(id, k -> new int[5]);
        r[0] = x; r[1] = y; r[2] = w; r[3] = h; r[4] = manual ? 1 : 0;
    }

    public static Map<String, int[]> rects() { return RECTS; }

    public static void setManual(String id, int x, int y) {
        TetraConfig cfg = TallaVoMod.config();
        if (cfg == null) return;
        if (cfg.hudManual == null) cfg.hudManual = new LinkedHashMap<>();
        cfg.hudManual.put(id, new int[] { x, y });
    }

    public static void clearManual(String id) {
        TetraConfig cfg = TallaVoMod.config();
        if (cfg != null && cfg.hudManual != null) cfg.hudManual.remove(id);
    }

    public static void resetAll() {
        TetraConfig cfg = TallaVoMod.config();
        if (cfg != null && cfg.hudManual != null) cfg.hudManual.clear();
    }

    // ── editor proxies: stacked HUD panels that aren't HudWidget instances ──

    /** Editor proxies for every recorded rect whose id is not among the given widgets. */
    public static List<HudWidget> createEditorProxies(List<HudWidget> existing) {
        Set<String> known = new HashSet<>();
        for (HudWidget w : existing) known.add(w.id());
        List<HudWidget> out = new ArrayList<>();
        for (Map.Entry<String, int[]> e : RECTS.entrySet()) {
            // Ids are listed in first-recorded order. Proxies appear only for panels that have
            // been placed at least once.
            if (!known.contains(e.getKey())) out.add(new StackProxyWidget(e.getKey()));
        }
        return out;
    }

    /** An editor-only handle for a self-rendering HUD panel (key strokes, hotkeys, cooldowns, inventory). */
    public static final class StackProxyWidget implements HudWidget {
        private final String id;
        private boolean visible = true;
        public StackProxyWidget(String id) { this.id = id; }
        public String id() { return id; }
        public String displayName() { return switch (id) {
            case "info" -> "Карточка игрока";
            case "effects" -> "Эффекты";
            case "markers" -> "Метки";
            case "keystrokes" -> "Keystrokes";
            case "hotkeys" -> "Keybinds";
            case "cooldowns" -> "Cooldowns";
            case "session" -> "Сессия";
            case "itemCounter" -> "Счётчик предметов";
            case "inventory" -> "Инвентарь HUD";
            case "compass" -> "Компас";
            default -> id;
        }; }
        public Layout.Size measure(class_310 c) {
            int[] r = RECTS.get(id);
            // Before any rect is recorded, a 120 x 32 placeholder is used.
            return r == null ? new Layout.Size(120, 32) : new Layout.Size(r[2], r[3]);
        }
        public void update(class_310 c, long n) {}
        public void render(class_332 ctx, int x, int y, float d) {
            int[] r = RECTS.get(id);
            int w = r != null ? r[2] : 120, h = r != null ? r[3] : 32;
            RenderUtils.flatCard(ctx, x, y, w, h, 10, -1727000552, RenderUtils.BORDER);
            RenderUtils.textCentered(ctx, displayName(), x + w / 2, y + h / 2 - 4, RenderUtils.TEXT_MUTED, Fonts.Size.DESC);
        }
        public HudAnchor getAnchor() { return HudAnchor.TOP_LEFT; }
        public void setAnchor(HudAnchor a) {}
        /**
         * The percent is taken from the last recorded x. Math.max guards against a zero screen
         * width.
         */
        public float getOffsetXPercent() { int[] r = RECTS.get(id); return r == null ? 0 : r[0] * 100f / Math.max(1, Theme.screenW()); }
        public float getOffsetYPercent() { int[] r = RECTS.get(id); return r == null ? 0 : r[1] * 100f / Math.max(1, Theme.screenH()); }
        public void setOffsetsPercent(float x, float y) {
            // This turns percent back into pixels and pins the panel manually. For example, 25% of
            // a 1920 px screen is x = 480.
            int px = Math.round(x * Theme.screenW() / 100f), py = Math.round(y * Theme.screenH() / 100f);
            setManual(id, px, py);
            int[] r = RECTS.get(id); if (r != null) { r[0] = px; r[1] = py; r[4] = 1; }
        }
        public boolean isVisible() { return visible; }
        public void setVisible(boolean v) { visible = v; }
        public void resetLayout() { clearManual(id); }
    }

    /**
     * Math.max(lo, hi) keeps the upper bound at least lo, so an oversized card resolves to lo.
     */
    private static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(v, Math.max(lo, hi))); }
}
