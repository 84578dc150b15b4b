package com.mojang.blaze3d.textures;

/** Stand-in for Blaze3D's GpuTextureView: a plain handle naming its texture. */
public class GpuTextureView {
    public String label;

    public GpuTextureView() {
    }

    public GpuTextureView(String label) {
        this.label = label;
    }
}
