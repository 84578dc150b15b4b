/*
 * Exposes the private method_57023 of class_378 as tallavo$getStorage, returning the class_377 for
 * a class_2960 id.
 */
package com.tallavo.mixins;

import net.minecraft.class_2960;
import net.minecraft.class_377;
import net.minecraft.class_378;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_378.class)
public interface FontManagerAccessor {
    @Invoker("method_57023")
    class_377 tallavo$getStorage(class_2960 id);
}
