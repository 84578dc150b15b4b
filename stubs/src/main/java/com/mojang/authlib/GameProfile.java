package com.mojang.authlib;

import java.util.UUID;

/** Stand-in for Mojang's GameProfile: a player's id and name. */
public record GameProfile(UUID id, String name) {
    /** An offline profile whose id derives from the name. */
    public static GameProfile offline(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
    }
}
