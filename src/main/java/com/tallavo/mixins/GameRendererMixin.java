/*
 * Hooks class_757. It can cancel method_3198 and method_3186 through config flags. Around each
 * method_3192 call it first syncs the overlay texture color and last flushes and ends the
 * SdfRenderer frame. The texture is rewritten only when the wanted color differs from
 * tallavo$lastHitOverlayColor, so pixel writes happen once per change.
 */
package com.tallavo.mixins;

import com.tallavo.TallaVoMod;
import com.tallavo.client.render.shader.SdfRenderer;

import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public abstract class GameRendererMixin {
    /**
     * This starts equal to the default, so with hitColor off no write happens until a preset is
     * chosen.
     */
    @Unique private static int tallavo$lastHitOverlayColor = 0xB2FF0000;

    @Inject(method = "method_3198", at = @At("HEAD"), cancellable = true)
    private void tallavo$noHurtCam(class_4587 matrices, float tickDelta, CallbackInfo ci) {
        com.tallavo.config.TetraConfig cfg = TallaVoMod.config();
        if (cfg == null) return;
        // Частичный hurtcam: только если сила <= 50%, полностью убираем наклон экрана.
        if (cfg.noHurtCam && cfg.hurtCamStrengthPct <= 50) ci.cancel();
    }

    @Inject(method = "method_3186", at = @At("HEAD"), cancellable = true)
    private void tallavo$noCameraBob(class_4587 matrices, float tickDelta, CallbackInfo ci) {
        if (TallaVoMod.config() != null && TallaVoMod.config().noCameraBob) {
            ci.cancel();
        }
    }

    /** Hit Color: recolors the overlay texture pixels when the configured color changes. */
    @Inject(method = "method_3192", at = @At("HEAD"))
    private void tallavo$syncHitColorOverlay(class_9779 tickCounter, boolean tick, CallbackInfo ci) {
        int desired = 0xB2FF0000;
        com.tallavo.config.TetraConfig cfg = TallaVoMod.config();
        if (cfg != null && cfg.hitColor) {
            // A null preset becomes ACCENT, which, like any unknown name, uses
            // RenderUtils.accent(). The mask drops each color's top byte.
            int rgb = switch (cfg.hitColorPreset == null ? "ACCENT" : cfg.hitColorPreset) {
                case "RED" -> 0xFFFF3B30 & 0x00FFFFFF;
                case "GOLD" -> 0xFFFACC15 & 0x00FFFFFF;
                case "GREEN" -> 0xFF3DDC84 & 0x00FFFFFF;
                case "CYAN" -> 0xFF38BDF8 & 0x00FFFFFF;
                case "WHITE" -> 0xFFFFFFFF & 0x00FFFFFF;
                default -> com.tallavo.client.render.RenderUtils.accent() & 0x00FFFFFF;
            };
            // Alpha is clamped to 20..240 and placed in the top byte. For example, alpha 300
            // becomes 240, so WHITE yields 0xF0FFFFFF.
            int alpha = Math.max(20, Math.min(240, cfg.hitColorAlpha));
            desired = (alpha << 24) | rgb;
        }
        // The cache changes only after a successful write, so an early return or a caught throw
        // means the write is retried on the next call.
        if (desired == tallavo$lastHitOverlayColor) return;
        try {
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            if (mc == null || mc.field_1773 == null) return;
            if (mc.field_1773.method_22975() == null) return;
            net.minecraft.class_1043 tex = ((OverlayTextureAccessor) mc.field_1773.method_22975()).tallavo$getTexture();
            net.minecraft.class_1011 img = tex != null ? tex.method_4525() : null;
            if (img == null) return;
            // Fills the 16 by 8 block of pixels from the image origin, then method_4524 is called
            // on the texture.
            for (int y = 0; y < 8; y++) for (int x = 0; x < 16; x++) img.method_61941(x, y, desired);
            tex.method_4524();
            tallavo$lastHitOverlayColor = desired;
        } catch (Throwable ignored) {}
    }

    /** Flush deferred SDF draws at the end of the frame. */
    @Inject(method = "method_3192", at = @At("TAIL"))
    private void tallavo$sdfEndFrame(class_9779 tickCounter, boolean tick, CallbackInfo ci) {
        // Runs after the original body, with flush called before endFrame.
        SdfRenderer.flush(null);
        SdfRenderer.endFrame();
    }

}
