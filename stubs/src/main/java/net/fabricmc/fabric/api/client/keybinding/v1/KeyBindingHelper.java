// Stand-in for the Fabric API's KeyBindingHelper: keeps the mods' key bindings for the client stand-in.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    private static final List<class_304> REGISTERED = new CopyOnWriteArrayList<>();

    /** Registers the binding with the game and returns it. */
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        Objects.requireNonNull(keyBinding, "keyBinding");
        // Only an equal binding counts as a duplicate here. Fabric also rejects a reused
        // translation key.
        if (REGISTERED.contains(keyBinding)) {
            throw new IllegalArgumentException("Key binding registered twice: " + keyBinding);
        }
        REGISTERED.add(keyBinding);
        return keyBinding;
    }

    /** For the client stand-in: every binding registered so far, in order. */
    public static List<class_304> getRegisteredKeyBindings() {
        return Collections.unmodifiableList(REGISTERED);
    }
}
