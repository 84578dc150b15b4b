package com.tallavo.mixins;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.tallavo.TallaVoMod;
import com.tallavo.client.render.CrosshairRenderer;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.config.TetraConfig;

import net.minecraft.class_1297;
import net.minecraft.class_266;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9020;
import net.minecraft.class_9022;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tweaks do HUD: crosshair customizável, tinta de mundo, vignette de baixa-HP,
 * sobreposições (fogo/abóbora), vignette vanilla, widget de efeitos, rebaixar a
 * scoreboard e ocultar os números.
 */
@Mixin(class_329.class)
public abstract class InGameHudMixin {

    @Unique private boolean tallavo$scoreboardPushed = false;

    // ---- Crosshair customizável ----
    // Substitui o crosshair vanilla inteiro. Com config nulo o crosshair
    // vanilla continua sendo desenhado.
    @Inject(method = "method_1736", at = @At("HEAD"), cancellable = true)
    private void tallavo$customCrosshair(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        // With customCrosshair on, the vanilla crosshair is cancelled even when the custom one is
        // not drawn.
        if (TallaVoMod.config() == null || !TallaVoMod.config().customCrosshair) return;
        class_310 client = class_310.method_1551();
        // Draws only when this option check passes and a player exists. Otherwise no crosshair is
        // shown at all.
        if (client.field_1690.method_31044().method_31034() && client.field_1724 != null) {
            int cx = context.method_51421() / 2;
            int cy = context.method_51443() / 2;
            CrosshairRenderer.draw(context, TallaVoMod.config(), cx, cy);
        }
        ci.cancel();
    }

    // ---- Tinta de mundo (só com mundo carregado e HUD visível) ----
    @Inject(method = "method_1753", at = @At("HEAD"))
    private void tallavo$worldTint(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        TetraConfig cfg = TallaVoMod.config();
        if (cfg == null) return;
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1690.field_1842) return;

        int sw = context.method_51421();
        int sh = context.method_51443();
        if (cfg.purpleWorldTint) {
            // tintAlpha goes in the top byte. Only the low 24 bits of the accent colour are kept,
            // so its own alpha is discarded.
            context.method_25294(0, 0, sw, sh, (cfg.tintAlpha << 24) | (RenderUtils.accent() & 0xFFFFFF));
        }
        if (cfg.lowHpVignette && !cfg.screenshotMode && client.field_1724 != null) {
            float hp = client.field_1724.method_6032();
            if (hp > 0f && hp <= cfg.lowHpThreshold) {
                // Math.max keeps the divisor at 1 or above for thresholds below 1. Example:
                // threshold 6 and hp 3 give ratio 0.5.
                float ratio = 1f - (hp / Math.max(1f, cfg.lowHpThreshold));
                // The pulse swings between 0.3 and 1.0 as the sine runs from -1 to 1.
                float pulse = 0.65f + 0.35f * (float) Math.sin(System.currentTimeMillis() * 0.007);
                // Bordas vermelhas nas quatro laterais. O alpha é limitado e a
                // espessura cresce conforme a vida cai.
                int alpha = Math.max(20, Math.min(130, Math.round((35f + ratio * 85f) * pulse)));
                // Example with ratio 0.5: (35 + 42.5) × pulse gives about 23 to 78, kept within 20
                // to 130.
                int edgeCol = (alpha << 24) | 0xD92638;
                // Example with ratio 0.5: round(10 + 7) = 17 px, kept within 8 to 26.
                int border = Math.max(8, Math.min(26, Math.round(10f + ratio * 14f)));
                context.method_25294(0, 0, sw, border, edgeCol);
                context.method_25294(0, sh - border, sw, sh, edgeCol);
                // The side bars run only from border to sh - border so the corners are not painted
                // twice, which would darken them.
                context.method_25294(0, border, border, sh - border, edgeCol);
                context.method_25294(sw - border, border, sw, sh - border, edgeCol);
            }
        }
    }

    // ---- Sobreposições da tela ----
    @Inject(method = "method_31977", at = @At("HEAD"), cancellable = true)
    private void tallavo$noOverlays(class_332 context, class_2960 texture, float scale, CallbackInfo ci) {
        TetraConfig cfg = TallaVoMod.config();
        if (cfg == null) return;
        var path = texture.method_12832();
        // This is a substring match on the texture path, so any path containing "fire" is skipped.
        if ((cfg.noFireOverlay && path.contains("fire"))
                || (cfg.noPumpkinOverlay && path.contains("pumpkinblur"))) {
            ci.cancel();
        }
    }

    // ---- Vignette ----
    @Inject(method = "method_1735", at = @At("HEAD"), cancellable = true)
    private void tallavo$noVignette(class_332 context, class_1297 entity, CallbackInfo ci) {
        if (TallaVoMod.config() == null || !TallaVoMod.config().noVignette) return;
        ci.cancel();
    }

    // ---- Esconde a barra de efeitos/poções vanilla quando o widget do mod está ativo ----
    @Inject(method = "method_1765", at = @At("HEAD"), cancellable = true)
    private void tallavo$hideVanillaEffects(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        TetraConfig cfg = TallaVoMod.config();
        if (cfg == null || !cfg.effectsHud || !cfg.effectsHideVanilla) return;
        if (cfg.screenshotMode) return; // no modo screenshot mantém a barra vanilla
        ci.cancel();
    }

    // ---- Rebaixa toda a sidebar de scoreboard ----
    @Inject(method = "method_1757", at = @At("HEAD"))
    private void tallavo$scoreboardHead(class_332 context, class_266 objective, CallbackInfo ci) {
        TetraConfig cfg = TallaVoMod.config();
        // The flag is cleared first so a value left over from an earlier call can never trigger an
        // unmatched pop.
        tallavo$scoreboardPushed = false;
        if (cfg == null || !cfg.scoreboardTweaks || cfg.scoreboardOffsetY == 0) return;
        // This push must be matched by the pop in tallavo$scoreboardReturn. The flag records
        // whether it happened.
        context.method_51448().pushMatrix();
        context.method_51448().translate(0f, cfg.scoreboardOffsetY);
        tallavo$scoreboardPushed = true;
    }

    @ModifyExpressionValue(method = "method_1757",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_266;method_55380(Lnet/minecraft/class_9022;)Lnet/minecraft/class_9022;"))
    private class_9022 tallavo$hideScoreboardNumbers(class_9022 original) {
        TetraConfig cfg = TallaVoMod.config();
        // Replaces the value from method_55380 with class_9020.field_47557 only when both options
        // are on.
        return (cfg != null && cfg.scoreboardTweaks && cfg.scoreboardHideNumbers) ? class_9020.field_47557 : original;
    }

    @Inject(method = "method_1757", at = @At("RETURN"))
    private void tallavo$scoreboardReturn(class_332 context, class_266 objective, CallbackInfo ci) {
        // Pops only what the HEAD injection pushed, keeping the matrix stack balanced.
        if (tallavo$scoreboardPushed) {
            context.method_51448().popMatrix();
            tallavo$scoreboardPushed = false;
        }
    }
}
