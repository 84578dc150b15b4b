/*
 * Builds render layers for drawing untextured and textured geometry in the world, each with no
 * face culling and no depth writes. The untextured layers are created once at class initialization
 * by the private layer helper: one per pairing of primitive mode and blend, plus a translucent
 * variant with no depth test. Textured layers are built lazily per texture id from two shared
 * pipelines and cached, so repeated calls with one id return the same layer. Callers fill a buffer
 * and pass it to draw together with a layer.
 */
package com.tallavo.client.render;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_10799;
import net.minecraft.class_12247;
import net.minecraft.class_1921;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_9801;

/**
 * Готовые {@link class_1921} «строительные блоки» для 3D-рендера TallaVo.
 * Текстурные слои кешируются по id текстуры.
 */
public final class WorldRender3D {
    /**
     * Every cached additive textured layer shares this pipeline; only the texture bound to
     * Sampler0 differs. The LEQUAL depth test lets the world hide this geometry, and with depth
     * writes off it never hides anything drawn after it.
     */
    private static final RenderPipeline PIPELINE_TEX_ADDITIVE = RenderPipeline.builder(class_10799.field_56864)
            .withLocation(class_2960.method_60655("tallavo", "world_tex_additive"))
            .withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382)
            .withBlend(BlendFunction.ADDITIVE)
            .withCull(false)
            .withDepthWrite(false)
            .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
            .build();

    /**
     * Same settings as the additive pipeline but with translucent blending, for alpha-blended
     * textures.
     */
    private static final RenderPipeline PIPELINE_TEX_TRANSLUCENT = RenderPipeline.builder(class_10799.field_56864)
            .withLocation(class_2960.method_60655("tallavo", "world_tex_translucent"))
            .withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382)
            .withBlend(BlendFunction.TRANSLUCENT)
            .withCull(false)
            .withDepthWrite(false)
            .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
            .build();

    public static final class_1921 QUADS_ADDITIVE = layer(
            "quads_add",
            VertexFormat.class_5596.field_27382,
            BlendFunction.ADDITIVE,
            DepthTestFunction.LEQUAL_DEPTH_TEST
    );
    public static final class_1921 QUADS_TRANSLUCENT = layer(
            "quads_trans",
            VertexFormat.class_5596.field_27382,
            BlendFunction.TRANSLUCENT,
            DepthTestFunction.LEQUAL_DEPTH_TEST
    );
    /**
     * With no depth test, this layer's geometry draws over the world no matter what lies in front
     * of it.
     */
    public static final class_1921 QUADS_NO_DEPTH = layer(
            "quads_nodepth",
            VertexFormat.class_5596.field_27382,
            BlendFunction.TRANSLUCENT,
            DepthTestFunction.NO_DEPTH_TEST
    );

    public static final class_1921 TRIANGLE_STRIP_ADDITIVE = layer(
            "strip_add",
            VertexFormat.class_5596.field_27380,
            BlendFunction.ADDITIVE,
            DepthTestFunction.LEQUAL_DEPTH_TEST
    );

    public static final class_1921 TRIANGLE_STRIP_TRANSLUCENT = layer(
            "strip_trans",
            VertexFormat.class_5596.field_27380,
            BlendFunction.TRANSLUCENT,
            DepthTestFunction.LEQUAL_DEPTH_TEST
    );

    public static final class_1921 TRIANGLE_FAN_ADDITIVE = layer(
            "fan_add",
            VertexFormat.class_5596.field_27381,
            BlendFunction.ADDITIVE,
            DepthTestFunction.LEQUAL_DEPTH_TEST
    );

    public static final class_1921 TRIANGLE_FAN_TRANSLUCENT = layer(
            "fan_trans",
            VertexFormat.class_5596.field_27381,
            BlendFunction.TRANSLUCENT,
            DepthTestFunction.LEQUAL_DEPTH_TEST
    );

    public static final class_1921 LINE_STRIP_ADDITIVE = layer(
            "linestrip_add",
            VertexFormat.class_5596.field_29345,
            BlendFunction.ADDITIVE,
            DepthTestFunction.LEQUAL_DEPTH_TEST
    );

    public static final class_1921 LINE_STRIP_TRANSLUCENT = layer(
            "linestrip_trans",
            VertexFormat.class_5596.field_29345,
            BlendFunction.TRANSLUCENT,
            DepthTestFunction.LEQUAL_DEPTH_TEST
    );

    /**
     * There is one cache per blend mode. computeIfAbsent on a ConcurrentHashMap builds at most one
     * layer per texture, even when called from several threads.
     */
    private static final Map<class_2960, class_1921> TEX_ADDITIVE_CACHE = new ConcurrentHashMap<>();
    private static final Map<class_2960, class_1921> TEX_TRANSLUCENT_CACHE = new ConcurrentHashMap<>();

    private WorldRender3D() {
    }

    /**
     * Builds a pipeline from class_10799.field_56860 with vertex format class_290.field_1576 and
     * the given mode, blend and depth test, then wraps it in a layer named tallavo_ plus id. Each
     * constant passes a distinct id, which names both the pipeline location and the layer.
     */
    private static class_1921 layer(String id, VertexFormat.class_5596 mode, BlendFunction blend, DepthTestFunction depth) {
        RenderPipeline pipeline = RenderPipeline.builder(class_10799.field_56860)
                .withLocation(class_2960.method_60655("tallavo", "world_" + id))
                .withVertexFormat(class_290.field_1576, mode)
                .withBlend(blend)
                .withCull(false)
                .withDepthWrite(false)
                .withDepthTestFunction(depth)
                .build();
        return class_1921.method_75940("tallavo_" + id,
                class_12247.method_75927(pipeline).method_75937().method_75938());
    }

    /** слой текстурных quads с аддитивным блендингом */
    public static class_1921 texturedQuadsAdditive(class_2960 texture) {
        // The layer name uses the texture id's method_12832 string, and the layer binds the
        // texture to Sampler0 of the shared additive pipeline.
        return TEX_ADDITIVE_CACHE.computeIfAbsent(texture, id -> class_1921.method_75940(
                "tallavo_tex_add_" + id.method_12832(),
                class_12247.method_75927(PIPELINE_TEX_ADDITIVE).method_75934("Sampler0", id).method_75937().method_75938()
        ));
    }

    /** слой текстурных quads с обычным альфа-блендингом */
    public static class_1921 texturedQuadsTranslucent(class_2960 texture) {
        // Same as the additive variant, but with its own cache, pipeline and name prefix.
        return TEX_TRANSLUCENT_CACHE.computeIfAbsent(texture, id -> class_1921.method_75940(
                "tallavo_tex_trans_" + id.method_12832(),
                class_12247.method_75927(PIPELINE_TEX_TRANSLUCENT).method_75934("Sampler0", id).method_75937().method_75938()
        ));
    }

    public static void draw(class_1921 layer, class_287 buffer) {
        // A null result from method_60794 is skipped; a non-null result is handed to the layer to
        // draw.
        class_9801 built = buffer.method_60794();
        if (built != null) {
            layer.method_60895(built);
        }
    }
}
