/*
 * Changes the fog produced in method_3211 based on config. With clearWater set and the camera's
 * method_19334 equal to class_5636.field_27886, the start and end arguments passed to method_71110
 * are pushed out. Otherwise, with purpleFog set, the same call gets a fixed purple color and
 * distances scaled by configured percentages. A second hook returns the same purple from
 * method_3211 and skips the same water case, so the two hooks must keep the color and the water
 * test in step.
 */
package com.tallavo.mixins;

import com.tallavo.TallaVoMod;

import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_5636;
import net.minecraft.class_638;
import net.minecraft.class_758;
import net.minecraft.class_9779;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin(class_758.class)
public abstract class BackgroundRendererMixin {

    @ModifyArgs(
            method = "method_3211",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_758;method_71110(Ljava/nio/ByteBuffer;ILorg/joml/Vector4f;FFFFFF)V"
            )
    )
    private void tallavo$modifyFogBuffer(Args args) {
        // With no config loaded, or both features off, every argument reaches method_71110
        // unchanged.
        if (TallaVoMod.config() == null || (!TallaVoMod.config().purpleFog && !TallaVoMod.config().clearWater)) return;

        class_310 mc = class_310.method_1551();
        // The camera is taken from the client rather than a parameter. A missing client or
        // field_1773 gives a null camera, so inWater is false.
        class_4184 cam = (mc != null && mc.field_1773 != null) ? mc.field_1773.method_19418() : null;
        boolean inWater = cam != null && cam.method_19334() == class_5636.field_27886;

        // Зелёный подводный туман: убираем туман полностью (clear water).
        if (TallaVoMod.config().clearWater && inWater) {
            float envFogEnd = args.get(4);
            float renderDistFogEnd = args.get(6);
            // Indexes 3 to 6 hold two start/end pairs. Starts become -4 and ends are raised to at
            // least 128: an end of 96 becomes 128, while 200 stays 200. Returning here leaves
            // index 2 as it came.
            args.set(3, -4.0f);
            args.set(4, Math.max(envFogEnd, 128.0f));
            args.set(5, -4.0f);
            args.set(6, Math.max(renderDistFogEnd, 128.0f));
            return;
        }

        // Purple fog
        if (!TallaVoMod.config().purpleFog) return;

        // A percentage becomes a factor, so fogStartPct 50 gives 0.5.
        float sp = TallaVoMod.config().fogStartPct / 100f;
        float ep = TallaVoMod.config().fogEndPct / 100f;

        float envFogStart = args.get(3);
        float envFogEnd = args.get(4);
        float renderDistFogStart = args.get(5);
        float renderDistFogEnd = args.get(6);

        // Must match the color returned in tallavo$mysticFogColor.
        Vector4f purpleColor = new Vector4f(46f/255f, 8f/255f, 84f/255f, 1.0f);
        args.set(2, purpleColor);

        // Floors stop the fog from collapsing. A start of 10 at 5% gives 0.5, raised to 1. An end
        // of 40 at 10% gives 4, raised to 8.
        args.set(3, Math.max(1.0f, envFogStart * sp));
        args.set(4, Math.max(8.0f, envFogEnd * ep));
        args.set(5, Math.max(1.0f, renderDistFogStart * sp));
        args.set(6, Math.max(8.0f, renderDistFogEnd * ep));
    }

    @Inject(
            method = "method_3211",
            at = @At("RETURN"),
            cancellable = true
    )
    private void tallavo$mysticFogColor(class_4184 camera, int viewDistance, class_9779 tickCounter, float renderSkyDarkness, class_638 world, CallbackInfoReturnable<Vector4f> cir) {
        // This runs after the original body, so setReturnValue overrides the computed color. In
        // the clear-water case the original color is kept.
        if (TallaVoMod.config() == null || !TallaVoMod.config().purpleFog) return;
        boolean inWater = camera.method_19334() == class_5636.field_27886;
        if (TallaVoMod.config().clearWater && inWater) return; // зелёный режим — не трогаем
        cir.setReturnValue(new Vector4f(46f / 255f, 8f / 255f, 84f / 255f, 1.0f));
    }
}
