/*
 * Supplies text renderers, widths, line metrics and drawing for fixed size tiers, each tied to a
 * tallavo font id. renderer() rebuilds its caches whenever the font manager object changes or
 * returns a different storage for an id. It falls back to the client's field_1772 renderer when
 * the accessor, lookup or build fails. measure and draw both treat an IllegalStateException from a
 * renderer as stale state: they clear all three caches and redo that one call with field_1772. All
 * state is static and held in plain HashMaps without locking.
 */
package com.tallavo.client.render;

import com.tallavo.TallaVoMod;
import com.tallavo.mixins.FontManagerAccessor;
import com.tallavo.mixins.MinecraftClientAccessor;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_11603;
import net.minecraft.class_11719;
import net.minecraft.class_11769;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_377;

/**
 * Single place for text rendering. Resolves the named font storages
 * tallavo:{inter,inter_11,inter_13,inter_14} through
 * {@link MinecraftClientAccessor#tallavo$getFontManager()} and falls back
 * to the vanilla renderer when they are unavailable.
 */
public final class Fonts {

    /**
     * SMALL and DESC share the same 9-pixel font id, so they measure and draw alike; px feeds only
     * ascent and descent.
     */
    public enum Size {
        SMALL(9, "inter"), DESC(9, "inter"), BODY(11, "inter_11"), NAME(13, "inter_13"), TITLE(14, "inter_14");
        public final int px;
        public final String font;
        Size(int px, String font) { this.px = px; this.font = font; }
    }

    public enum Weight { REGULAR }

    public static final Size DEFAULT = Size.DESC;

    /**
     * Line metrics come from px alone, not from the loaded font: size 9 gives ascent 9 and descent
     * 2, line height 11; size 14 gives 14 + 3 = 17.
     */
    private static final float ASCENT_RATIO = 31.0f / 32.0f;
    private static final float DESCENT_RATIO = 247.0f / 1024.0f;
    private static final String TRIM_CHARS = " \t\u00A0.,;:!?-\u2013\u2014";

    /**
     * Per-size caches: the built renderer, the storage it was built from, and measured widths
     * keyed by text; all three are cleared together when the font manager changes.
     */
    private static final Map<Size, class_327> RENDERERS = new HashMap<>();
    private static final Map<Size, class_377> STORAGES = new HashMap<>();
    private static final Map<Size, Map<String, Integer>> WIDTHS = new HashMap<>();
    private static final int WIDTH_CACHE_LIMIT = 4096;
    /**
     * The font manager the caches belong to, compared by identity; a different object invalidates
     * everything.
     */
    private static volatile Object cachedManager;
    /**
     * Time in ms before which no rebuild is tried after a failed build; zero at first, so the
     * first build is never delayed.
     */
    private static long retryAt;

    private Fonts() { }

    /**
     * Resolve (or lazily build + cache) a text renderer backed by the named
     * font from the tallavo namespace. Returns the vanilla renderer if the
     * font manager or storage isn't available, and null without a client.
     * After a failed build, retries are suppressed for two seconds.
     */
    public static class_327 renderer(Size size) {
        class_310 client = class_310.method_1551();
        if (client == null) return null;

        FontManagerAccessor fm = fontManager(client);
        // Without the accessor, the vanilla renderer is returned and the caches are left
        // untouched.
        if (fm == null) return client.field_1772;

        if (cachedManager != fm) {
            RENDERERS.clear();
            STORAGES.clear();
            WIDTHS.clear();
            cachedManager = fm;
        }

        class_2960 id = class_2960.method_60655("tallavo", size.font);
        class_377 storage;
        try {
            // A throwing lookup also falls back to vanilla, but it does not start the two-second
            // backoff.
            storage = fm.tallavo$getStorage(id);
        } catch (Throwable t) {
            return client.field_1772;
        }

        class_327 cached = RENDERERS.get(size);
        // A cache hit needs the same storage object as at build time; a different one drops that
        // size's renderer and widths before rebuilding.
        if (cached != null && STORAGES.get(size) == storage) return cached;
        if (cached != null) { RENDERERS.remove(size); STORAGES.remove(size); WIDTHS.remove(size); }
        // During backoff the stale entry has already been removed, so callers get vanilla until
        // retryAt passes.
        if (System.currentTimeMillis() < retryAt) return client.field_1772;

        try {
            class_377 activeStorage = storage;
            // The provider ignores its source argument and always answers from activeStorage, the
            // storage captured at build time.
            class_327 renderer = new class_327(new class_327.class_11602() {
                @Override
                public class_11603 method_72735(class_11719 source) {
                    return activeStorage.method_72788(false);
                }

                @Override
                public class_11769 method_73366() {
                    return activeStorage.method_22943();
                }
            });
            RENDERERS.put(size, renderer);
            STORAGES.put(size, activeStorage);
            // Widths measured with the vanilla fallback before this build no longer match.
            WIDTHS.remove(size);
            return renderer;
        } catch (Throwable t) {
            retryAt = System.currentTimeMillis() + 2000L;
            TallaVoMod.LOGGER.warn("Font {} unavailable, fallback to vanilla: {}", size, t.toString());
            return client.field_1772;
        }
    }

    private static FontManagerAccessor fontManager(class_310 client) {
        try {
            return (FontManagerAccessor) ((MinecraftClientAccessor) client).tallavo$getFontManager();
        } catch (Throwable t) {
            return null;
        }
    }

    // ── Metrics ──────────────────────────────────────────────────────────

    public static int measure(String text, Size size) {
        if (text == null || text.isEmpty()) return 0;
        // Widths from whatever renderer() returns, including the vanilla fallback, are cached
        // here; renderer() drops this size's widths once a custom renderer is built, so they get
        // remeasured.
        Map<String, Integer> cache = WIDTHS.computeIfAbsent(size, s -> new HashMap<>());
        Integer cached = cache.get(text);
        if (cached != null) return cached;

        class_327 renderer = renderer(size);
        int width;
        if (renderer == null) {
            // With no client, the width is estimated at 6 per char; e.g. "abc" gives 18.
            width = text.length() * 6;
        } else {
            try {
                width = renderer.method_1727(text);
            } catch (IllegalStateException e) {
                // After the caches are reset, the next call rebuilds its renderer, while this call
                // measures with the vanilla renderer.
                RENDERERS.clear();
                STORAGES.clear();
                WIDTHS.clear();
                class_310 mc = class_310.method_1551();
                width = (mc != null && mc.field_1772 != null)
                        ? mc.field_1772.method_1727(text) : text.length() * 6;
            }
        }
        // The cache is cleared whole rather than evicted, so it can hold up to 4097 entries before
        // the next new string empties it.
        if (cache.size() > WIDTH_CACHE_LIMIT) cache.clear();
        cache.put(text, width);
        return width;
    }

    public static int measure(String text) { return measure(text, DEFAULT); }

    public static int height(Size size) { return lineHeight(size); }

    public static int height() { return height(DEFAULT); }

    public static int ascent(Size size) { return Math.round(size.px * ASCENT_RATIO); }

    public static int descent(Size size) { return Math.round(size.px * DESCENT_RATIO); }

    public static int lineHeight(Size size) { return ascent(size) + descent(size); }

    public static int lineHeight() { return lineHeight(DEFAULT); }

    public static String truncate(String text, int maxWidth, Size size) {
        if (text == null || text.isEmpty() || maxWidth <= 0) return "";
        if (measure(text, size) <= maxWidth) return text;

        String ellipsis = "\u2026";
        int ellipsisWidth = measure(ellipsis, size);
        if (ellipsisWidth > maxWidth) return "";
        int limit = maxWidth - ellipsisWidth;

        // Binary search over code points, so surrogate pairs are never split, for the longest
        // prefix no wider than maxWidth minus the ellipsis; this assumes width grows with prefix
        // length.
        int[] points = text.codePoints().toArray();
        int lo = 0, hi = points.length;
        while (lo < hi) {
            // mid rounds up so that setting lo = mid always makes progress and the loop ends.
            int mid = (lo + hi + 1) >>> 1;
            String prefix = new String(points, 0, mid);
            if (measure(prefix, size) <= limit) lo = mid;
            else hi = mid - 1;
        }
        // When not even one code point fits, only the ellipsis is returned.
        if (lo <= 0) return ellipsis;
        String prefix = new String(points, 0, lo);
        int end = prefix.length();
        while (end > 0 && TRIM_CHARS.indexOf(prefix.charAt(end - 1)) >= 0) end--;
        return prefix.substring(0, end) + ellipsis;
    }

    // ── Draw ─────────────────────────────────────────────────────────────

    public static void draw(class_332 ctx, String text, int x, int y, int color, Size size, Weight weight) {
        if (text == null || text.isEmpty()) return;
        class_327 renderer = renderer(size);
        if (renderer == null) return;
        try {
            ctx.method_51433(renderer, text, x, y, color, false);
        } catch (IllegalStateException e) {
            RENDERERS.clear();
            STORAGES.clear();
            WIDTHS.clear();
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.field_1772 != null) {
                ctx.method_51433(mc.field_1772, text, x, y, color, false);
            }
        }
    }

    public static void draw(class_332 ctx, String text, int x, int y, int color) {
        draw(ctx, text, x, y, color, DEFAULT, Weight.REGULAR);
    }

    public static void drawRight(class_332 ctx, String text, int right, int y,
                                 int color, Size size, Weight weight) {
        if (text == null || text.isEmpty()) return;
        // The width comes from measure, so it uses the cache and the same renderer that draw will
        // pick.
        draw(ctx, text, right - widthOf(text, size, weight), y, color, size, weight);
    }

    public static void drawCentered(class_332 ctx, String text, int centerX, int y,
                                    int color, Size size, Weight weight) {
        if (text == null || text.isEmpty()) return;
        // Integer halving shifts odd widths left; e.g. width 45 centred at 100 starts at 78.
        draw(ctx, text, centerX - widthOf(text, size, weight) / 2, y, color, size, weight);
    }

    // ── Convenience wrappers ─────────────────────────────────────────────

    /** Right-aligned value, e.g. FPS — x,y in design coords. */
    public static void drawValueRight(class_332 ctx, String value, int right,
                                      float y, int color, Size size) {
        // y is truncated toward zero; e.g. 12.9 draws at 12.
        drawRight(ctx, value, right, (int) y, color, size, Weight.REGULAR);
    }

    /**
     * weight is accepted but not used; the width depends only on text and size.
     */
    public static int widthOf(String text, Size size, Weight weight) {
        return measure(text, size);
    }

    // ── Misc helpers ─────────────────────────────────────────────────────

    public static String pad(String value, int width) {
        // Left-pads with spaces to width characters; e.g. pad("7", 3) gives "  7". Strings already
        // that long come back unchanged, and null gives "".
        if (value == null) return "";
        if (value.length() >= width) return value;
        return " ".repeat(width - value.length()) + value;
    }
}
