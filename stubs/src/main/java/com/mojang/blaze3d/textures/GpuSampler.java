package com.mojang.blaze3d.textures;

/** Stand-in for Blaze3D's GpuSampler: a plain handle. */
public class GpuSampler {
    public GpuSampler() {
    }
}
