// Stand-in for Fabric Loader's FabricLoaderImpl: resolves the game and config directories.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    /** System property naming the game directory; when unset, the JVM's working directory is used. */
    public static final String GAME_DIR_PROPERTY = "fabric.gameDir";

    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private FabricLoaderImpl() {
    }

    @Override
    public Path getGameDir() {
        // This is read on every call, whereas Fabric fixes the game directory once at launch.
        String dir = System.getProperty(GAME_DIR_PROPERTY);
        if (dir == null || dir.isBlank()) dir = System.getProperty("user.dir");
        return Paths.get(dir).toAbsolutePath().normalize();
    }

    @Override
    public Path getConfigDir() {
        Path config = getGameDir().resolve("config");
        try {
            Files.createDirectories(config);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create the config directory " + config, e);
        }
        return config;
    }
}
