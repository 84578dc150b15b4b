package com.tallavo.mixins;

import net.minecraft.class_310;
import net.minecraft.class_378;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for field_1708 of class_310.
 */
@Mixin(class_310.class)
public interface MinecraftClientAccessor {
    /**
     * Read through tallavo$getFontManager.
     */
    @Accessor("field_1708") class_378 tallavo$getFontManager();
}
