package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's FontManager (class_378): the font storages found under assets/<ns>/font/. */
public class class_378 {
    public static final class_2960 MISSING_ID = class_2960.method_60655("minecraft", "missing");

    public final class_3300 resourceManager;
    public final Map<class_2960, class_377> storages = new HashMap<>();
    public final class_377 missingStorage = new class_377(MISSING_ID);

    public class_378(class_3300 resourceManager) {
        this.resourceManager = resourceManager;
    }

    /** The storage for a font id; fonts without a definition file share the missing storage. */
    public class_377 method_57023(class_2960 id) {
        class_377 known = storages.get(id);
        if (known != null) return known;
        class_2960 file = class_2960.method_60655(id.method_12836(), "font/" + id.method_12832() + ".json");
        // Checked lazily here; Minecraft loads all fonts at resource reload.
        if (resourceManager == null || resourceManager.method_14486(file).isEmpty()) return missingStorage;
        class_377 storage = new class_377(id);
        storages.put(id, storage);
        return storage;
    }
}
