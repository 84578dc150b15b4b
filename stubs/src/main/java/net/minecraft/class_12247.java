package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft's RenderSetup (class_12247): only the members the mod calls. */
public class class_12247 {
    public RenderPipeline pipeline;
    /** Sampler name to texture id. */
    public Map<String, class_2960> textures = new LinkedHashMap<>();
    /** Set by the builder's method_75937. */
    public boolean flag75937;

    public class_12247() {
    }

    /** A builder for a setup drawing with the given pipeline. */
    public static Builder method_75927(RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    /** Stand-in for RenderSetup's builder: sets the fields of the setup it builds. */
    public static class Builder {
        public class_12247 setup = new class_12247();

        public Builder() {
        }

        public Builder(RenderPipeline pipeline) {
            setup.pipeline = pipeline;
        }

        /** Binds a texture to a named sampler. */
        public Builder method_75934(String sampler, class_2960 texture) {
            setup.textures.put(sampler, texture);
            return this;
        }

        /** Sets a flag of the setup (kept as plain state). */
        public Builder method_75937() {
            setup.flag75937 = true;
            return this;
        }

        /** Builds the setup. */
        public class_12247 method_75938() {
            return setup;
        }
    }
}
