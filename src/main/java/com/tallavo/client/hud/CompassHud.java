/*
 * Draws a horizontal compass strip near the top of the screen, with direction labels, a centre
 * tick and coloured marker dots. Each frame it computes the position from a saved manual position
 * or a centred default, records it in HudStack and lets HudDrag handle hovering. Drawing runs in
 * UI scale, but the scissor clip is pushed and popped in screen pixels, so endUi/beginUi bracket
 * each scissor call. Labels and markers are placed by their angular difference from the player's
 * yaw at 1.15 px per degree.
 */
package com.tallavo.client.hud;

import com.tallavo.TallaVoMod;
import com.tallavo.client.module.ModuleRegistry;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.HudDrag;
import com.tallavo.client.render.RenderUtil;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_9779;

/**
 * Верхний компас: горизонтальная лента со сторонами света, центральной меткой
 * и цветными маркерами точек на шкале.
 * Маркеры берутся из {@code TetraConfig.markers} и фильтруются по текущему измерению.
 */
public final class CompassHud {
    private static final int W = 210, H = 22;
    /**
     * Index i labels the angle i*45, so "Ю" sits at yaw 0, and the even indices are the four main
     * directions.
     */
    private static final String[] DIRS = {"Ю", "ЮЗ", "З", "СЗ", "С", "СВ", "В", "ЮВ"};

    private CompassHud() {
    }

    public static void init() {
        HudRenderCallback.EVENT.register(CompassHud::render);
    }

    private static void render(class_332 ctx, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        TetraConfig cfg = TallaVoMod.config();
        // The compass is skipped when the module is off, the field_1842 option is set, or there is
        // no player.
        if (cfg == null || !ModuleRegistry.enabled("compassHud") || client.field_1690.field_1842 || client.field_1724 == null) return;
        // При раскрытом StatusHud компас не рисуется.
        if (StatusHud.isExpanded()) return;
        int sw = Theme.screenW();
        int[] manual = cfg.hudManual != null ? cfg.hudManual.get("compass") : null;
        // A saved position is only used when it has at least two values, and it is clamped to keep
        // a 4 px margin; otherwise the strip is centred at y = 39.
        int x = manual != null && manual.length >= 2
                ? Math.max(4, Math.min(manual[0], sw - W - 4))
                : (sw - W) / 2;
        int y = manual != null && manual.length >= 2
                ? Math.max(4, Math.min(manual[1], Theme.screenH() - H - 4))
                : 39;
        HudStack.record("compass", x, y, W, H, manual != null);

        // Рисуем в UI-масштабе.
        Theme.beginUi(ctx);
        try {
            boolean hovered = HudDrag.handle("compass", cfg, x, y, W, H, null, null);
            boolean active = HudDrag.isDragging("compass") || hovered;
            RenderUtils.flatPill(ctx, x, y, W, H, -871494122, active ? RenderUtils.accentA(136) : 0x12FFFFFF);
            float yaw = class_3532.method_15393(client.field_1724.method_36454());
            // A negative yaw is shifted by 360 so it is on the same 0–360 scale as the label and
            // marker angles.
            if (yaw < 0) yaw += 360.0f;

            float ui = Theme.ui();
            // The scissor takes screen pixels, so the UI scale is ended and the design coordinates
            // are multiplied by ui. Example: ui 2 and x 100 give a left edge of 212.
            Theme.endUi(ctx); // ножницы задаются в экранных пикселях
            RenderUtil.pushScissor(ctx, Math.round((x + 6) * ui), Math.round(y * ui),
                    Math.round((x + W - 6) * ui), Math.round((y + H) * ui));
            Theme.beginUi(ctx);
            int cx = x + W / 2;
            float pxPerDeg = 1.15f;
            for (int i = 0; i < 8; i++) {
                float deg = i * 45.0f;
                float diff = class_3532.method_15393(deg - yaw);
                // 95° at 1.15 px per degree is about 109 px, just beyond the 99 px the scissor
                // leaves on each side, so labels slide out under the clip instead of popping off.
                if (Math.abs(diff) > 95) continue;
                // x округляется до целого пикселя, чтобы подписи не дрожали.
                int tx = Math.round(cx + diff * pxPerDeg);
                boolean cardinal = i % 2 == 0;
                RenderUtils.textCentered(ctx, DIRS[i], tx, y + 6, cardinal ? RenderUtils.TEXT : RenderUtils.TEXT_MUTED,
                        cardinal ? Fonts.Size.DESC : Fonts.Size.SMALL);
            }
            if (client.field_1687 != null && !cfg.markers.isEmpty()) {
                String dim = client.field_1687.method_27983().method_29177().toString();
                for (TetraConfig.Marker m : cfg.markers) {
                    // Markers with a null or blank dimension show in every dimension; all others
                    // must match the current dimension id exactly.
                    if (!m.enabled || (m.dimension != null && !m.dimension.isBlank() && !m.dimension.equals(dim))) continue;
                    double dx = m.x - client.field_1724.method_23317();
                    double dz = m.z - client.field_1724.method_23321();
                    // atan2(-dx, dz) is 0 for a target straight along +z and 90 for one along -x.
                    // Example: dx = -10 and dz = 0 give 90°.
                    float targetYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
                    if (targetYaw < 0) targetYaw += 360.0f;
                    float diff = class_3532.method_15393(targetYaw - yaw);
                    // Clamping to ±86° pins off-strip markers to the edge: 86*1.15 ≈ 98.9 px,
                    // which rounds to stay inside the 99 px clipped half-width.
                    float clamped = class_3532.method_15363(diff, -86.0f, 86.0f);
                    int mx = Math.round(cx + clamped * pxPerDeg);
                    RenderUtils.iconCircle(ctx, mx - 3, y + H - 6, 5, m.color);
                }
            }
            Theme.endUi(ctx); // ножницы снимаются в экранных пикселях
            RenderUtil.popScissor(ctx);
            Theme.beginUi(ctx);
            // The centre tick is drawn after the scissor is popped, so it is never clipped.
            RenderUtils.fillRoundRect(ctx, cx - 1, y + 2, 2, 4, 1, RenderUtils.accent());
        } finally {
            Theme.endUi(ctx);
        }
    }
}
