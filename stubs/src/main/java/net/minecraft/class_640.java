package net.minecraft;

import com.mojang.authlib.GameProfile;

/** Stand-in for Minecraft's PlayerListEntry (class_640): a listed player and their ping. */
public class class_640 {
    public final GameProfile profile;
    public int latency;

    public class_640(GameProfile profile, int latency) {
        this.profile = profile;
        this.latency = latency;
    }

    /** getLatency: ping in ms. */
    public int method_2959() {
        return latency;
    }

    public GameProfile getProfile() {
        return profile;
    }
}
