package net.minecraft;

import com.mojang.authlib.GameProfile;

/** Stand-in for Minecraft's AbstractClientPlayerEntity (class_742): a player the client shows, with a skin. */
public class class_742 extends class_1657 {
    public class_8685 skin = class_8685.DEFAULT;

    public class_742(class_638 world, GameProfile profile) {
        super(world, profile);
    }

    public class_742() {
        this(null, GameProfile.offline("Player"));
    }

    /** getSkin */
    public class_8685 method_52814() {
        return skin;
    }
}
