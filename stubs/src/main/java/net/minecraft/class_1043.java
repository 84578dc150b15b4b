package net.minecraft;

import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.function.Supplier;

/** Stand-in for Minecraft's NativeImageBackedTexture (class_1043): only the members the mod calls. */
public class class_1043 extends class_1044 {
    public Supplier<String> nameSupplier;
    public class_1011 image;
    /** Number of uploads of the image. */
    public int uploadCount;

    public class_1043(Supplier<String> nameSupplier, class_1011 image) {
        this.nameSupplier = nameSupplier;
        this.image = image;
        this.view = new GpuTextureView(nameSupplier.get());
    }

    /** The backing image. */
    public class_1011 method_4525() {
        return image;
    }

    /** Uploads the image to the GPU (counted only). */
    public void method_4524() {
        uploadCount++;
    }

    @Override
    public void close() {
        super.close();
        if (image != null) image.close();
    }
}
