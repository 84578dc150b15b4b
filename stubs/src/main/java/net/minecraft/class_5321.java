package net.minecraft;

import java.util.Objects;

/** Stand-in for Minecraft's RegistryKey (class_5321): a registry id plus a value id. */
public class class_5321<T> {
    public final class_2960 registry;
    public final class_2960 value;

    public class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    public static <T> class_5321<T> of(class_2960 registry, class_2960 value) {
        return new class_5321<>(registry, value);
    }

    /** getValue: the id of the keyed entry. */
    public class_2960 method_29177() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5321<?> k && Objects.equals(k.registry, registry) && Objects.equals(k.value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registry, value);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + value + "]";
    }
}
