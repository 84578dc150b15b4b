package com.tallavo.mixins;

import com.tallavo.TallaVoMod;
import com.tallavo.config.TetraConfig;

import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_759;
import net.minecraft.class_7833;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Ajustes na renderização do braço/item em primeira pessoa: escudo abaixado,
 * escala/offset da mão e animações de swing. Aplicados no início do render,
 * sobre a matriz recebida.
 */
@Mixin(class_759.class)
public abstract class HeldItemRendererMixin {

    /**
     * Runs before vanilla hand rendering, so every transform here stacks under the vanilla ones on
     * the same matrices. A null config leaves the hand vanilla.
     */
    @Inject(method = "method_3228", at = @At("HEAD"))
    private void tallavo$transformHand(class_742 player, float tickDelta,
            float pitch, class_1268 hand, float swingProgress, class_1799 item,
            float equipProgress, class_4587 matrices, class_11659 queue,
            int light, CallbackInfo ci) {
        TetraConfig cfg = TallaVoMod.config();
        if (cfg == null) return;

        // Escudo na mão secundária deslocado para baixo
        if (cfg.lowShield && hand == class_1268.field_5810
                && item.method_31574(class_1802.field_8255)) {
            // shieldOffset is in hundredths of a block, so 20 lowers the shield by 0.2.
            matrices.method_46416(0f, -(cfg.shieldOffset / 100f), 0f);
        }

        // Ajuste Personalizado da Mão: escala + offset em Y/Z
        if (cfg.customHand) {
            float s = cfg.handScale / 100f;
            // The translate comes before the scale so the offsets stay unscaled. A positive
            // handOffsetZ moves along negative Z.
            matrices.method_46416(0f, cfg.handOffsetY / 100f, -(cfg.handOffsetZ / 100f));
            // handScale is a percentage: 100 keeps the size, and 80 gives 0.8 on every axis.
            matrices.method_22905(s, s, s);
        }

        // Swing do braço principal; qualquer modo desconhecido usa o SMOOTH.
        if (cfg.swingAnimations && hand == class_1268.field_5808 && swingProgress > 0f) {
            // p goes 0 → 1 → 0 over the swing and peaks at swingProgress 0.5, so BLOCK and SMOOTH
            // return to rest when the swing ends.
            float p = class_3532.method_15374(swingProgress * (float) Math.PI);
            switch (cfg.swingMode == null ? "SMOOTH" : cfg.swingMode) {
                // SPIN uses swingProgress directly instead of p, giving one full turn per swing.
                case "SPIN" -> matrices.method_22907(class_7833.field_40718.rotationDegrees(360f * swingProgress));
                case "BLOCK" -> {
                    matrices.method_46416(0f, 0.04f * p, -0.05f * p);
                    matrices.method_22907(class_7833.field_40716.rotationDegrees(-28f * p));
                    matrices.method_22907(class_7833.field_40714.rotationDegrees(-24f * p));
                }
                default /*SMOOTH*/ -> {
                    matrices.method_46416(0f, 0.05f * p, 0f);
                    matrices.method_22907(class_7833.field_40714.rotationDegrees(-18f * p));
                    matrices.method_22907(class_7833.field_40718.rotationDegrees(12f * p));
                }
            }
        }
    }
}
