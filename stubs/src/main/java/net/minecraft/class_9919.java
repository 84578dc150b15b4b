package net.minecraft;

/** Stand-in for Minecraft's InactivityFpsLimiter (class_9919): the frame rate the client may run at. */
public class class_9919 {
    public final class_310 field_52731;

    public class_9919(class_310 client) {
        this.field_52731 = client;
    }

    /** The frame rate limit: the options' max fps. */
    public int method_61937() {
        // Unlike Minecraft, this never lowers the limit for a minimized window.
        return field_52731.field_1690 != null ? field_52731.field_1690.maxFps : 60;
    }
}
