package com.tallavo.mixins;

import com.tallavo.TallaVoMod;
import com.tallavo.client.overlay.JumpCircleRenderer;

import net.minecraft.class_1309;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Escuta o pulo; spawn só para o jogador local. */
@Mixin(class_1309.class)
public abstract class PlayerJumpMixin {
    /**
     * Injected at TAIL, so this runs after the jump logic. Every class_1309 reaches this point,
     * and only class_746 continues.
     */
    @Inject(method = "method_6043", at = @At("TAIL"))
    private void tallavo$jumpParticles(CallbackInfo ci) {
        if (TallaVoMod.config() == null || !TallaVoMod.config().jumpParticles) return;
        if ((Object) this instanceof class_746 player) {
            // Skips the jump when method_73183 returns null, so no circle is recorded.
            if (player.method_73183() == null) return;
            JumpCircleRenderer.onJump(player.method_23317(), player.method_23318(), player.method_23321());
        }
    }
}
