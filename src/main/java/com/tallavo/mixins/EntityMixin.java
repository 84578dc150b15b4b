package com.tallavo.mixins;

import com.tallavo.client.input.FreeLookHandler;

import net.minecraft.class_1297;
import net.minecraft.class_3532;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1297.class)
public abstract class EntityMixin {

    /**
     * FREE LOOK mixin - when free look is active, intercept mouse movement and apply to cameraYaw/cameraPitch.
     */
    @Inject(method = "method_5872", at = @At("HEAD"), cancellable = true)
    private void tallavo$freeLookDirection(double cursorDeltaX, double cursorDeltaY, CallbackInfo ci) {
        if (!FreeLookHandler.active) return;
        // Only apply free-look to the local player's camera.
        if ((Object) this instanceof class_746) {
            // Scale 0.15 per unit: a delta of 100 turns 15 degrees. Yaw is never wrapped.
            FreeLookHandler.cameraYaw += (float)(cursorDeltaX * 0.15D);
            // Pitch is clamped to [-90, 90].
            FreeLookHandler.cameraPitch = class_3532.method_15363(
                FreeLookHandler.cameraPitch + (float)(cursorDeltaY * 0.15D),
                -90.0f,
                90.0f
            );
            ci.cancel();
        }
    }
}
