/*
 * Draws two draggable HUD cards, a list of key bindings and a list of running item cooldowns, from
 * one HUD render callback registered by init. render brackets the work in Theme.beginUi/endUi, and
 * renderInner draws each card only when its module is enabled and the config, field_1842 and
 * field_1724 checks pass. Each card measures its rows first, then asks HudStack for a top-right
 * slot, so without manual positions the hotkeys card sits above the cooldowns card because it is
 * placed first. Cooldown rows are read by reflection from the accessor's entries map, with field
 * lookups cached per entry class.
 */
package com.tallavo.client.hud;

import com.tallavo.TallaVoMod;
import com.tallavo.client.input.BindManager;
import com.tallavo.client.module.ModuleRegistry;
import com.tallavo.client.render.HudDrag;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;
import com.tallavo.mixins.ItemCooldownManagerAccessor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_746;
import net.minecraft.class_9779;

import org.lwjgl.glfw.GLFW;

/**
 * «Hotkeys» list + «Cooldowns» tracker: flat cards with a title row, an icon
 * and accent colours. Both panels are draggable like the rest of the HUD.
 */
public final class HotkeysCooldownsHud {
    private HotkeysCooldownsHud() {}

    /**
     * Caps the listed binds, so both the card and hotkeysPanelHeight see at most this many rows.
     */
    private static final int MAX_HOTKEY_ROWS = 14;

    /**
     * Registers render once per call, so calling this twice would draw both cards twice per frame.
     */
    public static void init() {
        HudRenderCallback.EVENT.register(HotkeysCooldownsHud::render);
    }

    private static void render(class_332 ctx, class_9779 tc) {
        Theme.beginUi(ctx);
        // The finally makes endUi run even when drawing throws, keeping beginUi and endUi paired.
        try { renderInner(ctx, tc); } finally { Theme.endUi(ctx); }
    }

    private static void renderInner(class_332 ctx, class_9779 tc) {
        class_310 mc = class_310.method_1551();
        TetraConfig cfg = TallaVoMod.config();
        if (cfg == null || mc.field_1690.field_1842 || mc.field_1724 == null) return;
        // Hotkeys is placed before cooldowns so that it claims the upper top-right stack slot.
        if (ModuleRegistry.enabled("hotkeysHud")) renderHotkeys(ctx, mc, cfg);
        if (ModuleRegistry.enabled("cooldownsHud")) renderCooldowns(ctx, mc, cfg);
    }

    /**
     * Hotkeys card: a header with an icon and title, then keybind rows — name by
     * the left edge, and a key pill that lights up in the theme accent while the
     * bind is held down.
     */
    private record HotkeyRow(String name, class_304 kb) {}

    /**
     * Bindings for which method_1415 returns true are skipped. The return inside the lambda only
     * skips one binding, and once 14 rows are collected every later binding is ignored.
     */
    private static List<HotkeyRow> hotkeyRows() {
        List<HotkeyRow> rows = new ArrayList<>();
        BindManager.forEach((id, label, kb) -> {
            if (kb.method_1415() || rows.size() >= MAX_HOTKEY_ROWS) return;
            rows.add(new HotkeyRow(label, kb));
        });
        return rows;
    }

    /** Live panel height of the hotkeys card, 0 when there is nothing to show. */
    public static int hotkeysPanelHeight() {
        int n = hotkeyRows().size();
        // Must match the height formula in renderHotkeys. With 3 rows this gives 24 + 39 + 6 = 69,
        // and with no rows it gives 0 because the card is not drawn at all.
        return n == 0 ? 0 : 24 + n * 13 + 6;
    }

    private static void renderHotkeys(class_332 ctx, class_310 mc, TetraConfig cfg) {
        List<HotkeyRow> rows = hotkeyRows();
        if (rows.isEmpty()) return;
        // Widest name and widest key pill across all rows, so every row shares one column layout.
        int nameW = 0; int pillW = 0;
        for (HotkeyRow r : rows) {
            nameW = Math.max(nameW, RenderUtils.textWidth(r.name()));
            pillW = Math.max(pillW, RenderUtils.textWidth(keyName(r.kb())) + 10);
        }
        // Pill width includes 10 px of padding, and the card is at least 130 wide. With nameW 60
        // and pillW 30 the sum is 126, so 130 is used.
        int w = Math.max(130, 12 + nameW + 12 + pillW + 12);
        int h = 24 + rows.size() * 13 + 6;
        int[] pos = HudStack.place("hotkeys", HudStack.Corner.TR, w, h);
        // x and y are copied at once because place returns a shared buffer that the next placement
        // overwrites.
        int x = pos[0];
        int y = pos[1];

        // The setters let a drag write the new position into cfg.hotkeysX and cfg.hotkeysY, and
        // the return value is used only to pick the border colour.
        boolean hovered = HudDrag.handle("hotkeys", cfg, x, y, w, h,
            v -> cfg.hotkeysX = v, v -> cfg.hotkeysY = v);
        boolean active = HudDrag.isDragging("hotkeys") || hovered;

        RenderUtils.flatCard(ctx, x, y, w, h, 10, -435352300, active ? RenderUtils.accentA(0x80) : RenderUtils.BORDER);
        RenderUtils.icon(ctx, "hotkeys", x + 11, y + 4, 11);
        RenderUtils.text(ctx, "HOTKEYS", x + 28, y + 8, RenderUtils.TEXT_MUTED);

        long handle = mc.method_22683().method_4490();
        int ly = y + 24;
        for (HotkeyRow r : rows) {
            boolean pressed = pressed(handle, r.kb());
            // The clip width leaves room for the widest pill plus an 8 px gap, so long names never
            // run under a key pill.
            RenderUtils.textClip(ctx, r.name(), x + 12, ly, w - 24 - pillW - 8, pressed ? RenderUtils.TEXT : RenderUtils.TEXT_DIM);

            String key = keyName(r.kb());
            int kw = RenderUtils.textWidth(key) + 10;
            // Each pill is sized to its own key and right-aligned 12 px from the card edge, so
            // shorter keys stay flush right.
            int kx = x + w - 12 - kw;
            // key pill lights up in the accent while a binding is held
            RenderUtils.flatPill(ctx, kx, ly - 2, kw, 12, pressed ? RenderUtils.accent() : -16119279, pressed ? RenderUtils.accentA(0xCC) : RenderUtils.BORDER);
            RenderUtils.textCentered(ctx, key, kx + kw / 2, ly, pressed ? -16053486 : RenderUtils.TEXT_MUTED);
            ly += 13;
        }
    }

    /**
     * Cooldowns card: each row is a label row (name left, time left right) over a
     * thin progress bar in the theme accent. Remaining time is rounded up to whole
     * seconds with the Cyrillic «с».
     */
    private static final Map<Class<?>, Field[]> CD_FIELDS = new HashMap<>();

    /**
     * remaining is the fraction of the cooldown still left, in (0, 1]. seconds is the remaining
     * time rounded up.
     */
    private record CdRow(String title, float remaining, int seconds) {}

    private static void renderCooldowns(class_332 ctx, class_310 mc, TetraConfig cfg) {
        class_746 player = mc.field_1724;
        if (player == null) return;
        // The cast depends on the cooldown manager implementing ItemCooldownManagerAccessor, which
        // gives access to its entries map.
        ItemCooldownManagerAccessor mgr = (ItemCooldownManagerAccessor) player.method_7357();
        Map<class_2960, Object> entries = mgr.tallavo$getEntries();

        List<CdRow> rows = new ArrayList<>();
        // Every entry's progress is measured against this single tick value for the frame.
        int tick = player.field_6012;
        for (Map.Entry<class_2960, Object> e : entries.entrySet()) {
            Object entry = e.getValue();
            Field[] f = fieldsOf(entry.getClass());
            // Entry classes without the start (field_8028) and end (field_8027) tick fields are
            // skipped.
            if (f == null) continue;
            try {
                int start = f[0].getInt(entry);
                int end = f[1].getInt(entry);
                int total = Math.max(1, end - start);
                // For example, start 100, end 140 and tick 120 give total 40 and frac 0.5, with
                // ceil(20 / 20.0) = 1 second. Math.max keeps total at 1 or more so end == start
                // cannot divide by zero.
                float frac = (end - tick) / (float) total;
                // Finished entries (frac ≤ 0) and entries whose start lies after the current tick
                // (frac > 1) are dropped.
                if (frac <= 0f || frac > 1f) continue;
                rows.add(new CdRow(niceName(e.getKey()), frac, (int) Math.ceil((end - tick) / 20.0f)));
            } catch (IllegalAccessException ignored) {}
        }
        if (rows.isEmpty()) return;

        int titleW = 0; int secW = 0;
        for (CdRow r : rows) {
            titleW = Math.max(titleW, RenderUtils.textWidth(r.title()));
            secW = Math.max(secW, RenderUtils.textWidth(r.seconds() + "с"));
        }
        // Uses the same column logic as the hotkeys card but with a 126 minimum width and 17 px
        // rows to fit the progress bar.
        int w = Math.max(126, 12 + titleW + 12 + secW + 12);
        int h = 24 + rows.size() * 17 + 6;
        int[] pos = HudStack.place("cooldowns", HudStack.Corner.TR, w, h);
        int x = pos[0];
        int y = pos[1];

        boolean hovered = HudDrag.handle("cooldowns", cfg, x, y, w, h,
            v -> cfg.cooldownsX = v, v -> cfg.cooldownsY = v);
        boolean active = HudDrag.isDragging("cooldowns") || hovered;

        RenderUtils.flatCard(ctx, x, y, w, h, 10, -435352300, active ? RenderUtils.accentA(0x80) : RenderUtils.BORDER);
        RenderUtils.icon(ctx, "cooldowns", x + 11, y + 4, 11);
        RenderUtils.text(ctx, "COOLDOWNS", x + 28, y + 8, RenderUtils.TEXT_MUTED);

        int ly = y + 24;
        for (CdRow r : rows) {
            RenderUtils.textClip(ctx, r.title(), x + 12, ly, w - 24 - secW - 8, RenderUtils.TEXT_DIM);
            RenderUtils.textRight(ctx, r.seconds() + "с", x + w - 12, ly, RenderUtils.accent());
            // progress track + fill
            RenderUtils.fillRoundRect(ctx, x + 12, ly + 11, w - 24, 2, 1, -16119279);
            // The fill is at least 1 px wide, so a nearly finished cooldown still shows. With w =
            // 126 and remaining = 0.5 the fill is 51 px.
            RenderUtils.fillRoundRect(ctx, x + 12, ly + 11, Math.max(1, Math.round((w - 24) * r.remaining())), 2, 1, RenderUtils.accent());
            ly += 17;
        }
    }

    /**
     * Results are cached per class, including null for classes that lack the fields. containsKey
     * rather than a null check is what stops a failed lookup from being retried every frame.
     */
    private static Field[] fieldsOf(Class<?> type) {
        if (CD_FIELDS.containsKey(type)) return CD_FIELDS.get(type);
        try {
            // getDeclaredField searches only this class itself, not its superclasses.
            Field start = type.getDeclaredField("field_8028");
            Field end = type.getDeclaredField("field_8027");
            // Needed so that getInt can read the fields when they are not public.
            start.setAccessible(true); end.setAccessible(true);
            Field[] arr = new Field[] { start, end };
            CD_FIELDS.put(type, arr);
            return arr;
        } catch (NoSuchFieldException ignored) {
            CD_FIELDS.put(type, null);
            return null;
        }
    }

    private static String keyName(class_304 kb) {
        // The three mouse buttons get fixed short labels. Every other binding shows its display
        // text in upper case.
        return switch (kb.method_1428()) {
            case "key.mouse.left" -> "ЛКМ";
            case "key.mouse.right" -> "ПКМ";
            case "key.mouse.middle" -> "СКМ";
            default -> kb.method_16007().getString().toUpperCase();
        };
    }

    private static boolean pressed(long handle, class_304 kb) {
        String tk = kb.method_1428();
        int code;
        // Any failure to resolve the key, or a negative code, means the binding counts as not
        // pressed.
        try { code = class_3675.method_15981(tk).method_1444(); } catch (Exception e) { return false; }
        if (code < 0) return false;
        // Mouse bindings must be polled as mouse buttons, because glfwGetKey only covers keyboard
        // keys.
        if (tk.startsWith("key.mouse")) {
            return GLFW.glfwGetMouseButton(handle, code) == GLFW.GLFW_PRESS;
        }
        return GLFW.glfwGetKey(handle, code) == GLFW.GLFW_PRESS;
    }

    private static String niceName(class_2960 id) {
        String path = id.method_12832();
        String name = path.replace('_', ' ');
        // For example, "ender_pearl" becomes "Ender pearl". An empty path is returned unchanged
        // instead of indexing charAt(0).
        return name.isEmpty() ? path : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
