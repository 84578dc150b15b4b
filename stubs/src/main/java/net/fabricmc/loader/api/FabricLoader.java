// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader: only the members the mod calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    /** The game directory: the system property {@code fabric.gameDir}, else the working directory. */
    Path getGameDir();

    /** {@code <game dir>/config}, created when missing. */
    Path getConfigDir();
}
