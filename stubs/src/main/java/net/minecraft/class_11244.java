package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

/** Stand-in for Minecraft's SimpleGuiElementRenderState (class_11244): only the members the mod calls. */
public interface class_11244 {
    /** Emits the element's vertices. */
    void method_70917(class_4588 vertices);

    /** The pipeline to draw with. */
    RenderPipeline comp_4055();

    /** The textures to bind. */
    class_11231 comp_4056();

    /** The scissor rectangle, or null. */
    class_8030 comp_4069();

    /** The screen-space bounds, or null. */
    class_8030 comp_4274();
}
