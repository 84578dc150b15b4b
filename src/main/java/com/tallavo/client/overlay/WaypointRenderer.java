/*
 * Draws configured waypoint markers in two passes per frame. After the main world pass,
 * renderWorld draws a translucent beam for each eligible marker. It also projects a point 1.6
 * above the marker to screen coordinates and stores the name, distance text, color and position in
 * the shared PROJECTED list. The HUD callback later reads that list and draws one label pill per
 * entry, pinning labels of markers that are off screen or behind the camera to the screen edge in
 * their direction. The HUD pass relies on the world pass having filled the list earlier in the
 * same frame.
 */
package com.tallavo.client.overlay;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.tallavo.TallaVoMod;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.client.render.WorldRender3D;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

/**
 * Мировые маркеры точек. Луч рисуется в мире через WorldRenderEvents,
 * подпись — на HUD-слое через HudRenderCallback с проекцией мировой точки
 * в экран в том же кадре.
 */
public final class WaypointRenderer {

    /**
     * Caps how many markers get a beam and a label each frame; enabled markers in the current
     * dimension past the 16th, in list order, are skipped.
     */
    private static final int MAX_RENDERED = 16;

    /**
     * One label ready for the HUD pass: sx and sy are in the Theme.screenW/screenH space, and
     * onScreen is false when the point is behind the camera or within 16 of an edge.
     */
    private record Projected(String name, String dist, int color, float sx, float sy, boolean onScreen) {}

    /**
     * Filled by renderWorld and read by renderHud; cleared at the start of every world pass so
     * labels from an earlier frame or dimension never linger.
     */
    private static final List<Projected> PROJECTED = new ArrayList<>();
    /**
     * Reused every frame instead of allocating: VP holds projection times inverse camera rotation,
     * VEC the point being projected.
     */
    private static final Matrix4f VP = new Matrix4f();
    private static final Vector4f VEC = new Vector4f();

    private WaypointRenderer() {}

    /**
     * Registers both passes; the HUD pass has nothing to draw until a world pass has filled
     * PROJECTED.
     */
    public static void init() {
        WorldRenderEvents.END_MAIN.register(WaypointRenderer::renderWorld);
        HudRenderCallback.EVENT.register(WaypointRenderer::renderHud);
    }

    private static void renderWorld(WorldRenderContext wrc) {
        // Clearing before the early return means a missing config, field_1724 or field_1687, or an
        // empty marker list, leaves the HUD pass with an empty list.
        PROJECTED.clear();
        class_310 client = class_310.method_1551();
        TetraConfig cfg = TallaVoMod.config();
        if (cfg == null || client.field_1724 == null || client.field_1687 == null || cfg.markers.isEmpty()) return;
        // Markers are matched against this dimension identifier string; a marker whose dimension
        // is null or blank shows in every dimension.
        String dim = client.field_1687.method_27983().method_29177().toString();

        // Матрица для HUD-проекции: proj * поворот камеры; сдвиг на позицию
        // камеры вычитается вручную при проекции.
        class_4184 camObj = client.field_1773.method_19418();
        class_243 cam = camObj.method_71156();

        // The pushed translation makes world coordinates camera-relative for drawBeam; the
        // matching pop comes after the loop.
        class_4587 ms = wrc.matrices();
        ms.method_22903();
        ms.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350);

        float fov = client.field_1690.method_41808().method_41753();
        Matrix4f proj = client.field_1773.method_22973(fov);
        // Conjugating the camera quaternion inverts its rotation; translation is left out of VP
        // because each projected vector is already made camera-relative by hand.
        Matrix4f view = new Matrix4f().rotation(camObj.method_23767().conjugate(new Quaternionf()));
        VP.set(proj).mul(view);
        int sw = Theme.screenW(), sh = Theme.screenH();

        int count = 0;
        for (TetraConfig.Marker m : cfg.markers) {
            if (!m.enabled) continue;
            if (m.dimension != null && !m.dimension.isBlank() && !m.dimension.equals(dim)) continue;
            // count is incremented for every marker that passes the filters, so the 17th such
            // marker breaks the loop after 16 have been drawn.
            if (count++ >= MAX_RENDERED) break;

            drawBeam(ms, (float) m.x, (float) m.y, (float) m.z, m.color);

            // Under 1000 the distance is rounded to whole metres (437.6 gives "438 м", 999.7 gives
            // "1000 м"); from 1000 up it is kilometres with one decimal, and Locale.ROOT keeps the
            // separator a dot (1234.5 gives "1.2 км").
            double dist = client.field_1724.method_73189().method_1022(new class_243(m.x, m.y, m.z));
            String distStr = dist >= 1000
                    ? String.format(Locale.ROOT, "%.1f км", dist / 1000.0)
                    : (Math.round(dist) + " м");

            // Проекция мировой точки центра маркера, +1.6 м для головы.
            VEC.set((float) (m.x - cam.field_1352), (float) (m.y + 1.6 - cam.field_1351), (float) (m.z - cam.field_1350), 1f);
            VEC.mul(VP);
            // Points with w at or below 0.01 count as behind the camera, and the divisor is
            // clamped to 0.01 so w near zero never divides by zero.
            float w = VEC.w;
            boolean inFront = w > 0.01f;
            float invW = 1f / Math.max(0.01f, Math.abs(w));
            float ndcX = VEC.x * invW, ndcY = VEC.y * invW;
            // Points behind the camera only need a direction for the edge-pinned label in
            // renderHud, since onScreen is forced false for them.
            if (!inFront) { ndcX = -ndcX; ndcY = -ndcY; }
            // NDC is mapped to screen with y flipped; e.g. NDC (0.5, 0.5) with sw 480 and sh 270
            // gives (360, 67.5).
            float sx = (0.5f + 0.5f * ndcX) * sw;
            float sy = (0.5f - 0.5f * ndcY) * sh;
            boolean onScreen = inFront && sx >= 16 && sx <= sw - 16 && sy >= 16 && sy <= sh - 16;

            PROJECTED.add(new Projected(m.name, distStr, m.color, sx, sy, onScreen));
        }
        ms.method_22909();
    }

    /** Translucent vertical beam. */
    private static void drawBeam(class_4587 ms, float x, float y, float z, int color) {
        // Unpacks the RGB bytes of the marker color and ignores its alpha byte; e.g. 0x3366FF
        // gives r 0.2, g 0.4, b 1.0.
        float r = ((color >>> 16) & 0xFF) / 255f;
        float g = ((color >>> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        float hw = 0.22f; // полуширина луча
        // The beam runs from 1 below the marker to 96 above it and is 0.44 wide, drawn with the
        // camera-relative matrix pushed by renderWorld.
        float y0 = y - 1f, y1 = y + 96f;
        Matrix4f mat = ms.method_23760().method_23761();
        // Четыре грани маленькой призмы.
        class_287 buf = class_289.method_1348().method_60827(VertexFormat.class_5596.field_27382, class_290.field_1576);
        // Each face lists its two bottom vertices first and its two top vertices last, which is
        // what gives quad its bottom-to-top alpha.
        quad(buf, mat, x - hw, y0, z - hw,  x + hw, y0, z - hw,  x + hw, y1, z - hw,  x - hw, y1, z - hw,  r, g, b);
        quad(buf, mat, x + hw, y0, z - hw,  x + hw, y0, z + hw,  x + hw, y1, z + hw,  x + hw, y1, z - hw,  r, g, b);
        quad(buf, mat, x + hw, y0, z + hw,  x - hw, y0, z + hw,  x - hw, y1, z + hw,  x + hw, y1, z + hw,  r, g, b);
        quad(buf, mat, x - hw, y0, z + hw,  x - hw, y0, z - hw,  x - hw, y1, z - hw,  x - hw, y1, z + hw,  r, g, b);
        WorldRender3D.draw(WorldRender3D.QUADS_TRANSLUCENT, buf);
    }

    /**
     * Emits one four-vertex face transformed by mat; callers must pass vertices 1 and 2 on the
     * bottom edge and 3 and 4 on the top.
     */
    private static void quad(class_287 buf, Matrix4f mat,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, float x4, float y4, float z4,
                             float r, float g, float b) {
        // Альфа снизу 0.42, сверху 0.02 — луч угасает кверху.
        buf.method_22918(mat, x1, y1, z1).method_22915(r, g, b, 0.42f);
        buf.method_22918(mat, x2, y2, z2).method_22915(r, g, b, 0.42f);
        buf.method_22918(mat, x3, y3, z3).method_22915(r, g, b, 0.02f);
        buf.method_22918(mat, x4, y4, z4).method_22915(r, g, b, 0.02f);
    }

    // ── HUD-слой: POP-label поверх всего ────────────────────────────────

    private static void renderHud(class_332 ctx, class_9779 tc) {
        // An empty list means the world pass returned early or found no eligible marker this
        // frame.
        if (PROJECTED.isEmpty()) return;
        class_310 client = class_310.method_1551();
        if (client.field_1690.field_1842 || client.field_1724 == null) return;

        int sw = Theme.screenW(), sh = Theme.screenH();
        // The screen centre is the origin from which off-screen labels are pushed out toward the
        // marker's direction.
        float cx = sw * 0.5f, cy = sh * 0.5f;

        Theme.beginUi(ctx);
        try {
            for (Projected p : PROJECTED) {
                String label = p.name() + " · " + p.dist();
                int tw = RenderUtils.textWidth(label, Fonts.Size.DESC);
                // The pill is 22 wider than the text, leaving room for the colour dot on the left
                // and padding on both sides.
                int pillW = tw + 22, pillH = 18;

                float drawX = p.sx(), drawY = p.sy();
                if (!p.onScreen()) {
                    // off-screen: clamp pill to edge with a small padding.
                    float dx = drawX - cx, dy = drawY - cy;
                    float len = (float) Math.hypot(dx, dy);
                    // A point exactly at the centre has no direction, so its label is pinned
                    // straight down.
                    if (len < 1e-3f) { dx = 0; dy = 1; len = 1; }
                    float nx = dx / len, ny = dy / len;
                    // The unit direction is scaled until it meets a box inset by half the pill
                    // plus 14, whichever axis meets it first; e.g. sw 400, sh 240, a 100x18 pill
                    // and direction (1,0) give maxX 136, so the pill centre lands at (336, 120).
                    float maxX = cx - pillW * 0.5f - 14, maxY = cy - pillH * 0.5f - 14;
                    float scale = Math.min(
                            Math.abs(nx) > 1e-4f ? maxX / Math.abs(nx) : Float.MAX_VALUE,
                            Math.abs(ny) > 1e-4f ? maxY / Math.abs(ny) : Float.MAX_VALUE);
                    drawX = cx + nx * scale;
                    drawY = cy + ny * scale;
                }
                int bx = Math.round(drawX - pillW * 0.5f);
                int by = Math.round(drawY - pillH * 0.5f);
                // всегда guarded: pill не вылезает за Theme-границы.
                bx = Math.max(8, Math.min(bx, sw - pillW - 8));
                by = Math.max(8, Math.min(by, sh - pillH - 8));

                // Pill.
                int bg = p.onScreen() ? 0xD90E0E16 : 0xB80E0E16;
                // Off-screen labels use a more transparent background (alpha 0xB8 instead of 0xD9)
                // and border (0x66 instead of 0x99).
                int border = RenderUtils.withAlpha(p.color(), p.onScreen() ? 0x99 : 0x66);
                RenderUtils.flatPill(ctx, bx, by, pillW, pillH, bg, border);

                // Цветная точка слева.
                RenderUtils.iconCircle(ctx, bx + 6, by + 6, 6, p.color());
                RenderUtils.text(ctx, label, bx + 15, by + 5, RenderUtils.TEXT, Fonts.Size.DESC);
            }
        } finally {
            // endUi is in finally so the state opened by beginUi is closed even if a draw call
            // throws.
            Theme.endUi(ctx);
        }
    }
}
