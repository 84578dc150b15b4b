package net.minecraft;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

/** Stand-in for Minecraft's RenderPipelines (class_10799): only the members the mod calls. */
public class class_10799 {
    /** Base for untextured world geometry (position + color). */
    public static RenderPipeline field_56860 = RenderPipeline.builder()
            .withVertexFormat(class_290.field_1576, VertexFormat.class_5596.field_27382)
            .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
            .build();
    /** Base for textured world geometry (position + texture + color). */
    public static RenderPipeline field_56864 = RenderPipeline.builder()
            .withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382)
            .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
            .build();
    /** Untextured GUI geometry. */
    public static RenderPipeline field_56879 = RenderPipeline.builder()
            .withVertexFormat(class_290.field_1576, VertexFormat.class_5596.field_27382)
            .withBlend(BlendFunction.TRANSLUCENT)
            .build();
    /** Textured GUI geometry. */
    public static RenderPipeline field_56883 = RenderPipeline.builder()
            .withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382)
            .withBlend(BlendFunction.TRANSLUCENT)
            .build();
}
