/*
 * Rebuilds each chat line passed to method_44811 when timestamps, compact mode or streamer mode is
 * on. The hook cancels the original call and re-enters method_44811 with the new text; the static
 * tallavo$busy flag lets that re-entry through untouched. Compact mode drops entry 0 of field_2061
 * on a repeated line and appends a [×N] count. Streamer mode masks IPv4-like text and the session
 * name. Timestamps prefix the local time as HH:mm.
 */
package com.tallavo.mixins;

import com.tallavo.TallaVoMod;
import com.tallavo.config.TetraConfig;

import java.util.List;

import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_338.class)
public abstract class ChatHudMixin {

    @Shadow @Final private List<class_303> field_2061;

    @Unique private static final java.time.format.DateTimeFormatter TALLAVO_TIME_FMT = java.time.format.DateTimeFormatter.ofPattern("HH:mm");
    @Unique private static final java.util.regex.Pattern TALLAVO_IPV4 = java.util.regex.Pattern.compile("\\b(?:\\d{1,3}\\.){3}\\d{1,3}(?::\\d{1,5})?\\b");
    /**
     * The flag is static, so it is shared by every instance. It is true only during the re-entrant
     * call.
     */
    @Unique private static boolean tallavo$busy = false;
    /**
     * This is per-instance state. The count starts at 1 and resets whenever a different line
     * arrives.
     */
    @Unique private String tallavo$lastRawMessage = null;
    @Unique private int tallavo$repeatCount = 1;

    @Shadow protected abstract void method_44813();

    @Shadow public abstract void method_44811(net.minecraft.class_2561 message, net.minecraft.class_7469 signature, net.minecraft.class_7591 indicator);

    @Inject(method = "method_44811", at = @At("HEAD"), cancellable = true)
    private void tallavo$enhanceChat(net.minecraft.class_2561 message, net.minecraft.class_7469 signature, net.minecraft.class_7591 indicator, CallbackInfo ci) {
        if (tallavo$busy) return;
        TetraConfig cfg = TallaVoMod.config();
        if (cfg == null || message == null) return;

        boolean timestamps = cfg.chatTimestamps;
        boolean compact = cfg.chatCompact;
        boolean streamer = cfg.streamerMode;
        if (!timestamps && !compact && !streamer) return;

        String raw = message.getString();

        // Схлопывание дубликатов подряд.
        boolean dupe = false;
        // Repeats are compared on the raw text, before timestamps or masking, so a time prefix
        // never prevents a match. A repeat only counts while field_2061 has an entry to drop.
        if (compact && raw.equals(tallavo$lastRawMessage) && !this.field_2061.isEmpty()) {
            tallavo$repeatCount++;
            // Убираем последнюю запись и перерисуем с пометкой xN.
            this.field_2061.remove(0);
            method_44813();
            dupe = true;
        } else {
            tallavo$lastRawMessage = raw;
            tallavo$repeatCount = 1;
        }

        net.minecraft.class_2561 base = message;

        // Streamer mode: скрываем IP и ник игрока.
        if (streamer) {
            // The regex accepts octets up to 999 and an optional port. A line with an IP or the
            // nick is rebuilt from the plain string; any other line stays as it came.
            String masked = TALLAVO_IPV4.matcher(raw).replaceAll("[hidden-ip]");
            // Если в сообщении светится ник игрока — тоже маскируем.
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.method_1548() != null) {
                String nick = mc.method_1548().method_1676();
                if (nick != null && !nick.isBlank()) masked = masked.replace(nick, "TetraPlayer");
            }
            if (!masked.equals(raw)) base = net.minecraft.class_2561.method_43470(masked);
        }

        net.minecraft.class_5250 result = timestamps
                ? net.minecraft.class_2561.method_43470("[" + java.time.LocalTime.now().format(TALLAVO_TIME_FMT) + "] ")
                    .method_27692(net.minecraft.class_124.field_1080)
                    .method_10852(base.method_27661())
                : base.method_27661();

        // The count goes after the timestamp and text, so the third identical line in a row ends
        // with [×3].
        if (dupe && tallavo$repeatCount > 1) {
            result.method_10852(net.minecraft.class_2561.method_43470(" [×" + tallavo$repeatCount + "]")
                    .method_27692(net.minecraft.class_124.field_1063));
        }

        // The original call is cancelled before re-entering. The flag is cleared in finally so
        // that a throw cannot leave every later message skipped.
        ci.cancel();
        tallavo$busy = true;
        try {
            this.method_44811(result, signature, indicator);
        } finally {
            tallavo$busy = false;
        }
    }
}
