package com.tallavo.client.overlay;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.tallavo.TallaVoMod;
import com.tallavo.client.render.WorldRender3D;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

/**
 * Кольцо прыжка: расширяющееся плоское кольцо у ног игрока из {@link #SEGMENTS} сегментов
 * и короткая вспышка в центре. Рисуется аддитивно цветом {@code accentColor}.
 */
public final class JumpCircleRenderer {

    /** Общая продолжительность кольца, мс. */
    private static final long LIFE_MS = 620;

    /**
     * Used both for the band and for the center fan; a higher value gives smoother circles at the
     * cost of 8 extra vertices per segment.
     */
    private static final int SEGMENTS = 40;

    private static final class Ring {
        final double x, y, z;
        /**
         * The birth time is taken when the ring is created, so age is counted from the onJump
         * call.
         */
        final long born = System.currentTimeMillis();

        Ring(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    }

    /**
     * Insertion order is age order, so removing index 0 drops the oldest ring.
     */
    private static final List<Ring> RINGS = new ArrayList<>();

    private JumpCircleRenderer() {}

    // ----- Инициализация -----

    public static void init() {
        WorldRenderEvents.END_MAIN.register(JumpCircleRenderer::render);
    }

    /** Trigger a new jump ring at {@code (x,y,z)} (the player's feet). */
    public static void onJump(double x, double y, double z) {
        // Returning early here means no ring is queued while the effect is disabled.
        if (TallaVoMod.config() == null || !TallaVoMod.config().jumpParticles) return;
        RINGS.add(new Ring(x, y, z));
        // Храним не больше 8 колец, самые старые выбрасываются.
        while (RINGS.size() > 8) RINGS.remove(0);
    }

    // ----- Рендер -----

    private static void render(WorldRenderContext wrc) {
        if (RINGS.isEmpty()) return;
        if (TallaVoMod.config() == null || !TallaVoMod.config().jumpParticles) return;

        class_243 camera = class_310.method_1551().field_1773.method_19418().method_71156(); // gameRenderer.getCamera().getCameraPos()
        long now = System.currentTimeMillis();
        int accent = TallaVoMod.config().accentColor;
        float r = ((accent >>> 16) & 0xFF) / 255f;
        float g = ((accent >>> 8)  & 0xFF) / 255f;
        float b = (accent & 0xFF) / 255f;

        class_4587 stack = wrc.matrices();
        stack.method_22903(); // push
        stack.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350); // translate

        Iterator<Ring> it = RINGS.iterator();
        while (it.hasNext()) {
            Ring ring = it.next();
            long age = now - ring.born;
            // An expired ring is removed during drawing; t therefore stays within 0..1 below.
            if (age > LIFE_MS) { it.remove(); continue; }
            float t = age / (float) LIFE_MS; // 0 -> 1
            drawRing(stack, ring, t, r, g, b);
        }
        stack.method_22909(); // pop
    }

    /**
     * Painting one ring. The main ring is a flat band from {@code innerR} to {@code outerR}
     * where {@code innerR = radius − thickness} and {@code outerR = radius + thickness}; radius expands over time.
     * Alpha peaks at {@code radius} and falls to zero at both edges. Plus a brief center flash that disappears
     * in the first ~45% of life.
     */
    private static void drawRing(class_4587 stack, Ring ring, float t, float r, float g, float b) {
        Matrix4f mat = stack.method_23760().method_23761(); // peek().getPositionMatrix()
        // The 0.02 lift keeps the ring from depth fighting with the ground at the player's feet.
        float y = (float) ring.y + 0.02f;
        // Easing-out expansion from 0.28 to 0.9 blocks.
        float radius = 0.28f + 0.62f * ease(t);
        // Ribbon width thins as it spreads.
        float thickness = 0.11f * (1f - 0.55f * t);
        // Brightness fades smoothly over the ring's life.
        float a = (float) Math.pow(1.0 - t, 1.7) * 0.85f;
        // Near the end of life, for example at t = 0.97, a is about 0.0022, so the ring is skipped
        // before its buffer is built.
        if (a <= 0.003f) return;
        class_287 buf = class_289.method_1348().method_60827(
                VertexFormat.class_5596.field_27382, class_290.field_1576);

        float innerR = radius - thickness;
        float outerR = radius + thickness;

        // Each segment has alpha 0 on the inner and outer edges and alpha a on the center line, so
        // the band blends softly in both directions.
        for (int i = 0; i < SEGMENTS; i++) {
            double ang0 = Math.PI * 2 * i / SEGMENTS;
            double ang1 = Math.PI * 2 * (i + 1) / SEGMENTS;
            float cos0 = (float) Math.cos(ang0), sin0 = (float) Math.sin(ang0);
            float cos1 = (float) Math.cos(ang1), sin1 = (float) Math.sin(ang1);
            // Two quads per segment: inner edge -> center line -> outer edge, alpha interpolated across the width.
            float iX0 = (float) ring.x + cos0 * innerR, iZ0 = (float) ring.z + sin0 * innerR;
            float iX1 = (float) ring.x + cos1 * innerR, iZ1 = (float) ring.z + sin1 * innerR;
            float cx0 = (float) ring.x + cos0 * radius, cz0 = (float) ring.z + sin0 * radius;
            float cx1 = (float) ring.x + cos1 * radius, cz1 = (float) ring.z + sin1 * radius;
            float oX0 = (float) ring.x + cos0 * outerR, oZ0 = (float) ring.z + sin0 * outerR;
            float oX1 = (float) ring.x + cos1 * outerR, oZ1 = (float) ring.z + sin1 * outerR;

            vertex(buf, mat, iX0, y, iZ0, r, g, b, 0f);
            vertex(buf, mat, iX1, y, iZ1, r, g, b, 0f);
            vertex(buf, mat, cx1, y, cz1, r, g, b, a);
            vertex(buf, mat, cx0, y, cz0, r, g, b, a);

            vertex(buf, mat, cx0, y, cz0, r, g, b, a);
            vertex(buf, mat, cx1, y, cz1, r, g, b, a);
            vertex(buf, mat, oX1, y, oZ1, r, g, b, 0f);
            vertex(buf, mat, oX0, y, oZ0, r, g, b, 0f);
        }
        // Additive blending means overlapping rings brighten instead of hiding each other, and the
        // draw order does not matter.
        WorldRender3D.draw(WorldRender3D.QUADS_ADDITIVE, buf);

        // Small sharp center flash — disappears in the first ~45% of life so it pops, doesn't linger over the ring.
        float flashA = (float) Math.pow(1.0 - Math.min(1.0, t / 0.45), 2) * 0.35f;
        if (flashA > 0.004f) {
            class_287 fan = class_289.method_1348().method_60827(
                    VertexFormat.class_5596.field_27381, class_290.field_1576);
            // The first fan vertex is the hub; the rim then follows from i = 0 to SEGMENTS
            // inclusive, so the last point repeats the first and closes the circle.
            vertex(fan, mat, (float) ring.x, y, (float) ring.z, r, g, b, flashA);
            float fr = 0.34f;
            for (int i = 0; i <= SEGMENTS; i++) {
                double ang = Math.PI * 2 * i / SEGMENTS;
                vertex(fan, mat,
                        (float) ring.x + (float) Math.cos(ang) * fr, y,
                        (float) ring.z + (float) Math.sin(ang) * fr,
                        r, g, b, 0f);
            }
            WorldRender3D.draw(WorldRender3D.TRIANGLE_FAN_ADDITIVE, fan);
        }
    }

    /**
     * Ease-out cubic. Returns 0 → 1 with fast start, slow finish.
     */
    private static float ease(float t) {
        // For t = 0.5, inv is 0.5 and the result is 0.875, so most of the expansion happens early.
        float inv = 1f - t;
        return 1f - inv * inv * inv;
    }

    /**
     * Position-color only; used with the formats chosen in drawRing, which have no texture
     * coordinates.
     */
    private static void vertex(class_4588 buf, Matrix4f mat, float x, float y, float z,
                               float r, float g, float b, float a) {
        buf.method_22918(mat, x, y, z).method_22915(r, g, b, a); // vertex + color
    }
}
