package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Minecraft's KeyBinding (class_304): only the members the mod calls. */
public class class_304 {
    /** Every key binding made so far, by translation key, in creation order. */
    public static final Map<String, class_304> ALL = new LinkedHashMap<>();
    /** Bindings by their bound key, rebuilt by method_1426. */
    static final Map<class_3675.class_306, List<class_304>> BY_KEY = new HashMap<>();

    public final String translationKey;
    public final class_3675.class_306 defaultKey;
    public final class_11900 category;
    public class_3675.class_306 boundKey;
    public boolean pressed;
    public int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.defaultKey = type.method_1447(code);
        this.boundKey = defaultKey;
        this.category = category;
        ALL.put(translationKey, this);
        BY_KEY.computeIfAbsent(boundKey, k -> new ArrayList<>()).add(this);
    }

    /** True once per press made since the last call (consumes one press). */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** Whether the key is held. */
    public boolean method_1434() {
        return pressed;
    }

    /** Sets the held state. */
    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    /** Whether no key is bound. */
    public boolean method_1415() {
        return boundKey.equals(class_3675.field_16237);
    }

    /** Translation key of the bound key, e.g. "key.keyboard.y". */
    public String method_1428() {
        return boundKey.method_1441();
    }

    /** Display name of the bound key. */
    public class_2561 method_16007() {
        return boundKey.method_27445();
    }

    /** Binds another key; call method_1426 afterwards to refresh the lookup. */
    public void method_1422(class_3675.class_306 key) {
        this.boundKey = key;
    }

    /** The default key. */
    public class_3675.class_306 method_1429() {
        return defaultKey;
    }

    /** Rebuilds the key-to-binding lookup after rebinding. */
    public static void method_1426() {
        BY_KEY.clear();
        for (class_304 kb : ALL.values()) {
            BY_KEY.computeIfAbsent(kb.boundKey, k -> new ArrayList<>()).add(kb);
        }
    }

    /** Counts a press for every binding on this key (the keyboard and mouse handlers call it). */
    public static void method_1420(class_3675.class_306 key) {
        if (key.equals(class_3675.field_16237)) return;
        for (class_304 kb : BY_KEY.getOrDefault(key, List.of())) kb.timesPressed++;
    }

    /** Sets the held state of every binding on this key. */
    public static void setKeyPressed(class_3675.class_306 key, boolean pressed) {
        if (key.equals(class_3675.field_16237)) return;
        for (class_304 kb : BY_KEY.getOrDefault(key, List.of())) kb.method_23481(pressed);
    }

    /** Releases every binding. */
    public static void unpressAll() {
        // Leaves timesPressed as is; Minecraft's unpressAll also zeroes the pending press counts.
        for (class_304 kb : ALL.values()) kb.pressed = false;
    }

    @Override
    public String toString() {
        return translationKey + "=" + boundKey;
    }

    /** Stand-in for KeyBinding.Category: a key binding category named by an identifier. */
    public record class_11900(class_2960 id) {
        /** A category with this id. */
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
