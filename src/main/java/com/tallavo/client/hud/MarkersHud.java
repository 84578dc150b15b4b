/*
 * Lists up to eight enabled markers from the config with their distance from the player, in a
 * draggable card in the top-left stack. renderInner walks cfg.markers twice: first to count rows
 * and find the widest name and distance, which size the card, then to draw the same rows in the
 * same order. Distances come from distance(), which switches from metres to kilometres at 1000.
 */
package com.tallavo.client.hud;

import com.tallavo.TallaVoMod;
import com.tallavo.client.render.HudDrag;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;
import net.minecraft.class_9779;

public final class MarkersHud {
    private static final int MAX_ROWS = 8;

    private MarkersHud() {}

    public static void init() {
        HudRenderCallback.EVENT.register(MarkersHud::render);
    }

    private static void render(class_332 ctx, class_9779 tickCounter) {

        Theme.beginUi(ctx); try { renderInner(ctx, tickCounter); } finally { Theme.endUi(ctx); }
    }

    private static void renderInner(class_332 ctx, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        TetraConfig cfg = TallaVoMod.config();
        if (cfg == null || !cfg.markersHud || client.field_1690.field_1842 || client.field_1724 == null || cfg.markers.isEmpty()) return;
        class_746 player = client.field_1724;
        int count = 0;
        int nameW = 0;
        int distW = 0;
        for (TetraConfig.Marker marker : cfg.markers) {
            if (!marker.enabled) continue;
            // Disabled markers are skipped before the limit check, so the cap counts only shown
            // rows. The drawing loop uses the same order, so both loops cover the same markers.
            if (count >= MAX_ROWS) break;
            count++;
            nameW = Math.max(nameW, RenderUtils.textWidth(marker.name));
            distW = Math.max(distW, RenderUtils.textWidth(distance(player.method_73189(), marker)));
        }
        if (count == 0) return;

        // Width leaves 26 px for the icon column, 10 between name and distance and 12 on the
        // right, with a 120 px minimum. Height is a 22 px header plus 13 per row plus 6, so three
        // rows give 67.
        int w = Math.max(120, 26 + nameW + 10 + distW + 12);
        int h = 22 + count * 13 + 6;

        int[] pos = HudStack.place("markers",
                HudStack.Corner.TL, w, h);
        int x = pos[0];
        int y = pos[1];

        boolean hovered = HudDrag.handle("markers", cfg, x, y, w, h,
                v -> cfg.markersX = v, v -> cfg.markersY = v);

        boolean active = HudDrag.isDragging("markers") || hovered;
        RenderUtils.flatCard(ctx, x, y, w, h, 10, 0xE60D0D14, active
                ? RenderUtils.accentA(0x80)
                : 0x12FFFFFF);
        RenderUtils.icon(ctx, "markers", x + 11, y + 4, 11);
        RenderUtils.text(ctx, "МЕТКИ", x + 28, y + 8, 0xFFB4B4C6);
        int ly = y + 22;
        int shown = 0;
        for (TetraConfig.Marker marker : cfg.markers) {
            if (!marker.enabled) continue;
            if (shown >= MAX_ROWS) break;
            RenderUtils.iconCircle(ctx, x + 12, ly + 1, 6, marker.color);
            // Names are clipped to the widest measured name plus 4, and distances are
            // right-aligned 12 px from the card edge.
            RenderUtils.textClip(ctx, marker.name, x + 24, ly, nameW + 4, 0xFFC2C2D4);
            RenderUtils.textRight(ctx, distance(player.method_73189(), marker), x + w - 12, ly, 0xFFB4B4C6);
            ly += 13;
            shown++;
        }
    }

    /**
     * Places the card below the info card and, when the effect list is non-empty, below an effects
     * block of 30 plus 13 per entry, with 6 px spacing between them. The result is clamped so a
     * card of height h fits on screen.
     */
    private static int autoY(TetraConfig cfg, class_310 client, int screenH, int h) {
        int infoH = InfoHud.cardHeight(cfg, client);
        int effectsH = 0;
        if (cfg.effectsHud && client.field_1724 != null && !client.field_1724.method_6026().isEmpty()) {
            effectsH = 30 + client.field_1724.method_6026().size() * 13;
        }
        int y = 6 + infoH + 6;
        if (effectsH > 0) y += effectsH + 6;
        return Math.min(y, Math.max(0, screenH - h));
    }

    private static String distance(class_243 from, TetraConfig.Marker marker) {
        double d = from.method_1022(new class_243(marker.x, marker.y, marker.z));
        // 1534.2 gives "1.5 км" and 87.6 gives "88 м"; String.format uses the default locale for
        // the decimal separator.
        return d >= 1000 ? String.format("%.1f км", d / 1000.0) : String.format("%.0f м", d);
    }

}
