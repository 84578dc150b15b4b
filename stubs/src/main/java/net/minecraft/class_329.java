package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

/** Stand-in for Minecraft's InGameHud (class_329): the HUD's drawing steps (which draw nothing) and the chat. */
public class class_329 {
    public static final class_2960 PUMPKIN_BLUR = class_2960.method_60655("minecraft", "textures/misc/pumpkinblur.png");
    public static final class_2960 VIGNETTE = class_2960.method_60655("minecraft", "textures/misc/vignette.png");
    public static final class_2960 CROSSHAIR = class_2960.method_60655("minecraft", "hud/crosshair");
    public static final class_2960 EFFECT_BACKGROUND = class_2960.method_60655("minecraft", "hud/effect_background");

    public final class_310 client;
    public final class_338 chatHud;
    /** Client ticks counted by tick(). */
    public int ticks;
    /** The number format the scoreboard sidebar used on its last draw. */
    public class_9022 lastSidebarFormat;

    public class_329(class_310 client) {
        this.client = client;
        this.chatHud = new class_338(client);
    }

    /** The chat. */
    public class_338 method_1743() {
        return chatHud;
    }

    public void tick() {
        ticks++;
    }

    /** Draws the HUD (vignette, overlays, crosshair, effects, scoreboard, chat), then fires HudRenderCallback. */
    public void method_1753(class_332 context, class_9779 tickCounter) {
        if (!client.field_1690.field_1842) {
            class_746 player = client.field_1724;
            if (player != null) {
                method_1735(context, player);
                for (class_2960 overlay : activeOverlays(player)) method_31977(context, overlay, 1.0F);
            }
            method_1736(context, tickCounter);
            method_1765(context, tickCounter);
            class_266 sidebar = client.field_1687 != null ? client.field_1687.sidebarObjective : null;
            if (sidebar != null) method_1757(context, sidebar);
            chatHud.render(context, ticks, 0, 0, client.field_1755 instanceof class_408);
        }
        HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
    }

    /** Full-screen overlay textures the player's state calls for. */
    protected List<class_2960> activeOverlays(class_746 player) {
        List<class_2960> list = new ArrayList<>();
        class_1799 head = player.method_6118(class_1304.field_6169);
        // Only a carved pumpkin is checked, in any perspective; Minecraft draws this blur only in
        // first person.
        if (head != null && !head.method_7960() && head.method_7909().id.method_12832().equals("carved_pumpkin")) {
            list.add(PUMPKIN_BLUR);
        }
        return list;
    }

    /** Crosshair: its sprite at the screen centre. */
    public void method_1736(class_332 context, class_9779 tickCounter) {
        context.method_25302(class_10799.field_56883, CROSSHAIR, context.method_51421() / 2 - 7, context.method_51443() / 2 - 7,
                0, 0, 15, 15, 15, 15, 15, 15);
    }

    /** Vignette: its texture over the screen. */
    public void method_1735(class_332 context, class_1297 entity) {
        int w = context.method_51421(), h = context.method_51443();
        context.method_25302(class_10799.field_56883, VIGNETTE, 0, 0, 0, 0, w, h, w, h, w, h);
    }

    /** A full-screen overlay texture. */
    public void method_31977(class_332 context, class_2960 texture, float opacity) {
        int w = context.method_51421(), h = context.method_51443();
        context.method_25302(class_10799.field_56883, texture, 0, 0, 0, 0, w, h, w, h, w, h);
    }

    /** Active status effect icons: a background per effect at the top right. */
    public void method_1765(class_332 context, class_9779 tickCounter) {
        if (client.field_1724 == null) return;
        int x = context.method_51421();
        for (class_1293 effect : client.field_1724.method_6026()) {
            // All effects share one row here; Minecraft puts harmful effects on a second row.
            x -= 25;
            context.method_25302(class_10799.field_56883, EFFECT_BACKGROUND, x, 1, 0, 0, 24, 24, 24, 24, 24, 24);
        }
    }

    /** Scoreboard sidebar: each score's name and number at the right edge. */
    public void method_1757(class_332 context, class_266 objective) {
        class_9022 format = objective.method_55380(class_9022.PLAIN);
        this.lastSidebarFormat = format;
        int y = context.method_51443() / 2, right = context.method_51421() - 2;
        // Scores come in map order with no limit; Minecraft sorts them and shows at most 15.
        for (Map.Entry<String, Integer> e : objective.scores.entrySet()) {
            String number = format.format(e.getValue());
            context.method_51433(client.field_1772, e.getKey(), right - 80, y, -1, false);
            context.method_51433(client.field_1772, number, right - client.field_1772.method_1727(number), y, -1, false);
            y += 9;
        }
    }
}
