package com.tallavo.client.overlay;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.tallavo.TallaVoMod;
import com.tallavo.client.render.WorldRender3D;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;
import com.tallavo.util.ColorUtil;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_12074;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_310;
import net.minecraft.class_4587;

import org.joml.Matrix4f;

/**
 * Обводка блока под прицелом: рёбра толщиной {@code outlineWidth} и полупрозрачная заливка
 * граней цветом акцента (радуга и пульсация по настройкам). Заменяет ванильную рамку.
 */
public final class BlockOutlineRenderer {

    /** Blocks per unit of outlineWidth: the default 1.6 gives edges about 0.006 blocks wide. */
    private static final float WIDTH_SCALE = 0.004f;
    /** The box grows by this much on every side so it never z-fights with the block's faces. */
    private static final double GROW = 0.002;

    /**
     * Holds only static methods, so no instances are made.
     */
    private BlockOutlineRenderer() {}

    /** The render callback is registered on BEFORE_BLOCK_OUTLINE by TallaVoMod itself. */
    public static void init() {
    }

    /** Returns false (vanilla outline skipped) when the module drew its own outline. */
    public static boolean render(WorldRenderContext ctx, class_12074 state) {
        TetraConfig cfg = TallaVoMod.config();
        // With no config or the module off, true lets the vanilla outline draw instead.
        if (cfg == null || !cfg.blockOutline) return true;

        long now = System.currentTimeMillis();
        int color = Theme.accent();
        // Rainbow: the hue runs once around the wheel every 4 s.
        if (cfg.blockOutlineRainbow) color = 0xFF000000 | ColorUtil.hsvToRgb((now % 4000L) / 4000f * 360f, 0.7f, 1f);
        // Pulse: alpha breathes between 45% and 100%.
        float pulse = cfg.blockOutlinePulse ? 0.725f + 0.275f * (float) Math.sin(now * 0.005) : 1f;
        float r = ColorUtil.redOf(color) / 255f;
        float g = ColorUtil.greenOf(color) / 255f;
        float b = ColorUtil.blueOf(color) / 255f;
        // Pulse scales only alpha. An opaque accent at the lowest pulse ends near 0.45.
        float a = ColorUtil.alphaOf(color) / 255f * pulse;

        class_2338 pos = state.pos();
        // Block coordinates are world-space. The translate below moves them relative to this
        // camera position.
        class_243 cam = class_310.method_1551().field_1773.method_19418().method_71156();
        class_4587 stack = ctx.matrices();
        // This push is matched by the pop just before the return, with no return in between.
        stack.method_22903(); // push
        stack.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350); // translate(-cam)
        Matrix4f mat = stack.method_23760().method_23761();
        float x0 = (float) (pos.method_10263() - GROW), y0 = (float) (pos.method_10264() - GROW), z0 = (float) (pos.method_10260() - GROW);
        float x1 = (float) (pos.method_10263() + 1 + GROW), y1 = (float) (pos.method_10264() + 1 + GROW), z1 = (float) (pos.method_10260() + 1 + GROW);

        if (cfg.blockOutlineFill) {
            // Fill alpha is clamped to 0..120 of 255, so the fill stays at most about 47% opaque.
            // For example, 60 gives 0.235 before the pulse.
            float fa = Math.max(0, Math.min(120, cfg.blockOutlineFillAlpha)) / 255f * pulse;
            // Fill and edges get separate buffers, each submitted by its own draw call.
            class_287 fill = class_289.method_1348().method_60827(VertexFormat.class_5596.field_27382, class_290.field_1576);
            box(fill, mat, x0, y0, z0, x1, y1, z1, r, g, b, fa);
            WorldRender3D.draw(WorldRender3D.QUADS_TRANSLUCENT, fill);
        }

        // Each of the 12 edges is a thin box of side w, so the width does not depend on line support.
        float w = Math.max(0.1f, cfg.outlineWidth) * WIDTH_SCALE;
        class_287 edges = class_289.method_1348().method_60827(VertexFormat.class_5596.field_27382, class_290.field_1576);
        // Four corners × three axes = 12 edges. Each axis pairs one coordinate from bit 0 with one
        // from bit 1, so each axis covers its four edges once.
        for (int i = 0; i < 4; i++) {
            // i walks the four corners of the cross-section: bit 0 picks the first axis, bit 1 the second.
            float px = (i & 1) == 0 ? x0 : x1, py = (i & 1) == 0 ? y0 : y1;
            float qy = (i & 2) == 0 ? y0 : y1, qz = (i & 2) == 0 ? z0 : z1;
            box(edges, mat, x0, py - w, qz - w, x1, py + w, qz + w, r, g, b, a); // along X
            box(edges, mat, px - w, y0, qz - w, px + w, y1, qz + w, r, g, b, a); // along Y
            box(edges, mat, px - w, qy - w, z0, px + w, qy + w, z1, r, g, b, a); // along Z
        }
        // Edges are drawn after the fill, in the same translucent pass.
        WorldRender3D.draw(WorldRender3D.QUADS_TRANSLUCENT, edges);
        stack.method_22909(); // pop
        // false tells the caller the outline is already drawn, so vanilla skips its own.
        return false;
    }

    /** The six faces of an axis-aligned box as quads. */
    private static void box(class_287 buf, Matrix4f mat, float x0, float y0, float z0, float x1, float y1, float z1,
                            float r, float g, float b, float a) {
        quad(buf, mat, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, r, g, b, a); // bottom
        quad(buf, mat, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, r, g, b, a); // top
        quad(buf, mat, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, r, g, b, a); // north
        quad(buf, mat, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, r, g, b, a); // south
        quad(buf, mat, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, r, g, b, a); // west
        quad(buf, mat, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, r, g, b, a); // east
    }

    private static void quad(class_287 buf, Matrix4f mat, float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz, float r, float g, float b, float a) {
        // Every vertex is transformed by the same camera-relative matrix and gets the same colour.
        buf.method_22918(mat, ax, ay, az).method_22915(r, g, b, a);
        buf.method_22918(mat, bx, by, bz).method_22915(r, g, b, a);
        buf.method_22918(mat, cx, cy, cz).method_22915(r, g, b, a);
        buf.method_22918(mat, dx, dy, dz).method_22915(r, g, b, a);
    }
}
