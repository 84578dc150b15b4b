/*
 * When FreeLookHandler.active is set and the focused entity is a class_746, this re-places the
 * camera after method_19321 finishes. The position is interpolated from the entity's previous to
 * current coordinates. The rotation comes from FreeLookHandler.cameraYaw and cameraPitch instead
 * of the entity. The camera is then offset by the negated method_19318 result. Those yaw and pitch
 * fields are fed from cursor movement by the EntityMixin hook.
 */
package com.tallavo.mixins;

import com.tallavo.client.input.FreeLookHandler;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4184.class)
public abstract class CameraMixin {

    @Shadow
    protected abstract void method_19325(float yaw, float pitch);

    @Shadow
    protected abstract void method_19327(double x, double y, double z);

    @Shadow
    protected abstract void method_19324(float x, float y, float z);

    @Shadow
    protected abstract float method_19318(float desiredCameraDistance);

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void tallavo$freeLookCamera(class_1937 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta, CallbackInfo ci) {
        if (!FreeLookHandler.active || !(focusedEntity instanceof class_746)) return;

        // method_16436 blends each previous field with the current coordinate by tickDelta. For
        // example, tickDelta 0.5 with previous 10 and current 12 gives 11. Y also gets method_5751
        // added.
        method_19327(
                class_3532.method_16436(tickDelta, focusedEntity.field_6014, focusedEntity.method_23317()),
                class_3532.method_16436(tickDelta, focusedEntity.field_6036, focusedEntity.method_23318()) + focusedEntity.method_5751(),
                class_3532.method_16436(tickDelta, focusedEntity.field_5969, focusedEntity.method_23321())
        );

        method_19325(FreeLookHandler.cameraYaw, FreeLookHandler.cameraPitch);
        // method_19318 gets 4.0, and its negated result is the first offset given to method_19324.
        method_19324(-method_19318(4.0f), 0.0f, 0.0f);
    }
}
