package com.tallavo.mixins;

import com.tallavo.TallaVoMod;
import com.tallavo.config.TetraConfig;

import net.minecraft.class_1058;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4603;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Desce o overlay de fogo na tela (method_23070) deslocando a matriz em Y
 * entre um push no início e um pop no retorno.
 */
@Mixin(class_4603.class)
public abstract class InGameOverlayRendererMixin {

    @Inject(method = "method_23070", at = @At("HEAD"))
    private static void tallavo$lowFireHead(class_4587 matrices, class_4597 vertexConsumers,
            class_1058 sprite, CallbackInfo ci) {
        TetraConfig cfg = TallaVoMod.config();
        if (cfg == null || cfg.lowFirePct >= 100) return;
        // Pushes so the offset stays confined to this call. The pop happens in
        // tallavo$lowFireReturn.
        matrices.method_22903();
        // 100% = vanilla; menor = desce mais (até 0.45 em Y).
        float offset = -0.45f * (1f - Math.max(0, Math.min(100, cfg.lowFirePct)) / 100f);
        matrices.method_46416(0f, offset, 0f);
    }

    @Inject(method = "method_23070", at = @At("RETURN"))
    private static void tallavo$lowFireReturn(class_4587 matrices, class_4597 vertexConsumers,
            class_1058 sprite, CallbackInfo ci) {
        TetraConfig cfg = TallaVoMod.config();
        // Pops under the same condition as the push, so the two must stay identical.
        if (cfg == null || cfg.lowFirePct >= 100) return;
        matrices.method_22909();
    }
}
