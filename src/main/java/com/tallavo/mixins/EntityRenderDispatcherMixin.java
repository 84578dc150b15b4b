/*
 * Cancels method_73006 of class_11685 at its head whenever noFireOverlay is set, so none of its
 * body runs. Without config, or with the option off, it runs as usual.
 */
package com.tallavo.mixins;

import com.tallavo.TallaVoMod;

import net.minecraft.class_11685;
import net.minecraft.class_11697;
import net.minecraft.class_11788;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_11685.class)
public abstract class EntityRenderDispatcherMixin {

    @Inject(method = "method_73006", at = @At("HEAD"), cancellable = true)
    private void tallavo$noFire(class_11788 queue, class_4597.class_4598 vertexConsumers, class_11697 atlasManager, CallbackInfo ci) {
        // The option is read on every call, so toggling it takes effect on the next call.
        if (TallaVoMod.config() != null && TallaVoMod.config().noFireOverlay) {
            ci.cancel(); // This skips rendering the fire overlay above entities (like players on fire)
        }
    }
}
