package com.tallavo.mixins;

import com.tallavo.TallaVoMod;

import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Clima visual: sobrescreve o retorno do gradiente de chuva (method_8430)
 * com 0 em "CLEAR" e 1 em "STORM"; outros modos mantêm o valor vanilla.
 */
@Mixin(class_1937.class)
public abstract class WorldMixin {

    @Inject(method = "method_8430", at = @At("RETURN"), cancellable = true)
    private void tallavo$weather(float delta, CallbackInfoReturnable<Float> cir) {
        if (TallaVoMod.config() == null) return;
        String mode = TallaVoMod.config().weatherMode;
        // equals is called on the literal, so a null weatherMode falls through to vanilla.
        // Matching is case-sensitive.
        if ("CLEAR".equals(mode)) cir.setReturnValue(0f);
        else if ("STORM".equals(mode)) cir.setReturnValue(1f);
    }

}
