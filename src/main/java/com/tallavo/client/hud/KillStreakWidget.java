/*
 * Shows a hit streak in a scaled HUD card anchored center-left. hit() and reset() act on the most
 * recently constructed instance through the static INSTANCE. updateData clears the streak when
 * field_1724 is null, when method_29504() is true, or after ten seconds without a hit; with
 * lastHit at 5000, the count clears once now reaches 15001.
 */
package com.tallavo.client.hud;

import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.client.ui.Layout;

import net.minecraft.class_310;
import net.minecraft.class_332;

public final class KillStreakWidget extends ScaledHudWidget {
    private int streak;
    private long lastHit;
    /**
     * Most recently constructed widget; until one exists it is null, and hit() and reset() do
     * nothing.
     */
    private static KillStreakWidget INSTANCE;

    public KillStreakWidget() {
        super("killStreak", "Серия попаданий", HudAnchor.CENTER_LEFT, 2f, 8f);
        INSTANCE = this;
    }

    public static void hit() {
        if (INSTANCE != null) {
            INSTANCE.streak++;
            INSTANCE.lastHit = System.currentTimeMillis();
        }
    }

    public static void reset() {
        if (INSTANCE != null) {
            INSTANCE.streak = 0;
        }
    }

    @Override
    protected void updateData(class_310 client, long now) {
        if (client.field_1724 == null || client.field_1724.method_29504() || now - lastHit > 10_000L) streak = 0;
    }

    @Override
    protected Layout.Size measureContent(class_310 client) {
        return new Layout.Size(104, 28);
    }

    @Override
    protected void renderContent(class_332 ctx, float delta) {
        RenderUtils.flatCard(ctx, 0, 0, 104, 28, 9, 0xE60D0D14, 0x12FFFFFF);
        RenderUtils.text(ctx, "Серия", 10, 9, 0xFFB4B4C6, Fonts.Size.DESC);
        RenderUtils.textRight(ctx, "×" + streak, 94, 8, RenderUtils.accent(), Fonts.Size.BODY);
    }
}
