package net.minecraft;

/** Stand-in for Minecraft's SkinTextures (class_8685): the player's skin texture. */
public record class_8685(Texture comp_1626) {
    public static final class_8685 DEFAULT =
            new class_8685(new Texture(class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png")));

    /** Stand-in for the body texture asset: its texture id. */
    public record Texture(class_2960 comp_3627) {
    }
}
