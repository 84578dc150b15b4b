/*
 * Cancels the client player's drop call at its start, making it return false, whenever
 * PvpUtilities.shouldBlockDrop accepts the stack from method_6047; otherwise the drop runs
 * unchanged.
 */
package com.tallavo.mixins;

import com.tallavo.client.input.PvpUtilities;

import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** PvP Safe: segura o primeiro drop do item selecionado quando ele é valioso. */
@Mixin(class_746.class)
public abstract class ClientPlayerEntityMixin {

    @Inject(method = "method_7290", at = @At("HEAD"), cancellable = true)
    private void tallavo$pvpSafeDrop(boolean entireStack, CallbackInfoReturnable<Boolean> cir) {
        // entireStack is not consulted, so single-item and whole-stack drops are judged alike.
        if (PvpUtilities.shouldBlockDrop(((class_746) (Object) this).method_6047())) cir.setReturnValue(false);
    }
}
