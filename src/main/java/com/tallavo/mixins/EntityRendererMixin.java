/*
 * Adds an empty-bodied injection at the tail of method_3936 in class_897, so the method behaves as
 * before. The parameter list must mirror method_3936's signature for the injection to apply.
 */
package com.tallavo.mixins;

import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_4587;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_897.class)
public abstract class EntityRendererMixin {
    
    // Hook for local cosmetics at the end of entity rendering; intentionally does nothing
    @Inject(method = "method_3936", at = @At("TAIL"))
    private void tallavo$localCosmetics(class_10017 state, class_4587 matrices, class_11659 queue, class_12075 cameraState, CallbackInfo ci) {
    }
}
