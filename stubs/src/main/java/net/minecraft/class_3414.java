package net.minecraft;

/** Stand-in for Minecraft's SoundEvent (class_3414): a sound id. */
public class class_3414 {
    public static final class_2960 REGISTRY = class_2960.method_60655("minecraft", "sound_event");

    public final class_2960 id;

    public class_3414(class_2960 id) {
        this.id = id;
    }

    /** A registry entry for a sound under minecraft:path. */
    public static class_6880<class_3414> entry(String path) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        return class_6880.of(new class_3414(id), class_5321.of(REGISTRY, id));
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
