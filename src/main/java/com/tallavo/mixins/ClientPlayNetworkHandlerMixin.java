/*
 * When commandFix is on, outgoing chat text and commands pass through
 * PvpUtilities.fixRussianCommand. A non-null result is sent via method_45730 unless
 * PvpUtilities.shouldBlockCommand rejects it. Commands reaching method_45730 are checked against
 * shouldBlockCommand even with commandFix off, and a blocked one is dropped without notice.
 */
package com.tallavo.mixins;

import com.tallavo.TallaVoMod;
import com.tallavo.client.input.PvpUtilities;
import com.tallavo.config.TetraConfig;

import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public abstract class ClientPlayNetworkHandlerMixin {
    
    @Shadow
    public abstract void method_45730(String command);

    @Inject(method = "method_45729", at = @At("HEAD"), cancellable = true)
    private void tallavo$onSendChatMessage(String content, CallbackInfo ci) {
        TetraConfig cfg = TallaVoMod.config();
        if (cfg == null || !cfg.commandFix) return;

        String correctedCommand = PvpUtilities.fixRussianCommand(content);
        // A non-null result always cancels the chat send, so a blocked command goes out neither as
        // chat nor as a command.
        if (correctedCommand != null) {
            ci.cancel();
            if (!PvpUtilities.shouldBlockCommand(correctedCommand)) {
                method_45730(correctedCommand);
            }
        }
    }

    @Inject(method = "method_45730", at = @At("HEAD"), cancellable = true)
    private void tallavo$onSendChatCommand(String command, CallbackInfo ci) {
        TetraConfig cfg = TallaVoMod.config();
        if (cfg != null && cfg.commandFix) {
            // Commands arrive without the leading slash
            String cmdWithSlash = "/" + command;
            String correctedCommand = PvpUtilities.fixRussianCommand(cmdWithSlash);
            // When the fix returns text equal to command, the call falls through to the block
            // check instead of re-sending. The re-entrant method_45730 call below passes back
            // through this hook and relies on that.
            if (correctedCommand != null && !correctedCommand.equals(command)) {
                ci.cancel();
                if (!PvpUtilities.shouldBlockCommand(correctedCommand)) {
                    method_45730(correctedCommand);
                }
                return;
            }
        }

        if (PvpUtilities.shouldBlockCommand(command)) {
            ci.cancel();
        }
    }
}
