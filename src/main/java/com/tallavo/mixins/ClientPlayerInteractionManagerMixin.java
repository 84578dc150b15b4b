/*
 * After method_2918 finishes for a class_746 player, this optionally plays a sound and notifies
 * TargetHud. onHit is called only with comboCounter on; onAttack gets the target on each call once
 * config exists.
 */
package com.tallavo.mixins;

import com.tallavo.TallaVoMod;

import net.minecraft.class_1657;
import net.minecraft.class_636;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_636.class)
public abstract class ClientPlayerInteractionManagerMixin {
    
    @Inject(method = "method_2918", at = @At("TAIL"))
    private void tallavo$onAttack(class_1657 player, net.minecraft.class_1297 target, CallbackInfo ci) {
        // Any other player type, or a missing config, skips both the sound and the TargetHud
        // calls.
        if (TallaVoMod.config() == null || !(player instanceof class_746)) return;
        // Удар-звук: короткий клик при атаке.
        if (TallaVoMod.config().hitSound) {
            player.method_5783(net.minecraft.class_3417.field_14622.comp_349(), 0.35f, 1.8f);
        }
        // Combo-counter
        if (TallaVoMod.config().comboCounter) {
            com.tallavo.client.hud.TargetHud.onHit();
        }
        com.tallavo.client.hud.TargetHud.onAttack(target);
    }
}
