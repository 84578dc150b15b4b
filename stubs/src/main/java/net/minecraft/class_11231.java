package net.minecraft;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

/** Stand-in for Minecraft's TextureSetup (class_11231): only the members the mod calls. */
public record class_11231(GpuTextureView texture, GpuSampler sampler) {
    /** No texture. */
    public static class_11231 method_70899() {
        return new class_11231(null, null);
    }

    /** One texture with its sampler. */
    public static class_11231 method_70900(GpuTextureView texture, GpuSampler sampler) {
        return new class_11231(texture, sampler);
    }
}
