/*
 * One scaled widget class serves several readouts, and updateData picks the value by id: clock,
 * memory, day count, playtime, server, stopwatch, or a dash for any other id. The label is the
 * registry name for the id, or the id itself when none is registered. The card's width follows the
 * current label and value text, with a minimum of 104 px.
 */
package com.tallavo.client.hud;

import com.tallavo.TallaVoMod;
import com.tallavo.client.module.ModuleRegistry;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.client.ui.Layout;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_332;

public final class SimpleInfoWidget extends ScaledHudWidget {
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");
    private final String label; private String value = "—";
    public SimpleInfoWidget(String id, HudAnchor anchor, float x, float y) { super(id, ModuleRegistry.get(id) == null ? id : ModuleRegistry.get(id).name(), anchor, x, y); label = ModuleRegistry.get(id) == null ? id : ModuleRegistry.get(id).name(); }

    @Override protected void updateData(class_310 client, long now) {
        value = switch (id()) {
            case "clockHud" -> LocalTime.now().format(CLOCK);
            case "memoryHud" -> memory();
            // Day number is the world value divided by 24000, plus one: 0 to 23999 gives 1, and
            // 30000 gives 2.
            case "dayHud" -> client.field_1687 == null ? "—" : Long.toString(client.field_1687.method_8532() / 24000L + 1);
            // Like SessionTimerWidget, the first update that finds no session start time starts it.
            case "playtimeHud" -> { long started = TallaVoMod.config().sessionStartedAt; if (started <= 0) { started = now; TallaVoMod.config().sessionStartedAt = started; } yield duration(now - started); }
            // Streamer mode hides the server name. When method_1558 returns null, the
            // single-player text is shown instead.
            case "serverHud" -> TallaVoMod.config().streamerMode ? "Скрытый сервер" : client.method_1558() == null ? "Одиночный мир" : client.method_1558().field_3761;
            // The stopwatch starts lazily in the same way, from its own stopwatchStartedAt field.
            case "stopwatchHud" -> { long start = TallaVoMod.config().stopwatchStartedAt; if (start <= 0) { start = now; TallaVoMod.config().stopwatchStartedAt = start; } yield duration(now - start); }
            default -> "—";
        };
    }
    /**
     * Used memory is total minus free, and both figures are truncated to whole MiB.
     */
    private static String memory() { Runtime r=Runtime.getRuntime(); long used=(r.totalMemory()-r.freeMemory())/1048576L,max=r.maxMemory()/1048576L; return used+" / "+max+" МБ"; }
    private static String duration(long ms) { long s=Math.max(0,ms/1000); return String.format(Locale.ROOT,"%02d:%02d:%02d",s/3600,s/60%60,s%60); }

    /**
     * Width is value plus label plus 34 px of padding, never less than 104: a 40 px label and a 50
     * px value give 124.
     */
    @Override protected Layout.Size measureContent(class_310 client) { return new Layout.Size(Math.max(104, Fonts.measure(value, Fonts.Size.BODY)+Fonts.measure(label, Fonts.Size.DESC)+34), 28); }
    /**
     * Passing null is fine because measureContent never reads client, and the card width is
     * re-derived from the current value so it matches measure.
     */
    @Override protected void renderContent(class_332 ctx, float delta) { int w = Math.round(measureContent(null).width()); RenderUtils.flatCard(ctx,0,0,w,28,9,0xE60D0D14,0x12FFFFFF); RenderUtils.text(ctx,label,10,9,0xFFB4B4C6,Fonts.Size.DESC); RenderUtils.textRight(ctx,value,w-10,8,0xFFF2F2F7,Fonts.Size.BODY); }
}
