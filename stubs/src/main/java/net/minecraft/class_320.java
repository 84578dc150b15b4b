package net.minecraft;

import java.util.UUID;

/** Stand-in for Minecraft's Session (class_320): the signed-in user's name and id. */
public class class_320 {
    public String username;
    public UUID uuid;

    public class_320(String username, UUID uuid) {
        this.username = username;
        this.uuid = uuid;
    }

    /** The player name. */
    public String method_1676() {
        return username;
    }
}
