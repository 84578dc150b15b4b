package net.minecraft;

/** Stand-in for Minecraft's OverlayTexture (class_4608): only the members the mod calls. */
public class class_4608 {
    /** The hurt tint the top rows start with. */
    public static final int DEFAULT_HURT_COLOR = 0xB2FF0000;

    /** The 16x16 overlay texture; its top 8 rows hold the hurt tint. */
    public class_1043 field_21013;

    public class_4608() {
        class_1011 image = new class_1011(16, 16, false);
        // The bottom 8 rows stay unset, unlike Minecraft, which fills them.
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 16; x++) image.method_61941(x, y, DEFAULT_HURT_COLOR);
        }
        field_21013 = new class_1043(() -> "Entity Color Overlay", image);
        field_21013.method_4524();
    }
}
