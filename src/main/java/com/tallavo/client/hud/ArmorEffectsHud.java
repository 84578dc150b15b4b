/*
 * Draws two HUD blocks from HudRenderCallback: a draggable card listing effects with their timers,
 * and a centred row of worn armour above the hotbar. render checks the config and client state
 * once per frame, then calls renderArmor and renderEffects independently, each gated by its own
 * config flag. The effects path runs inside Theme.beginUi/endUi and takes its position from
 * HudStack and its hover state from HudDrag. The armour path draws in the context's own pixel
 * size. Both paths derive the same 350 ms blink phase from the system clock, so their warning
 * colours flip together.
 */
package com.tallavo.client.hud;

import com.tallavo.TallaVoMod;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.HudDrag;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1293;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;
import net.minecraft.class_9779;

/**
 * Отрисовка HUD-зон «Эффекты» и «Броня» на {@link HudRenderCallback}: список эффектов с перетаскиваемой
 * позицией и выбором сортировки, строка брони с режимом отображения прочности.
 */
public final class ArmorEffectsHud {
    /**
     * Slot width and height in bar mode; the text modes widen each slot to 32x26 instead.
     */
    private static final int SLOT = 18;

    private ArmorEffectsHud() {
    }

    public static void init() {
        HudRenderCallback.EVENT.register(ArmorEffectsHud::render);
    }

    private static void render(class_332 ctx, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        TetraConfig cfg = TallaVoMod.config();
        class_746 p = client.field_1724;
        // A single early return covers a missing config, screenshot mode, the field_1842 option
        // and a missing player, so neither block draws in any of these cases.
        if (cfg == null || cfg.screenshotMode || client.field_1690.field_1842 || p == null) return;

        // Armour draws before the effects card, so if the two overlap the card is painted on top.
        if (cfg.armorHud) renderArmor(ctx, cfg, p);
        if (cfg.effectsHud) renderEffects(ctx, client, cfg, p);
    }

    // ======================================================= эффекты =============================================

    private static void renderEffects(class_332 ctx, class_310 client, TetraConfig cfg, class_746 p) {
        Theme.beginUi(ctx);
        // The try/finally makes endUi run even if drawing throws, so the UI scale never leaks into
        // later HUD callbacks.
        try {
            renderEffects0(ctx, client, cfg, p);
        } finally {
            Theme.endUi(ctx);
        }
    }

    private static void renderEffects0(class_332 ctx, class_310 client, TetraConfig cfg, class_746 p) {
        // The copy is sorted below, so the collection returned by method_6026 is never reordered.
        List<class_1293> effects = new ArrayList<>(p.method_6026());
        if (effects.isEmpty()) return;
        // Any mode other than "NAME", including null, falls through to sorting by remaining time.
        if ("NAME".equals(cfg.effectsSortMode)) {
            effects.sort(Comparator.comparing(e -> e.method_5579().comp_349().method_5560().getString()));
        } else {
            // Entries flagged by method_48559 get Integer.MAX_VALUE and sort last; the sort is
            // stable, so equal times keep their original order.
            effects.sort(Comparator.comparingInt(e -> e.method_48559() ? Integer.MAX_VALUE : e.method_5584()));
        }

        int nameW = 0, durW = 0;
        for (class_1293 e : effects) {
            nameW = Math.max(nameW, RenderUtils.textWidth(effectName(e)));
            durW = Math.max(durW, RenderUtils.textWidth(duration(e)));
        }
        // Width fits the widest name and the widest timer plus fixed padding, but never goes below
        // 132. Example: nameW 100 and durW 30 give 26+100+10+30+12 = 178; nameW 60 and durW 24
        // give 132.
        int w = Math.max(132, 26 + nameW + 10 + durW + 12);
        // Height is a 24 px header, one body line per effect, and 6 px of bottom padding; three
        // effects with a 10 px line give 60.
        int h = 24 + effects.size() * Fonts.lineHeight(Fonts.Size.BODY) + 6;
        // Позиция из стека HUD (левый верхний угол); блок перетаскивается целиком.
        int[] pos = HudStack.place("effects", HudStack.Corner.TL, w, h);
        int x = pos[0], y = pos[1];
        // The whole card is the drag area, and an accent border replaces the faint one while it is
        // hovered or dragged.
        boolean hovered = HudDrag.handle("effects", cfg, x, y, w, h, null, null);
        boolean active = HudDrag.isDragging("effects") || hovered;
        RenderUtils.flatCard(ctx, x, y, w, h, 10, -435352300, active ? RenderUtils.accentA(136) : 0x12FFFFFF);

        // Заголовок: значок и подпись.
        RenderUtils.icon(ctx, "potions", x + 11, y + 5, 11);
        RenderUtils.text(ctx, "ЭФФЕКТЫ", x + 28, y + 9, RenderUtils.TEXT_MUTED, Fonts.Size.SMALL);

        int rowH = Fonts.lineHeight(Fonts.Size.BODY);
        int ly = y + 24;
        // The phase is 1 during every other 350 ms window of the system clock.
        boolean blinkOff = ((System.currentTimeMillis() / 350) % 2) == 1; // фаза мигания, 350 мс
        for (class_1293 e : effects) {
            // The alpha byte is forced to full so the colour dot is always opaque.
            int color = 0xFF000000 | e.method_5579().comp_349().method_5556();
            RenderUtils.iconCircle(ctx, x + 12, ly + 1, 6, color);
            // The clip width leaves room for the right-aligned timer column, so a long name never
            // runs into it.
            RenderUtils.textClip(ctx, effectName(e), x + 24, ly, w - 24 - durW - 18, RenderUtils.TEXT_DIM,
                    Fonts.Size.BODY);
            // The raw duration divided by 20 gives whole seconds; infinite entries get MAX_VALUE
            // and so skip every warning threshold.
            int sec = e.method_48559() ? Integer.MAX_VALUE : Math.max(0, e.method_5584() / 20);
            int timerCol = RenderUtils.TEXT_MUTED;
            if (!e.method_48559()) {
                // Below 5 s the colour alternates: in the off phase it takes the first colour,
                // otherwise it falls through to the under-10 s colour. Infinite timers stay muted.
                if (sec < 5 && blinkOff)        timerCol = -41862; // < 5с — мигает
                else if (sec < 10)              timerCol = -34157; // < 10с и < 30с — статический цвет
                else if (sec < 30)              timerCol = -680437;
            }
            RenderUtils.textRight(ctx, duration(e), x + w - 12, ly, timerCol,
                    Fonts.Size.DESC);
            ly += rowH;
        }
    }

    private static String effectName(class_1293 e) {
        String name = e.method_5579().comp_349().method_5560().getString();
        int amp = e.method_5578();
        // Level 0 shows the bare name; method_5578 returning 1 appends "II", because the numeral
        // is the amplifier plus one.
        return amp > 0 ? name + " " + roman(amp + 1) : name;
    }

    private static String roman(int n) {
        return switch (n) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            case 7 -> "VII";
            case 8 -> "VIII";
            // Only 1 to 8 have numerals; larger values fall back to digits, so 10 becomes "10".
            default -> String.valueOf(n);
        };
    }

    private static String duration(class_1293 e) {
        if (e.method_48559()) return "∞";
        int sec = Math.max(0, e.method_5584() / 20);
        // Formats as minutes and zero-padded seconds, so 125 s becomes "2:05"; negative durations
        // are clamped to "0:00".
        return String.format("%d:%02d", sec / 60, sec % 60);
    }

    // ========================================================= броня =============================================

    private static void renderArmor(class_332 ctx, TetraConfig cfg, class_746 p) {
        // Slots are read in a fixed order and empty stacks are skipped, so the row only contains
        // pieces that are actually present.
        List<class_1799> pieces = new ArrayList<>();
        for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174,
                class_1304.field_6172, class_1304.field_6166}) {
            class_1799 s = p.method_6118(slot);
            if (!s.method_7960()) pieces.add(s);
        }
        if (cfg.armorShowOffhand) {
            class_1799 off = p.method_6079();
            if (!off.method_7960()) pieces.add(off);
        }
        // Nothing is drawn, not even the backing card, when all slots are empty and the off-hand
        // is empty or hidden.
        if (pieces.isEmpty()) return;

        // A null mode is treated as "BAR"; any other unknown string also draws bars, because only
        // PERCENT and VALUE switch to text.
        String mode = cfg.armorDisplayMode == null ? "BAR" : cfg.armorDisplayMode;
        boolean textMode = "PERCENT".equals(mode) || "VALUE".equals(mode);
        int slotW = textMode ? 32 : SLOT;
        int slotH = textMode ? 26 : SLOT;

        int sw = ctx.method_51421(), sh = ctx.method_51443();
        // The row is centred horizontally. Example: four pieces in bar mode give w = 4*18+6 = 78,
        // so x = sw/2 - 39 and y = sh - 46.
        int w = pieces.size() * slotW + 6;
        int x = sw / 2 - w / 2;
        int y = sh - 22 - slotH - 6; // над хотбаром

        // Подложка под строку слотов.
        RenderUtils.flatCard(ctx, x, y, w, slotH, 8, -435352300, 0x12FFFFFF);
        // Flushing here pushes the card out before the items, so the items render on top of it.
        RenderUtils.flush(ctx);
        boolean blinkLow = ((System.currentTimeMillis() / 350) % 2) == 1; // мигание прочности < 10%
        int ix = x + 3;
        for (class_1799 s : pieces) {
            int itemX = ix + (slotW - 16) / 2;
            ctx.method_51427(s, itemX, y + 1);
            // The max-damage check guards the division below; items that are not damageable show
            // the icon only.
            if (s.method_7963() && s.method_7936() > 0) {
                int rem = Math.max(0, s.method_7936() - s.method_7919());
                float frac = (float) rem / s.method_7936();
                // Below 10 % remaining, the blink phase swaps in a separate warning colour instead
                // of the threshold colour.
                int col = frac < 0.1f && blinkLow ? -45715 : durabilityColor(frac);
                if (textMode) {
                    // PERCENT rounds, so 33 of 363 remaining shows "9%"; VALUE shows the remaining
                    // count, 33.
                    String txt = "PERCENT".equals(mode) ? Math.round(frac * 100) + "%" : String.valueOf(rem);
                    RenderUtils.textCentered(ctx, txt, ix + slotW / 2, y + 16, col, Fonts.Size.SMALL);
                } else {
                    RenderUtils.fillRoundRect(ctx, itemX + 1, y + slotH - 4, 14, 2, 1, -15658726);
                    // The fill is at least 1 px wide, so a fully worn item still shows a sliver
                    // over the 14 px track.
                    RenderUtils.fillRoundRect(ctx, itemX + 1, y + slotH - 4,
                            Math.max(1, Math.round(14 * frac)), 2, 1, col);
                }
            }
            ix += slotW;
        }
        RenderUtils.flush(ctx);
    }

    /** Цвет прочности по порогам: зелёный → жёлтый → красный. */
    private static int durabilityColor(float frac) {
        // The boundaries are strict, so exactly 0.5 takes the middle colour and exactly 0.25 takes
        // the last one.
        return frac > 0.5f ? -8398688 : frac > 0.25f ? -1522582 : -32640;
    }
}
