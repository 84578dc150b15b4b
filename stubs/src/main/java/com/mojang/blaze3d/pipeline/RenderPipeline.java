/*
 * Keeps pipeline settings in public mutable fields; builder merges the parents' non-null settings
 * in order, setters overwrite them, and build hands over the object and starts afresh.
 */
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_2960;

/** Stand-in for Blaze3D's RenderPipeline: only the members the mod calls. */
public class RenderPipeline {
    public class_2960 location;
    public VertexFormat vertexFormat;
    public VertexFormat.class_5596 drawMode;
    public BlendFunction blend;
    public boolean cull = true;
    public boolean depthWrite = true;
    public DepthTestFunction depthTest;

    public RenderPipeline() {
    }

    /** A builder starting from the settings of the given pipelines, later ones winning. */
    public static Builder builder(RenderPipeline... parents) {
        Builder b = new Builder();
        for (RenderPipeline p : parents) {
            if (p.location != null) b.pipeline.location = p.location;
            if (p.vertexFormat != null) b.pipeline.vertexFormat = p.vertexFormat;
            if (p.drawMode != null) b.pipeline.drawMode = p.drawMode;
            if (p.blend != null) b.pipeline.blend = p.blend;
            if (p.depthTest != null) b.pipeline.depthTest = p.depthTest;
            // Booleans are copied unconditionally, so the last parent's cull and depthWrite win.
            b.pipeline.cull = p.cull;
            b.pipeline.depthWrite = p.depthWrite;
        }
        return b;
    }

    /** Stand-in for RenderPipeline.Builder: sets the fields of the pipeline it builds. */
    public static class Builder {
        public RenderPipeline pipeline = new RenderPipeline();

        public Builder() {
        }

        public Builder withLocation(class_2960 location) {
            pipeline.location = location;
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.class_5596 drawMode) {
            pipeline.vertexFormat = format;
            pipeline.drawMode = drawMode;
            return this;
        }

        public Builder withBlend(BlendFunction blend) {
            pipeline.blend = blend;
            return this;
        }

        public Builder withCull(boolean cull) {
            pipeline.cull = cull;
            return this;
        }

        public Builder withDepthWrite(boolean depthWrite) {
            pipeline.depthWrite = depthWrite;
            return this;
        }

        public Builder withDepthTestFunction(DepthTestFunction depthTest) {
            pipeline.depthTest = depthTest;
            return this;
        }

        public RenderPipeline build() {
            RenderPipeline p = pipeline;
            pipeline = new RenderPipeline();
            return p;
        }
    }
}
