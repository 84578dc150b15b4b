/*
 * Draws two draggable HUD cards from one HudRenderCallback: an info card of text rows and a
 * speedometer with a bar history. Each card skips drawing when config is null, its flag is off,
 * screenshot mode is on, field_1842 is set or field_1724 is null. Positions come from
 * HudStack.place, and hover and drag come from HudDrag. Row text is rebuilt at most every 125 ms
 * into a shared static list, and speed samples go into a static ring buffer.
 */
package com.tallavo.client.hud;

import com.tallavo.TallaVoMod;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.HudDrag;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1959;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5321;
import net.minecraft.class_746;
import net.minecraft.class_9779;

public final class InfoHud {
    private InfoHud() {
    }

    /**
     * rows() clears and refills this list in place and returns it, so any caller holding it sees
     * new contents after the next refresh.
     */
    private static final List<String[]> CACHED_ROWS = new ArrayList<>();
    private static long nextRowsUpdate;


    public static void init() {
        HudRenderCallback.EVENT.register(InfoHud::render);
    }

    public static int cardHeight(TetraConfig cfg, class_310 client) {
        if (cfg == null || !cfg.infoHud || cfg.screenshotMode || client.field_1724 == null) return 0;
        // Fixed 38 px of header and padding plus 12 px per row, so 5 rows give 98. It returns 0
        // for null config, a disabled card, screenshot mode or a null field_1724.
        return 6 + 12 + 12 + rows(client).size() * 12 + 8;
    }

    /**
     * Ring buffer of 20 samples taken every 200 ms, about 4 seconds of history. speedIdx points at
     * the oldest slot, which is the next one overwritten.
     */
    private static final float[] SPEED_HIST = new float[20];
    private static int speedIdx = 0;
    private static long nextSpeedSample = 0L;
    /**
     * peakSpeed only ever increases, so it holds the highest speed seen since the class loaded.
     */
    private static float peakSpeed = 0f;

    private static void render(class_332 ctx, class_9779 tickCounter) {
        Theme.beginUi(ctx);
        try {
            renderInner(ctx, tickCounter);
            renderSpeedometer(ctx);
        } finally {
            Theme.endUi(ctx);
        }
    }

    private static void renderSpeedometer(class_332 ctx) {
        class_310 client = class_310.method_1551();
        TetraConfig cfg = TallaVoMod.config();
        class_746 p = client.field_1724;
        if (cfg == null || !cfg.speedometerHud || cfg.screenshotMode || client.field_1690.field_1842 || p == null) return;

        // Scales the length from method_37267 by 20, turning a per-tick distance into blocks per
        // second.
        float bps = (float) (p.method_18798().method_37267() * 20.0);
        // The peak updates every frame, while the history only updates every 200 ms.
        if (bps > peakSpeed) peakSpeed = bps;
        long now = System.currentTimeMillis();
        if (now >= nextSpeedSample) {
            nextSpeedSample = now + 200L;
            SPEED_HIST[speedIdx] = bps;
            speedIdx = (speedIdx + 1) % SPEED_HIST.length;
        }

        int w = 136;
        int h = 42;
        int[] pos = HudStack.place("speedometer", HudStack.Corner.BL, w, h);
        boolean hov = HudDrag.handle("speedometer", cfg, pos[0], pos[1], w, h, null, null);
        RenderUtils.flatCard(ctx, pos[0], pos[1], w, h, 9, 0xE60D0D14,
                hov || HudDrag.isDragging("speedometer") ? RenderUtils.accentA(136) : 0x12FFFFFF);

        String label = String.format(Locale.ROOT, "%.1f бл/с", bps);
        String maxLabel = String.format(Locale.ROOT, "пик %.1f", peakSpeed);
        RenderUtils.text(ctx, label, pos[0] + 10, pos[1] + 7, 0xFFF2F2F7, Fonts.Size.BODY);
        RenderUtils.textRight(ctx, maxLabel, pos[0] + w - 10, pos[1] + 8, 0xFFB4B4C6, Fonts.Size.SMALL);

        // The bar scale never drops below 8, so slow movement does not fill the bars.
        float maxBar = Math.max(8f, peakSpeed);
        // (136 - 20) / 20 gives 5 px per bar, and each bar is drawn 1 px narrower to leave a gap.
        int barW = Math.max(2, (w - 20) / SPEED_HIST.length);
        for (int i = 0; i < SPEED_HIST.length; i++) {
            // Starting at speedIdx walks the buffer from oldest to newest, so the newest sample is
            // the rightmost bar.
            float v = SPEED_HIST[(speedIdx + i) % SPEED_HIST.length];
            // Height is proportional up to 14 px: v 4 with maxBar 8 gives 7 px. At least 1 px is
            // drawn even for zero.
            int bh = Math.max(1, Math.round(v / maxBar * 14f));
            RenderUtils.fillRoundRect(ctx, pos[0] + 10 + i * barW, pos[1] + 36 - bh, Math.max(1, barW - 1), bh,
                    1, v > 0.2f ? RenderUtils.accent() : 0x33FFFFFF);
        }
    }

    private static void renderInner(class_332 ctx, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        TetraConfig cfg = TallaVoMod.config();
        class_746 p = client.field_1724;
        if (cfg == null || !cfg.infoHud || cfg.screenshotMode || client.field_1690.field_1842
                || p == null || client.field_1687 == null) {
            return;
        }

        List<String[]> rows = rows(client);
        // Streamer mode shows a fixed name instead of the profile name.
        String headName = cfg.streamerMode ? "TetraPlayer" : p.method_7334().name();

        int labelW = 0;
        int valueW = 0;
        for (String[] r : rows) {
            labelW = Math.max(labelW, RenderUtils.textWidth(r[0], Fonts.Size.DESC));
            valueW = Math.max(valueW, RenderUtils.textWidth(r[1], Fonts.Size.BODY));
        }
        int nameW = RenderUtils.textWidth(headName);
        // The width is the larger of the header (padding, 20 px badge, name) and the widest label
        // plus the widest value with padding.
        int w = 12 + 20 + 12 + nameW + 12;
        w = Math.max(w, 12 + labelW + 12 + valueW + 12);
        int rowHeight = Fonts.lineHeight(Fonts.Size.BODY);
        int h = 30 + rows.size() * rowHeight + 8;
        int[] pos = HudStack.place("info", HudStack.Corner.TL, w, h);
        int x = pos[0];
        int y = pos[1];
        boolean hovered = HudDrag.handle("info", cfg, x, y, w, h,
                v -> cfg.infoX = v, v -> cfg.infoY = v);
        boolean active = HudDrag.isDragging("info") || hovered;

        RenderUtils.flatCard(ctx, x, y, w, h, 10, 0xE60D0D14,
                active ? RenderUtils.accentA(128) : 0x12FFFFFF);

        RenderUtils.badge(ctx, x + 12, y + 10, 14,
                headName.isEmpty() ? "?" : headName.substring(0, 1).toUpperCase(),
                RenderUtils.accent());
        RenderUtils.textClip(ctx, headName, x + 12 + 20, y + 12, w - 32 - 12, 0xFFF2F2F7);

        int y0 = y + 30;
        for (String[] r : rows) {
            RenderUtils.textClip(ctx, r[0], x + 12, y0, labelW, 0xFFB4B4C6, Fonts.Size.DESC);
            RenderUtils.textRight(ctx, r[1], x + w - 12, y0, 0xFFC2C2D4, Fonts.Size.BODY);
            y0 += rowHeight;
        }
    }

    private static List<String[]> rows(class_310 client) {
        long now = System.currentTimeMillis();
        // Within 125 ms of the last rebuild, the cached list is returned unchanged.
        if (now < nextRowsUpdate) {
            return CACHED_ROWS;
        }
        nextRowsUpdate = now + 125L;

        CACHED_ROWS.clear();
        List<String[]> rows = CACHED_ROWS;
        class_746 p = client.field_1724;
        // With a null field_1724, the list stays empty until the next refresh.
        if (p == null) return rows;

        int bx = (int) Math.floor(p.method_23317());
        int by = (int) Math.floor(p.method_23318());
        int bz = (int) Math.floor(p.method_23321());
        rows.add(new String[]{"XYZ",
                Fonts.pad(String.valueOf(bx), 5) + " " + Fonts.pad(String.valueOf(by), 4) + " " + Fonts.pad(String.valueOf(bz), 5)});

        // Normalises yaw into [0, 360): -90 gives ((-90 % 360) + 360) % 360 = 270.
        float yaw = ((p.method_36454() % 360f) + 360f) % 360f;
        rows.add(new String[]{"Направление", facing(yaw) + " " + Math.round(yaw) + "°"});

        Optional<class_5321<class_1959>> biome = client.field_1687 != null
                ? client.field_1687.method_23753(p.method_24515()).method_40230() : null;
        if (biome != null && biome.isPresent()) {
            rows.add(new String[]{"Биом", nice(biome.get().method_29177().method_12832())});
        }

        rows.add(new String[]{"Время", gameTime(client)});

        double bps = p.method_18798().method_37267() * 20.0;
        rows.add(new String[]{"Скорость", String.format("%.1f", bps) + " м/с"});

        if (p.method_5869()) {
            // The row is added only while method_5869 is true, and the value is divided by 20 and
            // rounded to whole seconds.
            int breath = Math.round(p.method_5669() / 20.0f);
            rows.add(new String[]{"Воздух", breath + " с"});
        }
        return rows;
    }

    private static String facing(float yaw) {
        String[] names = {"Юг", "Юго-запад", "Запад", "Северо-запад",
                "Север", "Северо-восток", "Восток", "Юго-восток"};
        // Each name covers 45 degrees centred on its index. Yaw 270 gives 6, Восток; yaw 350
        // rounds to 8, which % 8 wraps back to 0, Юг.
        int idx = Math.round(yaw / 45f) % 8;
        return names[idx];
    }

    private static String gameTime(class_310 client) {
        if (client.field_1687 == null) return "--:--";
        long t = client.field_1687.method_8532() % 24000L;
        // Each 1000 units is one hour, shifted by 6, so t 0 gives 06:00 and t 18000 wraps to
        // 00:00.
        long hours = (t / 1000L + 6L) % 24L;
        // The remainder within the hour maps 1000 units to 60 minutes: t 1500 gives 500 * 60 /
        // 1000 = 30, so 07:30.
        long minutes = t % 1000L * 60L / 1000L;
        return String.format("%02d:%02d", hours, minutes);
    }

    /**
     * Title-cases an underscore-separated id, so dark_forest becomes Dark Forest; empty pieces
     * from repeated underscores are dropped.
     */
    private static String nice(String s) {
        String[] parts = s.split("_");
        StringBuilder b = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) continue;
            if (!b.isEmpty()) b.append(' ');
            b.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return b.toString();
    }

    private static int clamp(int v, int size, int screen) {
        return HudEdge.clampX(v, size, screen);
    }

    private static int clampY(int v, int size, int screen) {
        return HudEdge.clampY(v, size, screen);
    }
}
