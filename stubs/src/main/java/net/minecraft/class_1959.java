package net.minecraft;

/** Stand-in for Minecraft's Biome (class_1959): a plain biome with a name. */
public class class_1959 {
    public static final class_2960 REGISTRY = class_2960.method_60655("minecraft", "worldgen/biome");

    public String name;

    public class_1959() {
        this("plains");
    }

    public class_1959(String name) {
        this.name = name;
    }

    /** A registry entry for a biome under minecraft:path. */
    public static class_6880<class_1959> entry(String path) {
        return class_6880.of(new class_1959(path), class_5321.of(REGISTRY, class_2960.method_60655("minecraft", path)));
    }
}
