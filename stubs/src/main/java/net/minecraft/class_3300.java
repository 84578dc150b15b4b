package net.minecraft;

import java.net.URL;
import java.util.Optional;

/** Stand-in for Minecraft's ResourceManager (class_3300): only the members the mod calls. */
public interface class_3300 {
    /** The resource with this id, if present. */
    Optional<class_3298> method_14486(class_2960 id);

    /** Stand-in resource manager: reads assets/<namespace>/<path> from the class path. */
    class ClassPath implements class_3300 {
        public final ClassLoader loader;

        public ClassPath(ClassLoader loader) {
            this.loader = loader;
        }

        public ClassPath() {
            this(Thread.currentThread().getContextClassLoader() != null
                    ? Thread.currentThread().getContextClassLoader() : class_3300.class.getClassLoader());
        }

        @Override
        public Optional<class_3298> method_14486(class_2960 id) {
            // Only the class path is searched; Minecraft reads resource packs.
            URL url = loader.getResource("assets/" + id.method_12836() + "/" + id.method_12832());
            return url == null ? Optional.empty() : Optional.of(new class_3298(id, url));
        }
    }
}
