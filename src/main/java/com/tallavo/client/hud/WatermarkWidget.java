/*
 * Draws two rounded cards in one 22-px row: a fixed brand-and-version card on the left, and a card
 * on the right with the player name, fps and ping, each preceded by a small drawn icon. updateData
 * caches the three strings. measureContent and renderContent both derive widths from those strings
 * with the same arithmetic, so any change to padding or icon slots must be made in both, or the
 * measured size will not match what is drawn.
 */
package com.tallavo.client.hud;

import com.tallavo.TallaVoMod;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.client.ui.Layout;
import com.tallavo.config.TetraConfig;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_640;

/**
 * Компактный watermark: версия клиента, ник, fps и пинг. Стартовая позиция — TOP_LEFT.
 */
public final class WatermarkWidget extends ScaledHudWidget {
    /**
     * Written only in updateData and read during measuring and drawing, so rendering never queries
     * the client itself.
     */
    private String playerName = "Player";
    private String fpsText = "0 fps";
    private String pingText = "0 ms";

    public WatermarkWidget() {
        super("watermark", "Ватермарк", HudAnchor.TOP_LEFT, 1f, 1f);
    }

    @Override protected void updateData(class_310 client, long now) {
        if (client.field_1724 != null) {
            TetraConfig cfg = TallaVoMod.config();
            // Streamer mode shows the fixed "TetraPlayer" instead of the real name. With no
            // field_1724, the previous name stays.
            playerName = cfg != null && cfg.streamerMode
                    ? "TetraPlayer" : client.field_1724.method_7334().name();
        }
        fpsText = client.method_47599() + " fps";
        // Ping stays 0 without a network handler, a player or a matching list entry, and negative
        // values are clamped to 0.
        int ping = 0;
        if (client.method_1562() != null && client.field_1724 != null) {
            class_640 entry = client.method_1562()
                    .method_2871(client.field_1724.method_5667());
            if (entry != null) ping = Math.max(0, entry.method_2959());
        }
        pingText = ping + " ms";
    }

    @Override protected Layout.Size measureContent(class_310 client) {
        int w1 = 11 + 11 + RenderUtils.textWidth("TallaVo ", Fonts.Size.DESC)
                + RenderUtils.textWidth("1.0", Fonts.Size.DESC) + 8;
        // Mirrors renderContent: leading pad and icon space, then for each of name, fps and ping
        // the text width plus 10, with a 12-px icon slot before fps and ping. The cards are 6 px
        // apart.
        int w2 = 11 + 11 + RenderUtils.textWidth(playerName, Fonts.Size.DESC) + 10
                + 12 + RenderUtils.textWidth(fpsText, Fonts.Size.DESC) + 10
                + 12 + RenderUtils.textWidth(pingText, Fonts.Size.DESC) + 10;
        return new Layout.Size(w1 + 6 + w2, 22);
    }

    @Override protected void renderContent(class_332 ctx, float delta) {
        int bg = 0xCC1E2028;
        int border = 0x1AFFFFFF;
        int accent = RenderUtils.accent();
        int h = 22;

        // Левая плашка — логотип и версия.
        int brandW = RenderUtils.textWidth("TallaVo ", Fonts.Size.DESC);
        int verW = RenderUtils.textWidth("1.0", Fonts.Size.DESC);
        // Must equal w1 in measureContent, or the reported size and the drawn card diverge.
        int w1 = 11 + 11 + brandW + verW + 8;
        RenderUtils.flatCard(ctx, 0, 0, w1, h, 6, bg, border);
        drawLogoIcon(ctx, 7, 6, accent);
        RenderUtils.text(ctx, "TallaVo ", 21, 7, 0xFFF2F2F7, Fonts.Size.DESC);
        RenderUtils.text(ctx, "1.0", 21 + brandW, 7, accent, Fonts.Size.DESC);

        // Правая плашка — иконка игрока, ник, fps, ping.
        int x2 = w1 + 6;
        int nameW = RenderUtils.textWidth(playerName, Fonts.Size.DESC);
        int fpsW = RenderUtils.textWidth(fpsText, Fonts.Size.DESC);
        int pingW = RenderUtils.textWidth(pingText, Fonts.Size.DESC);
        int w2 = 11 + 11 + nameW + 10 + 12 + fpsW + 10 + 12 + pingW + 10;
        RenderUtils.flatCard(ctx, x2, 0, w2, h, 6, bg, border);

        // Each icon fills a slot before its text, and the cursor advances by the text width plus
        // 10 after each text.
        int cx = x2 + 8;
        RenderUtils.fillRoundRect(ctx, cx + 2, 6, 4, 4, 2, accent);
        RenderUtils.fillRoundRect(ctx, cx, 11, 8, 4, 2, accent);
        cx += 12;
        RenderUtils.text(ctx, playerName, cx, 7, 0xFFF2F2F7, Fonts.Size.DESC);
        cx += nameW + 10;

        RenderUtils.drawRoundedOutline(ctx, cx, 6, 8, 6, 1, accent);
        RenderUtils.fillRoundRect(ctx, cx + 2, 13, 4, 1, 0, accent);
        cx += 12;
        RenderUtils.text(ctx, fpsText, cx, 7, 0xFFF2F2F7, Fonts.Size.DESC);
        cx += fpsW + 10;

        RenderUtils.fillRoundRect(ctx, cx + 1, 6, 2, 8, 0, accent);
        RenderUtils.fillRoundRect(ctx, cx + 5, 6, 2, 8, 0, accent);
        cx += 11;
        RenderUtils.text(ctx, pingText, cx, 7, 0xFFF2F2F7, Fonts.Size.DESC);
    }

    /**
     * Five 2-px bars that step up, then down, forming a 10-px-wide peak whose tallest bar starts
     * at y.
     */
    private static void drawLogoIcon(class_332 ctx, int x, int y, int color) {
        RenderUtils.fillRoundRect(ctx, x, y + 6, 2, 3, 1, color);
        RenderUtils.fillRoundRect(ctx, x + 2, y + 3, 2, 4, 1, color);
        RenderUtils.fillRoundRect(ctx, x + 4, y, 2, 4, 1, color);
        RenderUtils.fillRoundRect(ctx, x + 6, y + 3, 2, 4, 1, color);
        RenderUtils.fillRoundRect(ctx, x + 8, y + 6, 2, 3, 1, color);
    }
}
