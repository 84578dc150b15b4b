package net.minecraft;

/** Stand-in for Minecraft's StatusEffect (class_1291): a named, coloured effect type. */
public class class_1291 {
    public static final class_2960 REGISTRY = class_2960.method_60655("minecraft", "mob_effect");

    public String name;
    public int color;

    public class_1291(String name, int color) {
        this.name = name;
        this.color = color;
    }

    /** getName */
    public class_2561 method_5560() {
        return class_2561.method_43470(name);
    }

    /** getColor: 0xRRGGBB. */
    public int method_5556() {
        return color;
    }

    /** A registry entry for an effect under minecraft:path. */
    public static class_6880<class_1291> entry(String path, String name, int color) {
        return class_6880.of(new class_1291(name, color), class_5321.of(REGISTRY, class_2960.method_60655("minecraft", path)));
    }
}
