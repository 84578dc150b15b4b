/*
 * Adds two features to class_465 screens. After each render with itemHighlighter on, every slot
 * holding an item from a fixed set gets a translucent fill and a rounded outline in that item's
 * color. The item scroller, tallavo$tryScrollMove, runs from the render tail and from drags with
 * button 0. While left mouse and shift are held over a filled slot, it calls method_2383 with
 * class_1713.field_7794 on that slot, throttled by the last move time and slot.
 */
package com.tallavo.mixins;

import com.tallavo.TallaVoMod;
import com.tallavo.client.render.RenderUtils;

import net.minecraft.class_11909;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_332;
import net.minecraft.class_465;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_465.class)
public abstract class HandledScreenMixin {

    /**
     * This is the screen offset added to each slot's field_7873 and field_7872 to get drawing
     * coordinates.
     */
    @Shadow protected int field_2776;
    @Shadow protected int field_2800;
    /**
     * This is the slot the scroller acts on. When it is null, input is consumed without moving
     * anything.
     */
    @Shadow @Nullable protected class_1735 field_2787;
    @Shadow protected abstract void method_2383(@Nullable net.minecraft.class_1735 slot, int slotId, int button, net.minecraft.class_1713 actionType);

    /**
     * Throttle state: the time in ms of the last move and the slot it hit. The slot resets to null
     * once shift or the button is released.
     */
    @Unique private long tallavo$lastMoveTime = 0;
    @Unique private class_1735 tallavo$lastSlot = null;

    @Inject(method = "method_25403", at = @At("HEAD"), cancellable = true)
    private void tallavo$onMouseDragged(class_11909 click, double deltaX, double deltaY, CallbackInfoReturnable<Boolean> cir) {
        if (click.method_74245() == 0) {
            // setReturnValue cancels the original drag handling while the scroller is consuming
            // input.
            if (tallavo$tryScrollMove()) cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void tallavo$onRenderTail(class_332 context, int mouseX, int mouseY, float delta, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // --- ITEM HIGHLIGHTER ---
        com.tallavo.config.TetraConfig cfg = com.tallavo.TallaVoMod.config();
        if (cfg != null && cfg.itemHighlighter) {
            class_465<?> screen = (class_465<?>)(Object)this;
            net.minecraft.class_1703 handler = screen.method_17577();
            for (net.minecraft.class_1735 slot : handler.field_7761) {
                class_1799 stack = slot.method_7677();
                if (stack.method_7960()) continue;

                int color = tallavo$highlightColor(stack);
                if (color != 0) {
                    int x = this.field_2776 + slot.field_7873;
                    int y = this.field_2800 + slot.field_7872;
                    // The fill keeps the color's RGB with alpha fixed at 0x2E. The outline sits 1
                    // px outside the 16 px slot, 18 by 18 with radius 3, in the full color.
                    context.method_25294(x, y, x + 16, y + 16, (color & 0x00FFFFFF) | 0x2E000000);
                    RenderUtils.drawRoundedOutline(context, x - 1, y - 1, 18, 18, 3, color);
                }
            }
            RenderUtils.flush(context);
        }

        // --- ITEM SCROLLER ---
        tallavo$tryScrollMove();
    }

    @Unique
    private static int tallavo$highlightColor(class_1799 stack) {
        // The first match wins. A return of 0 means no highlight, and the caller skips it.
        if (stack.method_31574(class_1802.field_8288)) return 0xCCEAB308;
        if (stack.method_31574(class_1802.field_8575)) return 0xCCA855F7;
        if (stack.method_31574(class_1802.field_8367) || stack.method_31574(class_1802.field_8463)) return 0xCCF59E0B;
        if (stack.method_31574(class_1802.field_8634) || stack.method_31574(class_1802.field_8233)) return 0xCC14B8A6;
        if (stack.method_31574(class_1802.field_8301) || stack.method_31574(class_1802.field_23141)) return 0xCCEC4899;
        if (stack.method_31574(class_1802.field_8436) || stack.method_31574(class_1802.field_8574) || stack.method_31574(class_1802.field_8150)) return 0xAA3B82F6;
        return 0;
    }

    @Unique
    private boolean tallavo$tryScrollMove() {
        com.tallavo.config.TetraConfig cfg = TallaVoMod.config();
        if (cfg == null || !cfg.itemScroller) return false;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // Without field_1724 or field_1761, nothing moves and the input is not consumed.
        if (mc.field_1724 == null || mc.field_1761 == null) return false;

        long window = mc.method_22683().method_4490();
        // The button is polled from GLFW at call time, so the render-tail call sees the physical
        // state with no click event involved.
        boolean isLeftMouseDown = org.lwjgl.glfw.GLFW.glfwGetMouseButton(window, org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_LEFT) == org.lwjgl.glfw.GLFW.GLFW_PRESS;
        boolean isShiftDown = mc.method_74187() || net.minecraft.class_3675.method_15987(mc.method_22683(), org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_SHIFT) || net.minecraft.class_3675.method_15987(mc.method_22683(), org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT_SHIFT);

        if (isLeftMouseDown && isShiftDown) {
            // A null slot, a slot with no item, or one holding class_1802.field_8162 still returns
            // true.
            if (this.field_2787 == null || !this.field_2787.method_7681() || this.field_2787.method_7677().method_31574(class_1802.field_8162)) {
                return true; // Swallow event if hovering empty slot or empty space
            }

            long now = System.currentTimeMillis();
            // A new slot moves after 15 ms, while staying on one slot waits 55 ms per move, which
            // is at most about 18 moves a second.
            long delay = (this.field_2787 != tallavo$lastSlot) ? 15 : 55;
            if (now - tallavo$lastMoveTime >= delay) {
                // Acts on the slot's field_7874 with button 0.
                method_2383(this.field_2787, this.field_2787.field_7874, 0, class_1713.field_7794);
                tallavo$lastMoveTime = now;
                tallavo$lastSlot = this.field_2787;
            }
            return true; // Consume the event while shift + left mouse is held
        } else {
            // Clearing the slot means the next press over any slot starts with the 15 ms delay.
            tallavo$lastSlot = null;
            return false;
        }
    }
}
