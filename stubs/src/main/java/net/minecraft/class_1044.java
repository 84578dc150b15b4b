package net.minecraft;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

/** Stand-in for Minecraft's AbstractTexture (class_1044): only the members the mod calls. */
public abstract class class_1044 implements AutoCloseable {
    public GpuTextureView view = new GpuTextureView();
    public GpuSampler sampler = new GpuSampler();
    public boolean closed;

    /** The GPU texture view. */
    public GpuTextureView method_71659() {
        return view;
    }

    /** The sampler. */
    public GpuSampler method_75484() {
        return sampler;
    }

    @Override
    public void close() {
        // Minecraft frees the GPU texture here.
        closed = true;
    }
}
