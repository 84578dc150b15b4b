/*
 * Measures named code sections and shows their smoothed durations in a HUD panel while the
 * profiler is toggled on. Callers wrap a section in begin and end with the same id, and init must
 * run once to register the drawing callback.
 */
package com.tallavo.client.render;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class RenderProfiler {
    private static final Map<String, Long> NANOS = new LinkedHashMap<>();
    private static final Map<String, Double> SMOOTH_MS = new LinkedHashMap<>();
    private static boolean visible;

    private RenderProfiler() {}

    public static void toggle() {
        visible = !visible;
    }

    public static void begin(String id) {
        // While hidden nothing is timed. A second begin for the same id before end overwrites the
        // earlier start time.
        if (visible) NANOS.put(id, System.nanoTime());
    }

    public static void end(String id) {
        if (!visible) return;
        Long start = NANOS.remove(id);
        if (start == null) return;
        double ms = (System.nanoTime() - start) / 1_000_000.0;
        // exponential smoothing of the measured time
        SMOOTH_MS.put(id, SMOOTH_MS.getOrDefault(id, 0D) * 0.85D + ms * 0.15D);
    }

    public static void init() {
        HudRenderCallback.EVENT.register(RenderProfiler::render);
    }

    private static void render(class_332 ctx, class_9779 tickCounter) {
        if (!visible || class_310.method_1551().field_1690.field_1842) return;
        int w = 190;
        // There is one 13 px row per id ever measured. Ids are never removed, so the panel keeps
        // rows for sections that are no longer timed.
        int h = 24 + SMOOTH_MS.size() * 13;
        int x = ctx.method_51421() - w - 10;
        int y = 40;
        RenderUtils.flatCard(ctx, x, y, w, h, 8, RenderUtils.PANEL, RenderUtils.BORDER);
        RenderUtils.text(ctx, "Render profile · F11", x + 8, y + 7, RenderUtils.TEXT, Fonts.Size.DESC);
        int cy = y + 24;
        for (Map.Entry<String, Double> e : SMOOTH_MS.entrySet()) {
            RenderUtils.textClip(ctx, e.getKey(), x + 8, cy, 120, RenderUtils.TEXT_MUTED, Fonts.Size.DESC);
            Fonts.drawValueRight(ctx, String.format(Locale.ROOT, "%.3f ms", e.getValue()), x + w - 8, cy, RenderUtils.TEXT, Fonts.Size.DESC);
            cy += 13;
        }
    }
}
