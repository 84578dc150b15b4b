package net.minecraft;

import java.util.Objects;

/** Stand-in for Minecraft's Identifier (class_2960): only the members the mod calls. */
public final class class_2960 {
    public final String namespace;
    public final String path;

    public class_2960(String namespace, String path) {
        // Only nulls are rejected; Minecraft also throws on characters invalid in a namespace or
        // path.
        this.namespace = Objects.requireNonNull(namespace);
        this.path = Objects.requireNonNull(path);
    }

    /** Identifier from a namespace and a path. */
    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    /** Parses "namespace:path"; without a colon the namespace is "minecraft". */
    public static class_2960 method_60654(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new class_2960("minecraft", id)
                : new class_2960(id.substring(0, colon), id.substring(colon + 1));
    }

    /** The path. */
    public String method_12832() {
        return path;
    }

    /** The namespace. */
    public String method_12836() {
        return namespace;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
