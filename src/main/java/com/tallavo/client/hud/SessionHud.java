/*
 * Draws a session timer pill in the bottom-left HudStack slot on each HUD frame while sessionHud
 * is enabled. Elapsed time counts from config sessionStartedAt, which the first frame that draws
 * sets to now if it is not positive. The formatted text is cached in static fields and is rebuilt
 * only when the whole-second count changes.
 */
package com.tallavo.client.hud;

import com.tallavo.TallaVoMod;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class SessionHud {
    private static long lastSec = -1; private static String value = "";
    private SessionHud() { }
    public static void init() { HudRenderCallback.EVENT.register(SessionHud::render); }

    private static void render(class_332 ctx, class_9779 tc) {
        Theme.beginUi(ctx);
        try {
            renderInner(ctx, tc);
        } finally {
            Theme.endUi(ctx);
        }
    }

    private static void renderInner(class_332 ctx, class_9779 tc) {
        class_310 c = class_310.method_1551(); TetraConfig cfg = TallaVoMod.config();
        if (!cfg.sessionHud || c.field_1724 == null || c.field_1690.field_1842) return;
        if (cfg.sessionStartedAt <= 0) cfg.sessionStartedAt = System.currentTimeMillis();
        long s = Math.max(0, (System.currentTimeMillis() - cfg.sessionStartedAt) / 1000L);
        // Each part is zero-padded to two digits. 3725 s gives 1 h, 2 min and 5 s, so the text is
        // "01:02:05"; hours above 99 simply take more digits.
        if (s != lastSec) { lastSec = s; value = (s/3600<10?"0":"")+s/3600+":"+(s/60%60<10?"0":"")+s/60%60+":"+(s%60<10?"0":"")+s%60; }
        // place reserves a 102x24 box in the "session" slot and returns its x and y in p[0] and
        // p[1].
        int w = 102, h = 24; int[] p = HudStack.place("session", HudStack.Corner.BL, w, h); int x = p[0], y = p[1];
        RenderUtils.flatPill(ctx,x,y,w,h,0xE6101018,0x12FFFFFF);
        RenderUtils.text(ctx,"Сессия",x+10,y+8,0xFFB4B4C6,Fonts.Size.DESC);
        Fonts.drawValueRight(ctx,value,x+w-10,y+7,0xFFF2F2F7,Fonts.Size.BODY);
    }
}
