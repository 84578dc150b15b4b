package com.tallavo.mixins;

import com.tallavo.TallaVoMod;
import com.tallavo.config.TetraConfig;

import net.minecraft.class_310;
import net.minecraft.class_9919;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Com a janela sem foco, limita a taxa de FPS. Com foco, NÃO interfere em
 * nada. Injeta no retorno de class_9919.method_61937.
 */
@Mixin(class_9919.class)
public abstract class InactivityFpsLimiterMixin {

    @Shadow @Final private class_310 field_52731;

    @Inject(method = "method_61937", at = @At("RETURN"), cancellable = true)
    private void tallavo$unfocusedFpsLimit(CallbackInfoReturnable<Integer> cir) {
        TetraConfig cfg = TallaVoMod.config();
        if (cfg == null || !cfg.unfocusedFps) return;
        if (field_52731 == null || field_52731.method_1569()) return; // com foco: não tocar
        // Values outside 5 to 60 are clamped. For example, 1 becomes 5 and 144 becomes 60.
        int limit = Math.max(5, Math.min(60, cfg.unfocusedFpsLimit));
        // Só ENCURTA: nunca passa do limite vanilla.
        cir.setReturnValue(Math.min(cir.getReturnValue(), limit));
    }
}
