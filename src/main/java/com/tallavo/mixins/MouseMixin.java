package com.tallavo.mixins;

import com.tallavo.client.input.BindManager;

import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Passa a rodinha do mouse para o mod antes do tratamento vanilla (injeção
 * @HEAD cancelável). Se BindManager.onMouseScroll consumir o evento, o
 * scroll vanilla é cancelado.
 */
@Mixin(class_312.class)
public abstract class MouseMixin {

    /**
     * Only the vertical amount is passed on, and horizontal scroll is ignored. A true return from
     * BindManager.onMouseScroll cancels vanilla handling entirely.
     */
    @Inject(method = "method_1598", at = @At("HEAD"), cancellable = true)
    private void tallavo$zoomScroll(long window, double horizontal, double vertical, CallbackInfo ci) {
        if (BindManager.onMouseScroll(vertical)) ci.cancel();
    }
}
