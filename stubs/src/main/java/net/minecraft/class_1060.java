package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's TextureManager (class_1060): only the members the mod calls. */
public class class_1060 {
    public Map<class_2960, class_1044> textures = new HashMap<>();

    public class_1060() {
    }

    /** Registers a texture under an id, closing the one it replaces. */
    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /**
     * The texture registered under an id; an unregistered id gets a blank 16x16 texture, registered
     * under it, standing in for one loaded from the resources.
     */
    public class_1044 method_4619(class_2960 id) {
        return textures.computeIfAbsent(id, k -> new class_1043(k::toString, new class_1011(16, 16, false)));
    }
}
