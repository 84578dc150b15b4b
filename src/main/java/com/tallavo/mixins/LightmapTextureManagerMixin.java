package com.tallavo.mixins;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.tallavo.client.module.ModuleRegistry;

import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Fullbright: força o gamma do lightmap para um valor alto. */
@Mixin(class_765.class)
public abstract class LightmapTextureManagerMixin {

    @Shadow private boolean field_4135;

    /** Substitui o valor lido de class_7172.method_41753() (opção de gamma, Double). */
    @ModifyExpressionValue(method = "method_3313",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_7172;method_41753()Ljava/lang/Object;"))
    private Object tallavo$fullbrightGamma(Object original) {
        // Replaces the value only when it is a Double, so any other type passes through unchanged.
        if (ModuleRegistry.enabled("fullbright") && original instanceof Double) return 15.0;
        return original;
    }

    /** Marca o lightmap como sujo para ser recalculado enquanto o fullbright está ativo. */
    @Inject(method = "method_3313", at = @At("HEAD"))
    private void tallavo$forceDirty(float delta, CallbackInfo ci) {
        // Sets field_4135 on every call while fullbright is on, not just once.
        if (ModuleRegistry.enabled("fullbright")) field_4135 = true;
    }
}
