/*
 * Draws three optional elements around the hotbar, each gated by its own module: a sliding
 * highlight on the selected slot, a 9x3 grid of inventory slots, and a pill with the held item's
 * name and durability. render returns early for a missing config or player or when the field_1842
 * option is set. It draws in the context's GUI pixels, but the grid converts its box to design
 * units for HudStack and HudDrag. smoothSlot is static state kept across frames for the highlight.
 */
package com.tallavo.client.hud;

import com.tallavo.TallaVoMod;
import com.tallavo.client.module.ModuleRegistry;
import com.tallavo.client.render.HudDrag;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;
import net.minecraft.class_9779;

/**
 * HUD у хотбара: плавная подсветка выбранного слота, сетка инвентаря 9x3
 * и плашка с именем предмета в руке и его прочностью.
 */
public final class HeldItemHud {
    /**
     * -1 means "not yet set", so the first frame snaps to the selected slot instead of sliding
     * from slot 0.
     */
    private static float smoothSlot = -1.0f;

    private HeldItemHud() {
    }

    public static void init() {
        HudRenderCallback.EVENT.register(HeldItemHud::render);
    }

    private static void render(class_332 ctx, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        TetraConfig cfg = TallaVoMod.config();
        class_746 p = client.field_1724;
        if (cfg == null || client.field_1690.field_1842 || p == null) return;

        int sw = ctx.method_51421(), sh = ctx.method_51443();

        // Плавная подсветка выбранного слота хотбара.
        if (ModuleRegistry.enabled("smoothHotbar")) {
            int sel = p.method_31548().method_67532();
            if (smoothSlot < 0) smoothSlot = sel;
            else smoothSlot = RenderUtils.lerp(smoothSlot, sel, cfg.reducedAnimations ? 1.0f : 0.28f);
            // Slots are 20 px apart starting 91 px left of centre. Example: sw 480 and slot 3 give
            // 240 - 91 + 60 = 209.
            int hx = Math.round(sw / 2f - 91f + smoothSlot * 20f);
            int hy = sh - 22;
            RenderUtils.drawRoundedOutline(ctx, hx, hy, 22, 22, 4, RenderUtils.accentA(204));
            RenderUtils.fillRoundRect(ctx, hx + 4, hy + 20, 14, 2, 1, RenderUtils.accent());
            RenderUtils.flush(ctx);
        }

        if (ModuleRegistry.enabled("inventoryHud")) {
            final int cell = 18, gap = 2;
            int gridW = 9 * cell + 8 * gap;
            // 18 px cells with 2 px gaps give a 178x58 grid.
            int gridH = 3 * cell + 2 * gap;
            // Сетка перетаскиваемая; без сохранённой позиции — по центру над хотбаром.
            // The grid is drawn in GUI pixels; the saved position and the drag work in design units.
            int[] manual = cfg.hudManual != null ? cfg.hudManual.get("inventory") : null;
            // Saved coordinates are in design units and converted with Theme.dp, then clamped to a
            // 4 px screen margin.
            int gx = manual != null && manual.length >= 2 ? Math.max(4, Math.min(Theme.dp(manual[0]), sw - gridW - 4))
                    : sw / 2 - gridW / 2;
            int gy = manual != null && manual.length >= 2 ? Math.max(4, Math.min(Theme.dp(manual[1]), sh - gridH - 4))
                    : Math.max(4, sh - 22 - 58 - gridH);
            float ui = Theme.ui();
            // HudStack and HudDrag work in design units, so the GUI-pixel box is divided by ui.
            // Example: gx 200 at ui 2 gives dx 100.
            int dx = Math.round(gx / ui), dy = Math.round(gy / ui), dw = Math.round(gridW / ui), dh = Math.round(gridH / ui);
            HudStack.record("inventory", dx, dy, dw, dh, manual != null);
            boolean hovered = HudDrag.handle("inventory", cfg, dx, dy, dw, dh, null, null);
            if (hovered || HudDrag.isDragging("inventory")) {
                // Аккентная рамка вокруг сетки — только при наведении/перетаскивании.
                RenderUtils.drawRoundedOutline(ctx, gx - 2, gy - 2, gridW + 4, gridH + 4, 6, RenderUtils.accentA(0x88));
            }
            // Каждая ячейка — отдельная скруглённая плашка.
            for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) {
                int sx = gx + c * (cell + gap);
                int sy = gy + r * (cell + gap);
                RenderUtils.fillRoundRect(ctx, sx, sy, cell, cell, 4, -1206380000);
            }
            // Flushing the cell backgrounds first makes the items drawn next appear on top of
            // them.
            RenderUtils.flush(ctx);
            for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) {
                // Rows map to slots 9 to 35 through 9 + r*9 + c, so slot 0–8 are never shown in
                // the grid.
                class_1799 st = p.method_31548().method_5438(9 + r * 9 + c);
                if (st.method_7960()) continue;
                int sx = gx + c * (cell + gap) + 1, sy = gy + r * (cell + gap) + 1;
                ctx.method_51427(st, sx, sy);
                ctx.method_51431(client.field_1772, st, sx, sy);
            }
        }

        if (!ModuleRegistry.enabled("heldItemHud")) return;
        class_1799 held = p.method_6047();
        if (held.method_7960()) return;

        String name = held.method_7964().getString();
        // Stacks larger than one get the count appended, such as " ×16".
        if (held.method_7947() > 1) name += " ×" + held.method_7947();
        boolean damageable = held.method_7963() && held.method_7936() > 0;
        int w = Math.max(64, RenderUtils.textWidth(name) + 18);
        int h = damageable ? 19 : 16;
        int x = sw / 2 - w / 2;
        // For a 16 px pill, y = sh - 66 and the bottom edge is at sh - 50, 4 px above the armour
        // row's top in bar mode.
        int y = sh - 22 - 18 - 6 - h - 4; // над хотбаром

        RenderUtils.flatPill(ctx, x, y, w, h, -435352300, 0x12FFFFFF);
        // name: centered; damage bar at bottom when applicable.
        RenderUtils.textCentered(ctx, name, sw / 2, y + (damageable ? 4 : (h - RenderUtils.textHeight())/2),
                RenderUtils.TEXT);
        if (damageable) {
            // Fraction of durability left, from 1 for undamaged to 0 for fully worn.
            float frac = 1f - (float) held.method_7919() / held.method_7936();
            // Same thresholds and colours as ArmorEffectsHud.durabilityColor.
            int color = frac > 0.5f ? -8398688 : frac > 0.25f ? -1522582 : -32640;
            RenderUtils.fillRoundRect(ctx, x + 10, y + h - 4, w - 20, 2, 1, -16119279);
            // The fill is at least 1 px, so a fully worn item still shows a sliver over the track.
            RenderUtils.fillRoundRect(ctx, x + 10, y + h - 4, Math.max(1, Math.round((w - 20) * frac)), 2, 1, color);
        }
    }
}
