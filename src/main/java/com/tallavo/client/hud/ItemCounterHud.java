/*
 * Draws a draggable pill in the bottom-right HUD stack with three totals, totems, pears and
 * potions, counted from the inventory slots. The registered callback wraps each frame in
 * Theme.beginUi/endUi. renderInner rescans the inventory at most once per 125 ms into static
 * counters that persist between frames, so frames in between reuse the last totals. Placement
 * comes from HudStack.place, and HudDrag's hover and drag state picks the border color.
 */
package com.tallavo.client.hud;

import com.tallavo.TallaVoMod;
import com.tallavo.client.module.ModuleRegistry;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.HudDrag;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.core.theme.Theme;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class ItemCounterHud {
    /**
     * totems, pears and potions hold the totals from the last scan; each scan resets them to zero
     * first, and every drawn frame reads them.
     */
    private static int totems;
    private static int pears;
    private static int potions;
    /**
     * Deadline for the next scan. It starts at 0, so the first frame always scans.
     */
    private static long nextScan;

    private ItemCounterHud() {}

    /**
     * Each call registers render again, so calling this more than once draws the pill more than
     * once per frame.
     */
    public static void init() {
        HudRenderCallback.EVENT.register(ItemCounterHud::render);
    }

    private static void render(class_332 ctx, class_9779 tickCounter) {

        // The finally block runs endUi even when renderInner throws or returns early, so begin and
        // end always stay paired.
        Theme.beginUi(ctx); try { renderInner(ctx, tickCounter); } finally { Theme.endUi(ctx); }
    }

    private static void renderInner(class_332 ctx, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        // The frame is skipped when the module is off, field_1724 is null or field_1842 is set;
        // the counters then stay as they were until a later frame scans.
        if (!ModuleRegistry.enabled("itemCounterHud") || client.field_1724 == null || client.field_1690.field_1842) return;
        long now = System.currentTimeMillis();
        // rescan the inventory at most every 125 ms
        if (now >= nextScan) {
            // The deadline is set before scanning, so even a scan that throws waits 125 ms before
            // the next attempt. A scan at now=1000 sets nextScan=1125, and frames from 1001 to
            // 1124 reuse the totals.
            nextScan = now + 125L;
            potions = 0;
            pears = 0;
            totems = 0;
            // Each slot index below method_5439() is visited, and a matching stack adds its
            // method_7947() amount, so stacks of 16 and 3 give 19. The else-if chain adds a stack
            // to at most one total, and three different item ids all feed potions.
            for (int i = 0; i < client.field_1724.method_31548().method_5439(); i++) {
                class_1799 stack = client.field_1724.method_31548().method_5438(i);
                if (stack.method_31574(class_1802.field_8288)) {
                    totems += stack.method_7947();
                } else if (stack.method_31574(class_1802.field_8634)) {
                    pears += stack.method_7947();
                } else if (stack.method_31574(class_1802.field_8574)
                        || stack.method_31574(class_1802.field_8436)
                        || stack.method_31574(class_1802.field_8150)) {
                    potions += stack.method_7947();
                }
            }
        }

        // The size is fixed at 150x24. The offsets below (10/52, 60/100, 108/142) place three
        // label and right-aligned value pairs inside that width.
        int w = 150;
        int h = 24;

        int[] pos = HudStack.place("itemCounter",
                HudStack.Corner.BR, w, h);
        int x = pos[0];
        int y = pos[1];
        boolean hovered = HudDrag.handle("itemCounter", TallaVoMod.config(),
                x, y, w, h, null, null);
        boolean active = HudDrag.isDragging("itemCounter") || hovered;
        // While dragging or hovered, the border uses the accent at alpha 0x88; otherwise it is a
        // faint white.
        RenderUtils.flatPill(ctx, x, y, w, h, 0xE6101018, active
                ? RenderUtils.accentA(0x88)
                : 0x12FFFFFF);
        RenderUtils.text(ctx, "Тотемы", x + 10, y + 8, 0xFFB4B4C6, Fonts.Size.DESC);
        Fonts.drawValueRight(ctx, Integer.toString(totems), x + 52, y + 7,
                0xFFF2F2F7, Fonts.Size.BODY);
        RenderUtils.text(ctx, "Перлы", x + 60, y + 8, 0xFFB4B4C6, Fonts.Size.DESC);
        Fonts.drawValueRight(ctx, Integer.toString(pears), x + 100, y + 7,
                0xFFF2F2F7, Fonts.Size.BODY);
        RenderUtils.text(ctx, "Зелья", x + 108, y + 8, 0xFFB4B4C6, Fonts.Size.DESC);
        Fonts.drawValueRight(ctx, Integer.toString(potions), x + 142, y + 7,
                0xFFF2F2F7, Fonts.Size.BODY);
    }
}
