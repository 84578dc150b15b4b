package com.tallavo.mixins;

import net.minecraft.class_1043;
import net.minecraft.class_4608;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for field_21013 of class_4608.
 */
@Mixin(class_4608.class)
public interface OverlayTextureAccessor {
    @Accessor("field_21013") class_1043 tallavo$getTexture();
}
