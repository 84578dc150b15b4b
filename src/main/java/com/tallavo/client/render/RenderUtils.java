package com.tallavo.client.render;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.tallavo.TallaVoMod;
import com.tallavo.client.render.shader.SdfRenderer;
import com.tallavo.core.theme.Theme;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

/**
 * Shared flat 2D drawing helpers and theme colours for the mod's menus, HUD and overlays.
 *
 * <ul>
 *   <li>Rounded rectangles are drawn by {@link SdfRenderer} when it is available; otherwise a
 *       CPU fallback draws the straight parts as plain fills and the corners as cached
 *       anti-aliased coverage textures.</li>
 *   <li>Plain fills, lines and text flush the pending {@link SdfRenderer} geometry first so
 *       paint order is preserved.</li>
 * </ul>
 *
 * All corner radii are clamped against the rect size so the rounded geometry never
 * self-intersects.
 */
public final class RenderUtils {
    private RenderUtils() {}


    // ── Theme palette, organised by role ──

    // Surfaces
    public static final int PANEL        = 0xE6101018;   // base panel fill
    public static final int PANEL_SOFT   = 0xD20B0A13;   // softer panel
    public static final int RAISED       = 0xF0131122;   // toolbar / raised bars
    public static final int SUNKEN       = 0x9905040A;   // recessed wells / search boxes
    // Text, with dimmer tiers for secondary info
    public static final int TEXT         = 0xFFF2F2F7;
    public static final int TEXT_DIM     = 0xFFC2C2D4;
    public static final int TEXT_MUTED   = 0xFFB4B4C6;
    // Structure — faint dividers and hairlines
    public static final int SEPARATOR    = 0x1FFFFFFF;
    public static final int BORDER       = 0x12FFFFFF;
    // Purple accent tones
    public static final int PURPLE       = 0xFF9B59B6;   // full
    public static final int PURPLE_DIM   = 0x809B59B6;   // translucent

    /** Dark backdrop colour. */
    public static final int BG_DARK      = 0xE0101018;
    /** Darkest backdrop colour. */
    public static final int BG_DARKER    = 0xF00A0A12;

    // ── Card tint tokens ────────────────────────────────────────────────────────────
    public static final int CARD    = 0x0AFFFFFF;   // idle card — faint white tint
    public static final int CARD_HI = 0xFF16161F;   // raised card
    public static final int CARD_IN = 0xFF0A0A11;   // recessed well

    // ── Accent (follows the theme's chosen colour) ────
    public static int accent()   { return Theme.accent(); }

    public static int accentA(int aa) {
        // Only the low 8 bits of aa are kept, so values above 255 wrap instead of spilling into
        // the red channel.
        return ((aa & 0xFF) << 24) | (accent() & 0x00FFFFFF);
    }

    // ── Colour helpers ──────────────────────────────────────────────────────────────
    public static int withAlpha(int argb, int alpha) {
        return ((alpha & 0xFF) << 24) | (argb & 0x00FFFFFF);
    }

    public static int alphaOf(int argb) {
        return (argb >>> 24) & 0xFF;
    }

    /** Forces any pending {@link SdfRenderer} geometry to draw, preserving paint order. */
    public static void flush(class_332 ctx) {
        SdfRenderer.flush(ctx);
    }

    /** Linear blend of two ARGB colours, t in [0,1]. */
    public static int mix(int a, int b, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int aa = (a >>> 24) & 0xFF, ar = (a >>> 16) & 0xFF, ag = (a >>> 8) & 0xFF, ab = a & 0xFF;
        int ba = (b >>> 24) & 0xFF, br = (b >>> 16) & 0xFF, bg = (b >>> 8) & 0xFF, bb = b & 0xFF;
        int na = (int) (aa + (ba - aa) * t);
        int nr = (int) (ar + (br - ar) * t);
        int ng = (int) (ag + (bg - ag) * t);
        int nb = (int) (ab + (bb - ab) * t);
        // Each channel is truncated toward zero. Mixing 0x00 with 0xFF at t=0.5 gives 127.
        return (na << 24) | (nr << 16) | (ng << 8) | nb;
    }

    // ── Filled rounded rectangle ────────────────────────────────────────────────────

    /**
     * A rectangle with {@code radius}-pixel corners. A non-positive radius draws a plain fill;
     * otherwise the SDF renderer is used when available, falling back to the CPU path.
     */
    public static void fillRoundRect(class_332 ctx, int x, int y, int w, int h, int radius, int color) {
        // Empty rects and fully transparent colours return before any flush or draw.
        if (w <= 0 || h <= 0) return;
        if (alphaOf(color) <= 0) return;
        if (radius <= 0) {
            // A plain fill goes straight to the context, so any queued SDF shapes are flushed
            // first to keep the fill above them.
            flush(ctx);
            ctx.method_25294(x, y, x + w, y + h, color);
            return;
        }
        if (SdfRenderer.isAvailable()) {
            SdfRenderer.rect(ctx, x, y, w, h, radius, color);
        } else {
            fillRoundRectCpu(ctx, x, y, w, h, radius, color);
        }
    }

    // ── CPU fallback: anti-aliased corners ──────────────────────────────────────────
    // The shape is drawn at pixel scale k (GUI scale times the current transform's scale):
    // the straight parts as plain fills, and the four corners as tinted tiles of a cached
    // coverage texture.

    private static void fillRoundRectCpu(class_332 ctx, int x, int y, int w, int h, int radius, int color) {
        if (w <= 0 || h <= 0) return;
        if (alphaOf(color) <= 0) return;
        int r = clampRadius(radius, w, h);
        if (r <= 0) {
            ctx.method_25294(x, y, x + w, y + h, color);
            return;
        }
        float k = pixelScale(ctx);
        Matrix3x2fStack ms = ctx.method_51448();
        ms.pushMatrix();
        ms.translate(x, y);
        // Scaling down by 1/k lets the following fills and tiles be placed in whole physical
        // pixels, so a 3-unit radius at k=2 is drawn as a 6-pixel arc instead of a blurry upscale.
        ms.scale(1f / k, 1f / k);
        try {
            int W = Math.max(1, Math.round(w * k));
            int H = Math.max(1, Math.round(h * k));
            // The radius is capped at half the smaller scaled side so the four corner tiles never
            // overlap. With W=40 and H=10, the most R can be is 5.
            int R = Math.min(Math.round(r * k), Math.min(W, H) / 2);   // radius in pixel-units
            if (R <= 0) {
                ctx.method_25294(0, 0, W, H, color);
                return;
            }
            // The middle band is drawn only when the two corner rows leave a gap. If H == 2R the
            // corners already cover the full height, and the band would be empty or negative.
            if (H > R * 2) {
                ctx.method_25294(0, R, W, H - R, color);       // full-width middle band
            }
            if (W > R * 2) {
                ctx.method_25294(R, 0, W - R, R, color);       // top strip between the corners
                ctx.method_25294(R, H - R, W - R, H, color);   // bottom strip between the corners
            }
            drawCorners(ctx, CornerCache.get(R, 0), R, W, H, color);
        } finally {
            ms.popMatrix();
        }
    }

    /** Effective pixels-per-GUI-unit (the GUI scale times the current transform's scale),
     *  clamped to [1, 8]. */
    private static float pixelScale(class_332 ctx) {
        float gui = 1f;
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.method_22683() != null) {
            gui = mc.method_22683().method_4495();
        }
        Matrix3x2f m = ctx.method_51448();
        // The scale along each axis is the length of that axis's basis vector. Taking the smaller
        // of the two keeps the estimate from going over under a non-uniform scale.
        float sx = (float) Math.sqrt(m.m00() * m.m00() + m.m01() * m.m01());
        float sy = (float) Math.sqrt(m.m10() * m.m10() + m.m11() * m.m11());
        float s = Math.min(sx, sy);
        // A zero, negative, NaN or infinite scale (for example a degenerate matrix) falls back to
        // 1. The NaN case is caught because !(NaN > 0) is true.
        if (!(s > 0f) || Float.isInfinite(s)) s = 1f;
        float k = gui * s;
        // Clamped to [1, 8], so corner textures never fall below one texel per unit and never
        // exceed 8x the logical radius.
        return Math.max(1f, Math.min(k, 8f));
    }

    /** Draws the four quadrants of a corner texture tinted by {@code color}.
     *  {@code R} is the radius in pixel-scale units; {@code W}x{@code H} the rect size;
     *  the texture is {@code 2R} square. */
    private static void drawCorners(class_332 ctx, class_2960 tex, int R, int W, int H, int color) {
        if (tex == null) return;
        int t = 2 * R;
        RenderPipeline p = class_10799.field_56883;
        // Each corner copies one R x R quadrant of the 2R x 2R texture. The UV offsets (0 or R)
        // pick the matching quarter of the disc or ring.
        ctx.method_25291(p, tex, 0,     0,     0f, 0f, R, R, t, t, color);   // top-left
        ctx.method_25291(p, tex, W - R, 0,     R,  0f, R, R, t, t, color);   // top-right
        ctx.method_25291(p, tex, 0,     H - R, 0f, R,  R, R, t, t, color);   // bottom-left
        ctx.method_25291(p, tex, W - R, H - R, R,  R,  R, R, t, t, color);   // bottom-right
    }

    /** Cache of small coverage textures, one per (radius, thickness). A corner is a
     *  {@code (2R)^2} texture whose alpha encodes the circle coverage and whose RGB is white,
     *  so it can be tinted with any colour. Failed textures are cached as {@code null}. */
    private static final class CornerCache {
        private static final Map<Integer, class_2960> CACHE = new HashMap<>();

        /** @param t 0 = filled disc; >0 = ring band of that thickness. */
        static class_2960 get(int R, int t) {
            // Radius is held to 1..512 and thickness to 0..64, so a texture is at most 1024 pixels
            // square. The thickness fits in the low 7 bits of the key, which keeps (radius,
            // thickness) pairs distinct: R=10, t=3 gives key 1283.
            R = Math.max(1, Math.min(R, 512));
            t = Math.max(0, Math.min(t, 64));
            int key = (R << 7) | t;
            class_2960 id = CACHE.get(key);
            if (id != null) return id;
            try {
                int size = 2 * R;
                class_1011 img = new class_1011(size, size, true);
                float Rin = R - t;
                for (int y = 0; y < size; y++) {
                    float dy = Math.abs((y + 0.5f) - R);
                    for (int x = 0; x < size; x++) {
                        float dx = Math.abs((x + 0.5f) - R);
                        float d = (float) Math.sqrt(dx * dx + dy * dy);
                        // Coverage against the outer arc, 1 px of antialiasing:
                        // 1 inside (d < R-0.5), 0.5 on the arc, 0 outside (d > R+0.5).
                        float cov = clamp01(R + 0.5f - d);
                        if (t > 0) {
                            // Inner coverage: the inner arc, or a square inset when the band
                            // is at least as thick as the radius.
                            float inner = Rin > 0f ? clamp01(Rin + 0.5f - d)
                                    : clamp01(Math.min(R - dx, R - dy) - t + 0.5f);
                            cov = Math.max(0f, cov - inner);   // band = outer minus inner
                        }
                        int a = Math.round(cov * 255f);
                        // RGB is always white and only alpha carries the coverage, so the blit
                        // colour tints the tile to any colour.
                        img.method_61941(x, y, (a << 24) | 0xFFFFFF);
                    }
                }
                String name = "tallavo_corner_" + R + "_" + t;
                id = class_2960.method_60655("tallavo", "dynamic/corner_" + R + "_" + t);
                class_310.method_1551().method_1531()
                        .method_4616(id, new class_1043(() -> name, img));
            } catch (Throwable ex) {
                TallaVoMod.LOGGER.error("[RenderUtils] corner texture failed (R={}, t={})", R, t, ex);
                id = null;
            }
            // A failed build is stored too, as null. The next call gets null from the map and so
            // builds the texture again rather than reusing the failure; drawCorners skips a null
            // texture.
            CACHE.put(key, id);
            return id;
        }
    }

    /** Horizontal distance a circular arc of radius r dips in at row dy (0..r). */
    private static int arcInset(int r, int dy) {
        // cy is the distance from the arc centre to the middle of row dy. With r=4 and dy=0,
        // cy=3.5, dx≈1.94, and the inset is 2.
        double cy = r - dy - 0.5;
        double dx = Math.sqrt(Math.max(0.0, (double) r * r - cy * cy));
        return Math.max(0, r - (int) Math.round(dx));
    }

    /** One AA corner pixel around centre {@code (cx,cy)}: {@code inner <= 0} draws the coverage
     *  inside the arc; {@code inner > 0} draws the ring band of that thickness. */
    private static void corner(class_332 ctx, int px, int py, int cx, int cy, int r, int color,
                               int rgb, int inner) {
        double dx = (px + 0.5) - cx;
        double dy = (py + 0.5) - cy;
        double d = Math.sqrt(dx * dx + dy * dy);
        float outer = clamp01((float) (r + 0.5 - d));
        float cover;
        if (inner <= 0) {
            cover = outer;                                   // inside the arc
        } else {
            float in = clamp01((float) (r - inner + 0.5 - d));
            cover = Math.max(0f, outer - in);                // band between outer and inner arc
        }
        // Nearly zero coverage, and any alpha of 1 or less once scaled, is skipped, so no
        // invisible one-pixel fills are issued.
        if (cover <= 0.002f) return;
        int alpha = Math.round(alphaOf(color) * cover);
        if (alpha <= 1) return;                              // skip near-invisible pixels
        ctx.method_25294(px, py, px + 1, py + 1, (alpha << 24) | rgb);
    }

    private static float clamp01(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }

    /** Alias for {@link #fillRoundRect}. */
    public static void drawRoundedRect(class_332 ctx, int x, int y, int width, int height, int radius, int color) {
        fillRoundRect(ctx, x, y, width, height, radius, color);
    }

    /** A fully-rounded pill (radius derived from size). */
    public static void fillPill(class_332 ctx, int x, int y, int width, int height, int color) {
        if (width <= 0 || height <= 0) return;
        fillRoundRect(ctx, x, y, width, height, Math.min(width, height) / 2, color);
    }

    /** Fully-rounded pill fill + optional border (border drawn as a slightly larger pill behind). */
    public static void drawPill(class_332 ctx, int x, int y, int width, int height, int fillColor, int borderColor) {
        if (width <= 0 || height <= 0) return;
        int r = Math.min(width, height) / 2;
        // The border is a pill one pixel larger on every side, painted first, so only a one-pixel
        // ring shows around the fill. A border alpha of 3 or less is skipped.
        if (alphaOf(borderColor) > 3) fillRoundRect(ctx, x - 1, y - 1, width + 2, height + 2, r + 1, borderColor);
        fillRoundRect(ctx, x, y, width, height, r, fillColor);
    }

    /** Bordered rounded panel (matching body radius + border). */
    public static void drawBorderedRect(class_332 ctx, int x, int y, int w, int h,
                                        int radius, int bg, int border) {
        drawBorderedRect(ctx, x, y, w, h, radius, bg, radius, border);
    }

    /** Bordered rounded panel with an INDEPENDENT border radius. The larger border pad is painted
     *  first and the body drawn over it, so the border only shows as a thin ring at the given
     *  {@code borderRadius} — letting the body round one way and the trim another. No shadow. */
    public static void drawBorderedRect(class_332 ctx, int x, int y, int w, int h,
                                        int radius, int bg, int borderRadius, int border) {
        if (alphaOf(border) > 3 && w > 0 && h > 0) {
            // One is added to the border radius so its arc runs parallel to the body's arc one
            // pixel further out.
            int br = Math.max(0, borderRadius) + 1;
            fillRoundRect(ctx, x - 1, y - 1, w + 2, h + 2, br, border);
        }
        fillRoundRect(ctx, x, y, w, h, radius, bg);
    }

    /** A stroke around a rounded rect: straight edge strips plus ring-shaped corner tiles. */
    public static void drawRoundedOutline(class_332 ctx, int x, int y, int width, int height,
                                          int radius, int color) {
        if (width <= 1 || height <= 1 || alphaOf(color) <= 3) return;
        // Corner textures and strips draw straight to the context, so queued SDF rects must reach
        // the screen first.
        flush(ctx);   // preserve paint order: settle queued rects before the corner textures
        int r = clampRadius(radius, width, height);
        int rgb = color & 0x00FFFFFF;
        if (r <= 0) { // sharp corners → four crisp sides
            ctx.method_25294(x, y, x + width, y + 1, color);
            ctx.method_25294(x, y + height - 1, x + width, y + height, color);
            ctx.method_25294(x, y, x + 1, y + height, color);
            ctx.method_25294(x + width - 1, y, x + width, y + height, color);
            return;
        }
        // Drawn at pixel scale: each side is a strip of thickness T just inside its edge,
        // each corner a ring tile of radius R and the same thickness.
        float k = pixelScale(ctx);
        Matrix3x2fStack ms = ctx.method_51448();
        ms.pushMatrix();
        ms.translate(x, y);
        ms.scale(1f / k, 1f / k);
        try {
            int W = Math.max(2, Math.round(width * k));
            int H = Math.max(2, Math.round(height * k));
            int T = Math.max(1, Math.round(k));                       // stroke thickness
            int R = Math.min(Math.round(r * k), Math.min(W, H) / 2);  // radius in pixel-units
            // The stroke is never thicker than the radius, which keeps the ring inside the corner
            // tile.
            T = Math.min(T, Math.max(1, R));
            // Straight runs along the edges, between the two corner arcs.
            if (W - R > R) {
                ctx.method_25294(R, 0, W - R, T, color);
                ctx.method_25294(R, H - T, W - R, H, color);
            }
            if (H - R > R) {
                ctx.method_25294(0, R, T, H - R, color);
                ctx.method_25294(W - T, R, W, H - R, color);
            }
            if (R > 0) drawCorners(ctx, CornerCache.get(R, T), R, W, H, color);
        } finally {
            ms.popMatrix();
        }
    }

    // ── Elevation / shadow ───────────────────────────────────────────────────────────

    /** A soft two-layer drop shadow offset below the rect. */
    public static void shadow(class_332 ctx, int x, int y, int w, int h, int radius) {
        fillRoundRect(ctx, x - 1, y + 2, w + 2, h + 2, radius + 1, 0x33000000);
        fillRoundRect(ctx, x - 3, y + 5, w + 6, h + 5, radius + 3, 0x1C000000);
    }

    // ── Glow (halo for focus rings / accents) ───────────────────────────────────────
    public static void glow(class_332 ctx, int x, int y, int w, int h, int radius, int spread, int color) {
        for (int i = spread; i > 0; i--) {
            // Every layer gets the same alpha (12% of the colour's alpha). Because the layers
            // overlap, the glow builds up toward the rect: with alpha 255, each ring is 31 and the
            // innermost point stacks spread layers.
            int alpha = Math.round(alphaOf(color) * 0.12f);
            // If the scaled alpha is 1 or less, every iteration is skipped and no glow is drawn.
            if (alpha <= 1) continue;
            fillRoundRect(ctx, x - i, y - i, w + i * 2, h + i * 2, radius + i, withAlpha(color, alpha));
        }
    }

    // ── Panel: drop shadow, accent outline and a faint top highlight ────────────────

    /** Panel with the default accent outline and faint white highlight. */
    public static void panel(class_332 ctx, int x, int y, int w, int h, int radius) {
        panel(ctx, x, y, w, h, radius, accentA(58), BORDER);
    }

    /**
     * The standard surface: a drop shadow, the panel fill with a fine border around it, and a
     * thin highlight line just inside the top edge.
     *
     * @param highlight highlight line colour (usually {@link #BORDER} or transparent)
     */
    public static void panel(class_332 ctx, int x, int y, int w, int h, int radius,
                             int borderColor, int highlight) {
        if (w <= 0 || h <= 0) return;
        int r = clampRadius(radius, w, h);
        // Shadow, then the border grown 1px in every direction, then the body over it.
        shadow(ctx, x, y, w, h, r);
        if (alphaOf(borderColor) > 3) {
            fillRoundRect(ctx, x - 1, y - 1, w + 2, h + 2, r + 1, borderColor);
        }
        fillRoundRect(ctx, x, y, w, h, r, PANEL);
        // Faint top light-catch just inside the top edge.
        int hr = Math.max(1, Math.min(r, w / 2));
        if (alphaOf(highlight) > 0 && w > 2 * hr && h > 2) {
            flush(ctx);
            ctx.method_25294(x + hr, y + 1, x + w - hr, y + 2, highlight);
        }
    }

    // ── Flat component primitives ────────────────────────────────────────────────────

    /** Tonal surface (no border). */
    public static void surface(class_332 ctx, int x, int y, int w, int h, int radius, int color) {
        fillRoundRect(ctx, x, y, w, h, radius, color);
    }

    /**
     * A flat card: a tonal fill ({@code bg}, e.g. {@link #CARD}/{@link #CARD_HI}) with an
     * optional rounded outline ({@code border}).
     */
    public static void flatCard(class_332 ctx, int x, int y, int w, int h, int radius,
                                int bg, int border) {
        if (w <= 0 || h <= 0) return;
        fillRoundRect(ctx, x, y, w, h, radius, bg);
        if (alphaOf(border) > 3) {
            drawRoundedOutline(ctx, x, y, w, h, radius, border);
        }
    }

    /** A modal window: an offset shadow, a dark fill and a faint white outline. */
    public static void flatWindow(class_332 ctx, int x, int y, int w, int h, int radius) {
        fillRoundRect(ctx, x - 2, y + 5, w + 4, h + 4, radius + 2, 0x38000000);  // offset shadow
        fillRoundRect(ctx, x, y, w, h, radius, 0xD1101018);
        drawRoundedOutline(ctx, x, y, w, h, radius, 0x17FFFFFF);
    }

    /** A flat pill: fully-rounded tonal fill + border. */
    public static void flatPill(class_332 ctx, int x, int y, int w, int h, int bg, int border) {
        flatCard(ctx, x, y, w, h, h / 2, bg, border);
    }

    /** A small flat glyph for an icon-box (filled rounded square / circle). */
    public static void iconSquare(class_332 ctx, int x, int y, int size, int color) {
        fillRoundRect(ctx, x, y, size, size, Math.max(2, size / 3), color);
    }

    public static void iconCircle(class_332 ctx, int x, int y, int size, int color) {
        fillRoundRect(ctx, x, y, size, size, size / 2, color);
    }

    /** A flat pill switch: the track blends from faint white to the accent and the white knob
     *  slides across. {@code t} is 0..1 so it can be animated. */
    public static void flatSwitch(class_332 ctx, int x, int y, int w, int h, float t) {
        float tt = Math.max(0f, Math.min(1f, t));
        int track = mix(0x33FFFFFF, accent(), tt);
        fillRoundRect(ctx, x, y, w, h, h / 2, track);
        int knob = h - 6;
        // The knob sits 3 units in from the track on each side, so it travels w - knob - 6. For
        // w=30 and h=14, knob=8 and it moves 16 units.
        int kx = x + 3 + Math.round((w - knob - 6) * tt);
        fillRoundRect(ctx, kx, y + 3, knob, knob, knob / 2, 0xFFFFFFFF);
    }

    /** A one-pixel horizontal line. */
    public static void hLine(class_332 ctx, int x, int y, int w, int color) {
        SdfRenderer.flush(ctx);   // paint-order: settle pending rects so the line lands ON them
        ctx.method_25294(x, y, x + w, y + 1, color);
    }

    /** A flat letter badge (e.g. "T") on a rounded square. */
    public static void badge(class_332 ctx, int x, int y, int size, String letter, int color) {
        fillRoundRect(ctx, x, y, size, size, size / 3, color);
        textCentered(ctx, letter, x + size / 2, y + (size - textHeight()) / 2 + 1, 0xFF0B0B12);
    }

    /** Tab/preset glyphs hand-drawn from flat shapes. */
    public static void musicNote(class_332 ctx, int x, int y, int color) {
        flush(ctx);
        ctx.method_25294(x + 3, y, x + 4, y + 7, color);       // stem
        ctx.method_25294(x + 4, y, x + 7, y + 1, color);       // flag
        iconCircle(ctx, x, y + 5, 4, color);                   // note head
    }

    public static void crosshairGlyph(class_332 ctx, int x, int y, int size, int color) {
        flush(ctx);
        int c = size / 2;
        ctx.method_25294(x + c, y, x + c + 1, y + size, color);
        ctx.method_25294(x, y + c, x + size, y + c + 1, color);
    }

    public static void paletteGlyph(class_332 ctx, int x, int y, int size, int color) {
        iconCircle(ctx, x + 1, y + 1, size - 2, color);
    }

    /** Per-icon texture sizes and cached identifiers, keyed by icon name. */
    private static final Map<String, int[]> ICON_SIZE = new HashMap<>();
    private static final Map<String, class_2960> ICON_IDS = new HashMap<>();
    private static final int[] DEFAULT_ICON_SIZE = { 24, 24 };

    static {
        ICON_SIZE.put("visuals", new int[] {16, 16});
        ICON_SIZE.put("utilities", new int[] {18, 20});
        ICON_SIZE.put("cooldowns", new int[] {32, 32});
        ICON_SIZE.put("hotkeys", new int[] {32, 32});
        ICON_SIZE.put("music", new int[] {32, 32});
        ICON_SIZE.put("potions", new int[] {32, 32});
        ICON_SIZE.put("pulse_ico", new int[] {32, 32});
        ICON_SIZE.put("warning", new int[] {32, 32});
    }

    /**
     * Draws an icon texture ({@code assets/tallavo/textures/gui/<name>.png}) scaled to
     * {@code size} x {@code size}.
     */
    public static void icon(class_332 ctx, String name, int x, int y, int size) {
        // Settle pending SDF geometry first so the icon keeps its paint order.
        SdfRenderer.flush(ctx);
        int[] dim = ICON_SIZE.getOrDefault(name, DEFAULT_ICON_SIZE);
        // Identifiers are built once per name and reused on later calls.
        class_2960 id = ICON_IDS.computeIfAbsent(name,
                k -> class_2960.method_60655("tallavo", "textures/gui/" + k + ".png"));
        // The texture's own size comes from ICON_SIZE, with 24x24 for names not listed, so the
        // whole image is sampled and stretched to size x size.
        ctx.method_25302(class_10799.field_56883, id, x, y, 0f, 0f, size, size, dim[0], dim[1], dim[0], dim[1]);
    }

    public static void gridGlyph(class_332 ctx, int x, int y, int size, int color) {
        flush(ctx);
        int s = Math.max(2, size / 4);
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 2; j++)
                ctx.method_25294(x + i * (size / 2), y + j * (size / 2), x + i * (size / 2) + s, y + j * (size / 2) + s, color);
    }

    public static void markerGlyph(class_332 ctx, int x, int y, int size, int color) {
        flush(ctx);
        int c = size / 2;
        for (int i = 0; i < c; i++) {
            int w = c - i;
            ctx.method_25294(x + i, y + c - i - 1, x + i + w + 1, y + c - i, color);
            ctx.method_25294(x + i, y + c + i, x + i + w + 1, y + c + i + 1, color);
        }
    }

    public static void resetGlyph(class_332 ctx, int x, int y, int size, int color) {
        flush(ctx);
        int c = size / 2;
        for (int i = 0; i < c; i++) {
            ctx.method_25294(x + i, y + i, x + size - i, y + i + 1, color);
            ctx.method_25294(x + i, y + size - i - 1, x + size - i, y + size - i, color);
            ctx.method_25294(x + i, y + i, x + i + 1, y + size - i, color);
            ctx.method_25294(x + size - i - 1, y + i, x + size - i, y + size - i, color);
        }
        // This fill has zero alpha.
        ctx.method_25294(x + c - 1, y + c - 1, x + c + 2, y + c + 2, 0x00000000);
    }

    public static void searchGlyph(class_332 ctx, int x, int y, int size, int color) {
        // A small rounded lens (ring) — flat, no glyph font needed.
        int d = size - 4;
        fillRoundRect(ctx, x, y, d, d, d / 2, color);
        flush(ctx);
        // A darker disc inset by one pixel is drawn over the filled disc to form the lens ring.
        // The flush between them keeps the two in the right order.
        fillRoundRect(ctx, x + 1, y + 1, d - 2, d - 2, (d - 2) / 2, 0xFF0B0B12);
        ctx.method_25294(x + d - 2, y + d - 1, x + d + 1, y + d + 2, color);   // handle
    }

    /** Flat gear glyph for the settings button (a disc with four cogs). */
    public static void gearGlyph(class_332 ctx, int x, int y, int size, int color) {
        int c = size / 2;
        // Filled hub.
        iconCircle(ctx, x + 2, y + 2, size - 4, color);
        flush(ctx);
        // Four cog blocks at the edge midpoints.
        ctx.method_25294(x + c - 1, y, x + c + 1, y + 2, color);
        ctx.method_25294(x + c - 1, y + size - 2, x + c + 1, y + size, color);
        ctx.method_25294(x, y + c - 1, x + 2, y + c + 1, color);
        ctx.method_25294(x + size - 2, y + c - 1, x + size, y + c + 1, color);
    }

    // ── Dividers, progress bars and toggles ──────────────────────────────────────

    /** One-pixel hairline divider in the {@link #SEPARATOR} colour. */
    public static void divider(class_332 ctx, int x, int y, int w) {
        SdfRenderer.flush(ctx);   // paint-order: settle queued fills so the hairline lands on top
        ctx.method_25294(x, y, x + w, y + 1, SEPARATOR);
    }

    /**
     * A rounded capsule progress bar: a {@code bgColor} track with a {@code fillColor} portion
     * covering {@code frac} (0..1) of the width. Both are fully-rounded pills (radius = h/2).
     */
    public static void bar(class_332 ctx, int x, int y, int w, int h, float frac, int fillColor, int bgColor) {
        if (w <= 0 || h <= 0) return;
        int r = h / 2;
        fillRoundRect(ctx, x, y, w, h, r, bgColor);
        float f = Math.max(0f, Math.min(1f, frac));
        int fw = Math.round(w * f);
        // The fill is at least h wide, so even a small fraction draws a full round cap instead of
        // a clipped sliver.
        if (fw > 0) fillRoundRect(ctx, x, y, Math.max(h, fw), h, r, fillColor);
    }

    /**
     * A rounded pill toggle: the track blends from a dark grey to the accent, with a solid
     * white knob. {@code t} is 0..1 (0 = off, 1 = on) so it can be animated.
     */
    public static void switchControl(class_332 ctx, int x, int y, int w, int h, float t) {
        int r = h / 2;
        // t is passed to mix unclamped; mix clamps it itself, and the knob position clamps it
        // separately.
        int track = mix(0xFF2A2536, accent(), t);
        fillRoundRect(ctx, x, y, w, h, r, track);
        int knob = h - 4;
        // The knob travel is w - knob - 4 because of the 2-unit inset on each side.
        int kx = x + 2 + Math.round((w - knob - 4) * Math.max(0f, Math.min(1f, t)));
        fillRoundRect(ctx, kx, y + 2, knob, knob, knob / 2, 0xFFFFFFFF);
    }

    // ── Text (delegates to the {@link Fonts} renderer) ──────────────────────────────────

    public static int textWidth(String text) { return Fonts.measure(text, Fonts.DEFAULT); }
    public static int textHeight() { return Fonts.height(Fonts.DEFAULT); }
    public static int textWidth(String text, Fonts.Size size) { return Fonts.measure(text, size); }

    public static void text(class_332 ctx, String text, int x, int y, int color) {
        SdfRenderer.flush(ctx);   // paint-order: settle queued rect geometry BEHIND this text first
        Fonts.draw(ctx, text, x, y, color, Fonts.DEFAULT, Fonts.Weight.REGULAR);
    }
    public static void text(class_332 ctx, String text, int x, int y, int color, Fonts.Size size) {
        SdfRenderer.flush(ctx);
        Fonts.draw(ctx, text, x, y, color, size, Fonts.Weight.REGULAR);
    }
    public static void text(class_332 ctx, String text, int x, int y, int color, Fonts.Size size, Fonts.Weight weight) {
        SdfRenderer.flush(ctx);
        Fonts.draw(ctx, text, x, y, color, size, weight);
    }

    public static void textCentered(class_332 ctx, String text, int cx, int y, int color) {
        // This overload measures with the default font and lets text() do the flush. The sized
        // overloads below center through Fonts directly.
        text(ctx, text, cx - textWidth(text) / 2, y, color);
    }
    public static void textCentered(class_332 ctx, String text, int cx, int y, int color, Fonts.Size size) {
        SdfRenderer.flush(ctx);
        Fonts.drawCentered(ctx, text, cx, y, color, size, Fonts.Weight.REGULAR);
    }
    public static void textCentered(class_332 ctx, String text, int cx, int y, int color, Fonts.Size size, Fonts.Weight weight) {
        SdfRenderer.flush(ctx);
        Fonts.drawCentered(ctx, text, cx, y, color, size, weight);
    }

    public static void textRight(class_332 ctx, String text, int right, int y, int color) {
        text(ctx, text, right - textWidth(text), y, color);
    }
    public static void textRight(class_332 ctx, String text, int right, int y, int color, Fonts.Size size) {
        SdfRenderer.flush(ctx);
        Fonts.drawRight(ctx, text, right, y, color, size, Fonts.Weight.REGULAR);
    }
    public static void textRight(class_332 ctx, String text, int right, int y, int color, Fonts.Size size, Fonts.Weight weight) {
        SdfRenderer.flush(ctx);
        Fonts.drawRight(ctx, text, right, y, color, size, weight);
    }

    public static void textClip(class_332 ctx, String text, int x, int y, int maxW, int color) {
        textClip(ctx, text, x, y, maxW, color, Fonts.DEFAULT);
    }
    public static void textClip(class_332 ctx, String text, int x, int y, int maxW, int color, Fonts.Size size) {
        // Null or empty text, or a width of 0 or less, draws nothing and flushes nothing.
        if (text == null || text.isEmpty() || maxW <= 0) return;
        SdfRenderer.flush(ctx);
        Fonts.draw(ctx, Fonts.truncate(text, maxW, size), x, y, color, size, Fonts.Weight.REGULAR);
    }

    /** Text with a soft accent glow on all four sides (the {@code color} sits on top). */
    public static void drawGlowText(class_332 ctx, class_327 tr, String text, int x, int y, int color) {
        SdfRenderer.flush(ctx);
        int glow = accentA(0x33);
        // Four one-pixel offset copies in the translucent accent form the halo. The main colour is
        // drawn last so it sits on top.
        ctx.method_51433(tr, text, x + 1, y, glow, false);
        ctx.method_51433(tr, text, x - 1, y, glow, false);
        ctx.method_51433(tr, text, x, y + 1, glow, false);
        ctx.method_51433(tr, text, x, y - 1, glow, false);
        ctx.method_51433(tr, text, x, y, color, false);
    }

    // ── Small math helpers ──────────────────────────────────────────────────────────
    public static float lerp(float a, float b, float t) { return a + (b - a) * Math.max(0f, Math.min(1f, t)); }
    public static float approach(float current, float target, float t) { return lerp(current, target, t); }
    /**
     * This is cubic ease-out: 1 - (1 - t)^3. For example, t=0.5 gives 0.875.
     */
    public static float easeOut(float t) { t = Math.max(0f, Math.min(1f, t)); float inv = 1f - t; return 1f - inv * inv * inv; }
    public static float pulse(long periodMs) {
        // The time is taken modulo the period, so the result cycles over [0, 1]. periodMs must be
        // positive; 0 would throw on the modulo.
        return 0.5f + 0.5f * (float) Math.sin(((System.currentTimeMillis() % periodMs) / (double) periodMs) * Math.PI * 2.0);
    }

    // ── Internal ────────────────────────────────────────────────────────────────────
    private static int clampRadius(int radius, int w, int h) {
        // The radius is clamped to [0, min(w, h) / 2], so opposite arcs can meet but never cross.
        // A negative radius becomes 0.
        return Math.max(0, Math.min(radius, Math.min(w, h) / 2));
    }
}
