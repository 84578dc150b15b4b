package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's ChatHud (class_338): keeps the received lines, newest first. */
public class class_338 {
    public static final int MAX_MESSAGES = 100;

    public final class_310 client;
    /** Received lines, newest first. */
    public final List<class_303> field_2061 = new ArrayList<>();
    /** The plain strings of field_2061 as last refreshed, newest first. */
    public final List<String> visibleLines = new ArrayList<>();

    public class_338(class_310 client) {
        this.client = client;
    }

    /** Adds a plain line. */
    public void method_1812(class_2561 message) {
        method_44811(message, null, null);
    }

    /** Adds a line with its signature and indicator. */
    public void method_44811(class_2561 message, class_7469 signature, class_7591 indicator) {
        int tick = client != null && client.field_1705 != null ? client.field_1705.ticks : 0;
        field_2061.add(0, new class_303(tick, message, signature, indicator));
        while (field_2061.size() > MAX_MESSAGES) field_2061.remove(field_2061.size() - 1);
        // One unwrapped string per message; Minecraft wraps each message into lines of chat width.
        visibleLines.add(0, message.getString());
        while (visibleLines.size() > MAX_MESSAGES) visibleLines.remove(visibleLines.size() - 1);
    }

    /** Rebuilds the visible lines from field_2061. */
    public void method_44813() {
        visibleLines.clear();
        for (class_303 line : field_2061) visibleLines.add(line.content().getString());
    }

    /** Draws the chat (draws nothing here). */
    public void render(class_332 context, int currentTick, int mouseX, int mouseY, boolean focused) {
    }
}
