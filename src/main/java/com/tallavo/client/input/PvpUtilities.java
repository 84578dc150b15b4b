package com.tallavo.client.input;

import com.tallavo.TallaVoMod;
import com.tallavo.client.hud.NotificationCenter;
import com.tallavo.client.hud.StatusHud;
import com.tallavo.client.hud.TargetHud;
import com.tallavo.client.module.ModuleRegistry;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.config.TetraConfig;

import java.util.Locale;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1309;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_418;
import net.minecraft.class_746;
import net.minecraft.class_9779;

/**
 * Multiplayer combat helpers: automatic totem/sphere swap (item move), totem alert,
 * TapeMouse (held or repeated clicks), auto-respawn, PvP-Safe guards, the info
 * crosshair and Cyrillic-layout command translation.
 *
 * Item swapping is performed by sending inventory-move clicks through the
 * interaction manager's slot click.
 */
public final class PvpUtilities {
    /**
     * 1 means the target item is on the cursor, and 2 means the old offhand item is on the cursor
     * and waits to go back.
     */
    private static int swapStage = 0;          // 0 idle
    /**
     * Holds a screen-handler slot id (9..44), not an inventory index.
     */
    private static int pendingSlotId = -1;     // source slot of the item being swapped
    /**
     * Ticks to wait before the next swap stage. It must be 0 before a swap can start or advance.
     */
    private static int tickCooldown = 0;
    private static int deathTicks = 0;
    /**
     * Starts at -1 so the first count after joining or reloading never triggers an alert.
     */
    private static int prevTotemCount = -1;
    private static long lastDropConfirmTime = 0L;
    private static long lastExitConfirmTime = 0L;
    private static long nextTapeClickTime = 0L;
    /** The key a TapeMouse hold mode keeps pressed, or null when none is held. */
    private static class_304 tapeHeldKey = null;

    private PvpUtilities() {
    }

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(PvpUtilities::tick);
        HudRenderCallback.EVENT.register(PvpUtilities::renderPvpCrosshair);
    }

    private static void tick(class_310 client) {
        TetraConfig cfg = TallaVoMod.config();
        class_746 player = client.field_1724;
        // Leaving the world drops any half-done swap and resets the totem baseline.
        if (cfg == null || player == null || client.field_1687 == null) {
            swapStage = 0;
            pendingSlotId = -1;
            prevTotemCount = -1;
            return;
        }

        // Auto-respawn
        if (cfg.autoRespawn && client.field_1755 instanceof class_418) {
            deathTicks++;
            // Respawns on the second consecutive tick the death screen is shown. Any other screen
            // resets the count.
            if (deathTicks >= 2) {
                player.method_7331();
                client.method_1507(null);
                deathTicks = 0;
            }
        } else {
            deathTicks = 0;
        }

        // Totem alert
        if (cfg.totemAlert) {
            int totems = countItem(player, class_1802.field_8288);
            // Alerts only when the count drops and ends at 2 or fewer, for example 3 to 2 or 1 to
            // 0, but not 5 to 4. The count includes every inventory slot, the offhand too.
            if (prevTotemCount > totems && totems <= 2) {
                StatusHud.pushEvent(totems == 0 ? "Тотемы закончились!" : "Осталось тотемов: " + totems, 92, 2500L);
            }
            prevTotemCount = totems;
        }

        // The cooldown is decremented before the stage check, so a delay of 1 makes the next stage
        // run on the very next tick.
        if (tickCooldown > 0) {
            tickCooldown--;
        }

        // Run queued item swaps (keybind pressed)
        while (BindManager.swapAction() != null && BindManager.swapAction().method_1436()) {
            if (cfg.itemSwap && swapStage == 0 && tickCooldown == 0 && client.field_1755 == null) {
                startSwap(client, player, cfg);
            }
        }
        if (swapStage > 0 && tickCooldown == 0) {
            advanceSwap(client, player, cfg);
        }

        // A key held by a hold mode is let go once the module is off or the mode no longer holds
        // it.
        class_304 hold = !ModuleRegistry.enabled("tapeMouse") ? null
                : "HOLD_LMB".equals(cfg.tapeMouseMode) ? client.field_1690.field_1886
                : "HOLD_RMB".equals(cfg.tapeMouseMode) ? client.field_1690.field_1904 : null;
        if (tapeHeldKey != null && tapeHeldKey != hold) tapeHeldKey.method_23481(false);
        tapeHeldKey = hold;

        // TapeMouse: keep a mouse key held, or repeat clicks at the configured interval.
        if (ModuleRegistry.enabled("tapeMouse") && client.field_1755 == null) {
            // This selection is used only in click mode. "RMB" clicks the use key and any other
            // value clicks the attack key.
            class_304 key = "RMB".equals(cfg.tapeMouseMode)
                    ? client.field_1690.field_1904 : client.field_1690.field_1886;
            // The hold modes set the key to pressed on every tick while the module is on.
            if ("HOLD_LMB".equals(cfg.tapeMouseMode)) {
                client.field_1690.field_1886.method_23481(true);
            } else if ("HOLD_RMB".equals(cfg.tapeMouseMode)) {
                client.field_1690.field_1904.method_23481(true);
            } else {
                long now = System.currentTimeMillis();
                if (now >= nextTapeClickTime) {
                    class_304.method_1420(class_3675.method_15981(key.method_1428()));
                    // Clicks are spaced by wall-clock time, at least 50 ms apart, which also
                    // limits them to one per tick.
                    nextTapeClickTime = now + Math.max(50, cfg.tapeMouseDelayMs);
                }
            }
        }
    }

    // ==================== Item swap ====================

    private static void startSwap(class_310 client, class_746 player, TetraConfig cfg) {
        if (client.field_1761 == null) return;
        class_1799 offhand = player.method_6079();
        boolean offIsSphere = offhand.method_31574(class_1802.field_8575);
        boolean offIsTotem = offhand.method_31574(class_1802.field_8288);

        class_1792 primaryTarget;
        class_1792 fallbackTarget;
        String mode = cfg.swapMode == null ? "SPHERE_TOTEM" : cfg.swapMode;
        switch (mode) {
            case "SPHERE_SPHERE" -> {
                primaryTarget = class_1802.field_8575;
                fallbackTarget = class_1802.field_8575;
            }
            case "TOTEM_TOTEM" -> {
                primaryTarget = class_1802.field_8288;
                fallbackTarget = class_1802.field_8288;
            }
            // By default the swap alternates: a sphere in the offhand asks for a totem, and
            // anything else asks for a sphere. The other item is the fallback.
            default -> {
                if (offIsSphere) {
                    primaryTarget = class_1802.field_8288;
                    fallbackTarget = class_1802.field_8575;
                } else if (offIsTotem) {
                    primaryTarget = class_1802.field_8575;
                    fallbackTarget = class_1802.field_8288;
                } else {
                    primaryTarget = class_1802.field_8575;
                    fallbackTarget = class_1802.field_8288;
                }
            }
        }

        int slot = findInventorySlot(player, primaryTarget);
        // When both targets are the same item, the same search is not repeated.
        if (slot < 0 && fallbackTarget != primaryTarget) {
            slot = findInventorySlot(player, fallbackTarget);
        }
        if (slot < 0) {
            StatusHud.pushEvent("Предмет для свапа не найден", 60, 1800L);
            return;
        }
        int syncId = player.field_7498.field_7763;
        // At least one tick between stages, even if the configured delay is 0 or negative.
        int delay = Math.max(1, cfg.swapDelayTicks);

        // Stage 1: pick the target item from its slot onto the cursor.
        client.field_1761.method_2906(syncId, slot, 0, class_1713.field_7790, player);
        pendingSlotId = slot;
        swapStage = 1;
        tickCooldown = delay;
    }

    private static void advanceSwap(class_310 client, class_746 player, TetraConfig cfg) {
        if (client.field_1761 == null || pendingSlotId < 0) {
            swapStage = 0;
            pendingSlotId = -1;
            return;
        }
        int syncId = player.field_7498.field_7763;
        int delay = Math.max(1, cfg.swapDelayTicks);

        if (swapStage == 1) {
            // Stage 2: click the offhand slot (45); the previous offhand item ends up on the cursor
            client.field_1761.method_2906(syncId, 45, 0, class_1713.field_7790, player);
            // If the offhand was empty, the cursor is now empty too and there is nothing to put
            // back.
            if (!player.field_7498.method_34255().method_7960()) {
                swapStage = 2;
                tickCooldown = delay;
            } else {
                // Nothing left on the cursor; treat as done
                finishSwap(player);
            }
        } else if (swapStage == 2) {
            // Stage 3: place the previous offhand item into the target slot
            client.field_1761.method_2906(syncId, pendingSlotId, 0, class_1713.field_7790, player);
            finishSwap(player);
        }
    }

    private static void finishSwap(class_746 player) {
        swapStage = 0;
        pendingSlotId = -1;
        class_1799 nowOff = player.method_6079();
        if (!nowOff.method_7960()) {
            String label = nowOff.method_31574(class_1802.field_8575) ? "Сфера"
                    : nowOff.method_31574(class_1802.field_8288) ? "Тотем" : nowOff.method_7964().getString();
            NotificationCenter.show("Свап: " + label);
        }
    }

    /**
     * Returns a player screen-handler slot id rather than an inventory index. Armor and offhand
     * are never searched, and -1 means not found. Hotbar index 3, for example, gives id 39.
     */
    private static int findInventorySlot(class_746 player, class_1792 item) {
        // Main inventory (9..35) first, then hotbar (0..8 -> screen 36..44)
        for (int i = 9; i < 36; i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (!stack.method_7960() && stack.method_31574(item)) return i;
        }
        for (int i = 0; i < 9; i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (!stack.method_7960() && stack.method_31574(item)) return 36 + i;
        }
        return -1;
    }

    private static int countItem(class_746 player, class_1792 item) {
        int total = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(item)) total += stack.method_7947();
        }
        return total;
    }

    // ==================== PvP crosshair ====================

    private static void renderPvpCrosshair(class_332 ctx, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        TetraConfig cfg = TallaVoMod.config();
        if (cfg == null || !ModuleRegistry.enabled("pvpCrosshair") || client.field_1690.field_1842 || client.field_1724 == null) return;
        int cx = ctx.method_51421() / 2;
        int cy = ctx.method_51443() / 2;
        float cd = client.field_1724.method_7261(0.0F);
        // Shows a bar below the crosshair only while the cooldown is under 0.99. At cd 0.5 the
        // fill is round(18 * 0.5) = 9 px, and it is never narrower than 2 px.
        if (cd < 0.99F) {
            int barW = 18;
            int bx = cx - barW / 2;
            int by = cy + 9;
            RenderUtils.fillRoundRect(ctx, bx, by, barW, 2, 1, 0x8814161E);
            RenderUtils.fillRoundRect(ctx, bx, by, Math.max(2, Math.round(barW * cd)), 2, 1, RenderUtils.accent());
        }
        class_1309 target = TargetHud.currentTarget();
        if (target != null && target.method_6039()) {
            RenderUtils.fillRoundRect(ctx, cx - 3, cy - 12, 6, 6, 2, 0xFFFACC15);
        }
        RenderUtils.flush(ctx);
    }

    // ==================== Command and drop guards ====================

    // RU keyboard QWERTY-position layout order: each Cyrillic glyph at the index is mapped
    // to the English character on the same physical key.
    private static final String RU_CHARS =
            "йцукенгшщзхъфывапролджэячсмитьбюЙЦУКЕНГШЩЗХЪФЫВАПРОЛДЖЭЯЧСМИТЬБЮ";
    private static final String EN_CHARS =
            "qwertyuiop[]asdfghjkl;'zxcvbnm,.QWERTYUIOP[]ASDFGHJKL;'ZXCVBNM,.";

    /**
     * If a client command was typed on a Cyrillic keyboard layout (".привет" / "/привет"),
     * convert the Cyrillic letters to the QWERTY keys they occupy and return the fixed,
     * lower-cased command. Returns null when nothing needs fixing.
     */
    public static String fixRussianCommand(String raw) {
        if (raw == null || raw.length() < 2) return null;
        // 'ю' and 'Ю' count as a dot prefix because they sit on the same physical key as '.'.
        boolean dotPrefix = raw.charAt(0) == '.' || raw.charAt(0) == 'ю' || raw.charAt(0) == 'Ю';
        boolean slashPrefix = raw.charAt(0) == '/';
        if (!dotPrefix && !slashPrefix) return null;
        // The text after the prefix is trimmed, so a space found later is always past the first
        // character of the command word.
        String body = raw.substring(1).trim();
        if (body.isEmpty()) return null;
        // Only translate the command word; keep arguments untouched.
        int space = body.indexOf(' ');
        String cmdWord = space > 0 ? body.substring(0, space) : body;
        String rest = space > 0 ? body.substring(space) : "";
        boolean hasCyrillic = false;
        for (int i = 0; i < cmdWord.length(); i++) {
            if (RU_CHARS.indexOf(cmdWord.charAt(i)) >= 0) {
                hasCyrillic = true;
                break;
            }
        }
        // Slash commands are only rewritten when they contain Cyrillic; dot commands always are.
        if (!hasCyrillic && !dotPrefix) return null;
        StringBuilder translated = new StringBuilder(cmdWord.length());
        for (int i = 0; i < cmdWord.length(); i++) {
            char ch = cmdWord.charAt(i);
            int idx = RU_CHARS.indexOf(ch);
            translated.append(idx >= 0 ? EN_CHARS.charAt(idx) : ch);
        }
        // Only the translated command word is lower-cased. The arguments keep their original case
        // and leading space.
        return translated.toString().toLowerCase(java.util.Locale.ROOT) + rest;
    }

    /**
     * PvP-Safe guard: returns true when an exit command should be blocked (safe during PvP).
     */
    public static boolean shouldBlockCommand(String command) {
        TetraConfig cfg = TallaVoMod.config();
        if (cfg == null || !cfg.pvpSafe || command == null) return false;
        // Only the first word is compared, after trimming and lower-casing, so "Hub now" is also
        // blocked.
        String lower = command.trim().toLowerCase(java.util.Locale.ROOT);
        int sp = lower.indexOf(' ');
        String base = sp > 0 ? lower.substring(0, sp) : lower;
        if ("hub".equals(base) || "spawn".equals(base) || "lobby".equals(base) || "leave".equals(base)) {
            long now = System.currentTimeMillis();
            // The first exit command is blocked and opens a 3 s window. During it, any of the four
            // exit words goes through, and repeats do not extend the window. After 3 s, the next
            // one is blocked again.
            if (now - lastExitConfirmTime > 3000L) {
                lastExitConfirmTime = now;
                StatusHud.pushEvent("PvP Safe: повторите /" + base + " для выхода", 90, 2500L);
                return true;
            }
        }
        return false;
    }

    /**
     * PvP-Safe guard: returns true when dropping the held item should be blocked.
     */
    public static boolean shouldBlockDrop(class_1799 stack) {
        TetraConfig cfg = TallaVoMod.config();
        if (cfg == null || !cfg.pvpSafe || stack == null || stack.method_7960()) return false;
        // Only these items are guarded. Any other stack is dropped without a prompt.
        boolean valuable = stack.method_31574(class_1802.field_8288) || stack.method_31574(class_1802.field_8575)
                || stack.method_31574(class_1802.field_22022) || stack.method_31574(class_1802.field_8802)
                || stack.method_31574(class_1802.field_49814) || stack.method_31574(class_1802.field_8547)
                || stack.method_31574(class_1802.field_8367);
        if (!valuable) return false;
        long now = System.currentTimeMillis();
        // Same rule as for exit commands, with a 2.5 s window: the first drop is blocked, and
        // drops within 2500 ms of it go through.
        if (now - lastDropConfirmTime > 2500L) {
            lastDropConfirmTime = now;
            StatusHud.pushEvent("PvP Safe: нажмите Q ещё раз, чтобы выбросить", 88, 2200L);
            return true;
        }
        return false;
    }
}
