package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): records what is sent and holds the player list. */
public class class_634 {
    /** Chat messages sent, in order. */
    public final List<String> sentChatMessages = new ArrayList<>();
    /** Commands sent (without the slash), in order. */
    public final List<String> sentCommands = new ArrayList<>();
    public final Map<UUID, class_640> playerList = new LinkedHashMap<>();

    /** sendChatMessage */
    public void method_45729(String content) {
        sentChatMessages.add(content);
    }

    /** sendChatCommand */
    public void method_45730(String command) {
        sentCommands.add(command);
    }

    /** getPlayerListEntry */
    public class_640 method_2871(UUID uuid) {
        return playerList.get(uuid);
    }

    public void addPlayerListEntry(class_640 entry) {
        playerList.put(entry.profile.id(), entry);
    }
}
