package com.tallavo.core.theme;

import com.tallavo.TallaVoMod;
import com.tallavo.client.render.shader.SdfRenderer;
import com.tallavo.config.TetraConfig;
import com.tallavo.util.ColorUtil;
import com.tallavo.util.MathUtil;

import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Single source of truth: palette (dark base + accent-driven colors),
 * spacing, sizes, durations and animation parameters.
 *
 * <p><b>Accent color:</b> editable by the user. The widget reads
 * {@link #accent()} every frame (not a build-time constant), so selecting a new color
 * in the config screen is picked up right away.</p>
 *
 * <p><b>Smooth transition:</b> when the config changes the accent,
 * {@link #update(float)} animates {@link #accent()} toward the new value, so the
 * color doesn't jump — it interpolates over {@link #DUR_ACCENT}.</p>
 *
 * <p>Semantics: background/text = theme-invariant dark UI (a "window" on the desktop),
 * accent = what the user chose. Colors are ARGB 0xAARRGGBB.</p>
 */
public final class Theme {

    // ==== Palette (ARGB) ====
    public static final int BG_WINDOW     = 0xEB0F0F14;
    public static final int BG_CARD       = 0xFF17171F;
    public static final int STROKE        = 0x12FFFFFF;
    public static final int STROKE_STRONG = 0x24FFFFFF;
    public static final int TEXT          = 0xFFF2F2F7;
    public static final int TEXT_MUTED    = 0xFF8E8E9A;
    public static final int TEXT_FAINT    = 0xFF5C5C68;
    public static final int SCRIM         = 0x99000000;

    // ==== Corner radii (px) ====
    public static final int RADIUS_WINDOW = 18;
    public static final int RADIUS_CARD   = 12;
    public static final int RADIUS_BUTTON = 10;
    public static final int RADIUS_CHIP   = 6;

    // ==== Spacing (px) ====
    public static final int SPACE_XS = 4;
    public static final int SPACE_SM = 8;
    public static final int SPACE_MD = 12;
    public static final int SPACE_LG = 16;
    public static final int SPACE_XL = 24;

    private Theme() {}
    /** Fully-rounded "pill" radius for a button of the given height. */
    public static int radiusPill(int height) { return height / 2; }
    /**
     * Scale factor for a logical font size relative to
     * {@link #FONT_BASE_HEIGHT}. Text elements multiply by this factor to render
     * at their design font size; it may be above or below 1.
     */
    public static float fontScale(int logicalSize) {
        // FONT_BASE_HEIGHT is a float, so this is float division: FONT_TITLE 14 gives about 1.556
        // and FONT_SMALL 8 gives about 0.889.
        return logicalSize / FONT_BASE_HEIGHT;
    }

    // ==== Accent color with smooth transition ====
    /** The accent color shown right now (interpolated toward {@link #accentTarget}). ARGB. */
    private static int accent = 0xFF8B5CF6;
    /** Target accent color from the config (primary). */
    private static int accentTarget = 0xFF8B5CF6;
    /** Second accent color — for a vertical gradient (accent → accent2). */
    private static int accentSecondary = 0xFF8B5CF6;
    /** Target second color from the config. */
    private static int accentSecondaryTarget = 0xFF8B5CF6;
    /** Vertical gradient of the button/indicator fill (two accent colors). */
    private static boolean gradient = false;
    private static boolean gradientTarget = false;
    /** Transition progress 0..1 toward {@link #accentTarget} (1 = already at the target). */
    private static float accentAnim = 1f;

    /** Current accent (mutable by config, smoothly animated). */
    public static int accent() { return accent; }
    /**
     * The second gradient accent — read by components. If the gradient is off it's equal to
     * the accent ({@link #accent()}), so everything reduces to a single color.
     */
    public static int accentSecondary() { return gradient ? accentSecondary : accent; }
    /** Whether the accent gradient is enabled. */
    public static boolean gradientEnabled() { return gradient; }
    /**
     * The alpha values are out of 255: 46/255 ≈ 18%, 89/255 ≈ 35%, 153/255 = 60%.
     */
    public static int accentSoft() { return ColorUtil.withAlpha(accent, 46); }    // ~18%
    public static int accentGlow() { return ColorUtil.withAlpha(accent, 89); }    // ~35%
    public static int accentLine() { return ColorUtil.withAlpha(accent, 153); }   // ~60%
    /** accent at an arbitrary 0..255 alpha. */
    public static int accentAlpha(int alpha) { return ColorUtil.withAlpha(accent, alpha); }

    /** Sets a new target accent color — only triggers a transition (applied in update). */
    public static void setAccent(int argb) { Theme.accentTarget = argb; Theme.accentAnim = 0f; }
    /** Sets the second gradient accent as a target — included in the same transition. */
    public static void setAccentSecondary(int argb) { Theme.accentSecondaryTarget = argb; Theme.accentAnim = 0f; }
    /** Sets the target state of the vertical accent gradient (applied in update). */
    public static void setGradient(boolean on) { Theme.gradientTarget = on; }

    /**
     * Syncs the accent colors and gradient from {@link TetraConfig} into the targets
     * (the actual blend goes via {@link #update(float)}).
     */
    public static void syncFromConfig() {
        TetraConfig cfg = TallaVoMod.config();
        if (cfg == null) return;
        // Only the targets change here. Resetting accentAnim to 0 restarts the transition, and
        // update() moves the displayed colors toward the targets.
        accentTarget = cfg.accentColor;
        accentSecondaryTarget = cfg.accentColor2;
        gradientTarget = cfg.gradientAccent;
        accentAnim = 0f;
        if (accentAnim >= 1f) { accent = accentTarget; accentSecondary = accentSecondaryTarget; gradient = gradientTarget; }
        TallaVoMod.LOGGER.debug("[TallaVo] accent=0x{} secondary=0x{} gradient={}",
                Integer.toHexString(accentTarget), Integer.toHexString(accentSecondaryTarget), gradientTarget);
    }

    /** Smoothly eases the accent toward the target. Call every frame. */
    public static void update(float deltaMs) {
        // Remember the last seen scaled window size.
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.method_22683() != null) {
            int w = mc.method_22683().method_4486();
            int h = mc.method_22683().method_4502();
            if (w != lastWindowWidth || h != lastWindowHeight) {
                lastWindowWidth = w;
                lastWindowHeight = h;
            }
        }
        if (accentAnim < 1f) {
            // Progress advances by deltaMs / DUR_ACCENT. At about 16.7 ms per frame that is about
            // 0.064 per frame, so it finishes in about 16 frames (260 ms).
            accentAnim = MathUtil.clamp(accentAnim + deltaMs / DUR_ACCENT, 0f, 1f);
            // easeOutCubic: accentAnim 0.5 gives t = 1 − 0.5³ = 0.875.
            float t = 1f - (1f - accentAnim) * (1f - accentAnim) * (1f - accentAnim); // easeOutCubic
            // This blends from the color shown now, not from the starting color, so each frame
            // covers part of the remaining distance. When accentAnim reaches 1, t = 1 and the
            // color lands exactly on the target.
            accent = ColorUtil.mix(accent, accentTarget, t);
            accentSecondary = ColorUtil.mix(accentSecondary, accentSecondaryTarget, t);
            // The gradient flag switches on the first frame of a transition. setGradient does not
            // reset accentAnim, so it takes effect on the next color transition or on
            // applyAccentImmediately().
            gradient = gradientTarget;
        }
    }

    /** Applies the target accent colors and gradient at once, skipping the transition. */
    public static void applyAccentImmediately() {
        // Setting accentAnim to 1 stops update() from blending any further.
        accent = accentTarget;
        accentSecondary = accentSecondaryTarget;
        gradient = gradientTarget;
        accentAnim = 1f;
    }

    /** Text size "at rest" (a design constant, independent of UI scale). */
    public static final int FONT_TITLE = 14;
    public static final int FONT_BODY  = 11;
    public static final int FONT_DESC  = 9;
    public static final int FONT_SMALL = 8;

    /** Base line height of the Minecraft font; {@link #fontScale(int)} divides the
     *  design {@code FONT_*} size by this value. */
    public static final float FONT_BASE_HEIGHT = 9.0f;

    // ==== Animation durations (ms) ====
    public static final long DUR_HOVER       = 120;
    public static final long DUR_TOGGLE      = 180;
    public static final long DUR_WINDOW_OPEN = 220; // settings window <-> overlay
    public static final long DUR_TAB_SWITCH  = 200;
    public static final long DUR_ACCENT      = 260; // smooth accent transition

    // ==== UI scale ====
    /** Design height (y) of the reference work area. */
    public static final float DESIGN_HEIGHT = 720f;

    /** Cached UI scale and the scaled window height, so we don't recompute every frame. */
    private static float uiCache = 1f;
    private static int uiScaledHeight = -1;
    /** User UI scale (from config) — the cache is invalidated when it changes. */
    private static float uiUser = -1f;

    // ==== Shadow ====
    /** Shadow offset (design px) and alpha of the live card. */
    public static final int SHADOW_OFFSET_Y = 6;
    public static final int SHADOW_ALPHA = 0x66; // ~40%

    /** The user UI-scale multiplier from the config (1.0 = as in the original design). */
    public static float userUiScale() {
        TetraConfig cfg = TallaVoMod.config();
        // A missing, NaN, infinite, zero or negative scale falls back to 1.0. Any other value is
        // clamped to 0.7–1.3.
        if (cfg != null && Float.isFinite(cfg.userUiScale) && cfg.userUiScale > 0f)
            return MathUtil.clamp(cfg.userUiScale, 0.7f, 1.3f);
        return 1.0f;
    }

    /** Internal UI scale derived from the scaled window height.
     *  Small windows (height &lt; 450) shrink the UI,
     *  larger ones leave it at 1.0. Multiplied by the user scale {@link #userUiScale()}. */
    public static float ui() {
        class_310 mc = class_310.method_1551();
        // While the window isn't available, return the last cached value.
        if (mc == null || mc.method_22683() == null) return uiCache;
        int h = mc.method_22683().method_4502();
        float user = userUiScale();
        // A zero or negative height returns 1.0 without touching the cache.
        if (h <= 0) return 1.0f;
        // The scale is recomputed only when the height or the user scale changes. uiUser starts at
        // -1, so the first call always computes.
        if (h != uiScaledHeight || user != uiUser) {
            uiScaledHeight = h; uiUser = user;
            // Below 450 px the UI shrinks in proportion: h = 360 gives 0.8, and with a user scale
            // of 1.2 the result is 0.96.
            float base = h < 450 ? h / 450.0f : 1f;
            // user 1.0 + unchanged geometry → the UI remains exactly 1.0×.
            uiCache = (Math.abs(user - 1f) < 0.02f && base == 1f)
                    ? 1f : MathUtil.clamp(base * user, 0.5f, 2.0f);
        }
        return uiCache;
    }

    /** Rounds {@code designPx × ui()} to the nearest integer (it snaps to the pixel grid). */
    public static int dp(int designPx) {
        // For example, dp(10) at ui 0.8 returns 8, and at ui 1.3 returns 13.
        return Math.round(designPx * ui());
    }

    /** float version of {@link #dp}, without rounding to integer. */
    public static float dpf(float designPx) {
        return designPx * ui();
    }

    /** Work-area width in design units (from the UI-scaled window width). */
    public static int screenW() {
        class_310 mc = class_310.method_1551();
        // With no window, the fallback is the design size of 1280×720.
        if (mc == null || mc.method_22683() == null) return 1280;
        // A GUI width of 960 at ui 0.8 gives 1200 design units.
        return Math.round(mc.method_22683().method_4486() / ui());
    }

    /** Work-area height in design units. */
    public static int screenH() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.method_22683() == null) return 720;
        return Math.round(mc.method_22683().method_4502() / ui());
    }

    /**
     * Pushes the matrix and scales it by {@link #ui()}. The caller must pair
     * each beginUi with a matching {@link #endUi}.
     */
    public static void beginUi(class_332 ctx) {
        ctx.method_51448().pushMatrix();
        float ui = ui();
        // The scale is skipped when it is essentially 1. The matrix is still pushed, so the pop in
        // endUi always balances.
        if (Math.abs(ui - 1.0f) > 1e-4f) {
            ctx.method_51448().scale(ui, ui);
        }
    }

    private static int lastWindowWidth = -1, lastWindowHeight = -1;

    /** Flushes pending SDF draws and pops the matrix pushed by {@link #beginUi}. */
    public static void endUi(class_332 ctx) {
        // Queued SDF shapes are flushed before the pop, so they draw under the scaled matrix.
        SdfRenderer.flush(ctx);
        ctx.method_51448().popMatrix();
    }

    /** Raw GUI coordinates → design coordinates (divided by the UI scale). */
    public static double toDesignX(double guiX) { return guiX / ui(); }
    public static double toDesignY(double guiY) { return guiY / ui(); }
    /**
     * Math.floor, not a cast, so negative values round down: −0.5 becomes −1, not 0.
     */
    public static int toDesignXi(double guiX) { return (int) Math.floor(guiX / ui()); }
    public static int toDesignYi(double guiY) { return (int) Math.floor(guiY / ui()); }

    /** Blur-strength multiplier from the config {@code blurStrength} (0–2×). */
    public static float blurStrength() {
        TetraConfig cfg = TallaVoMod.config();
        // With no config the strength is 1.0. Otherwise it is clamped to 0–2.
        return cfg == null ? 1.0f : MathUtil.clamp(cfg.blurStrength, 0.0f, 2.0f);
    }

    /** The hover card subtly raises. */
    public static float cardHoverAmount() { return 0.04f; } // +4%
}
