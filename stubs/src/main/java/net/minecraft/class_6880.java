package net.minecraft;

import java.util.Optional;

/** Stand-in for Minecraft's RegistryEntry (class_6880): a value with an optional registry key. */
public interface class_6880<T> {
    /** value */
    T comp_349();

    /** getKey */
    Optional<class_5321<T>> method_40230();

    static <T> class_6880<T> of(T value, class_5321<T> key) {
        return new Direct<>(value, key);
    }

    /** A plain entry holding its value and key. */
    record Direct<T>(T comp_349, class_5321<T> key) implements class_6880<T> {
        @Override
        public Optional<class_5321<T>> method_40230() {
            // Unlike Minecraft's Direct entry, which has no key, this one can hold one.
            return Optional.ofNullable(key);
        }
    }
}
