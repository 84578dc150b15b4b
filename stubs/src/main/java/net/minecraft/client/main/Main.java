package net.minecraft.client.main;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_310;

/**
 * Stand-in for Minecraft's client main class: opens the window, joins a singleplayer world with
 * the local player standing on a floor and runs the window loop until the window closes.
 *
 * <p>Arguments (all optional): {@code --gameDir DIR} (default: the {@code fabric.gameDir} system
 * property, else the working directory), {@code --username NAME}, {@code --width N},
 * {@code --height N}. The loader stand-in calls {@link #main}; the client runs the mods'
 * entrypoints while it is created.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        class_310 client = start(args);
        try {
            client.run();
        } finally {
            client.window.close();
        }
        System.exit(0);
    }

    /** Creates the client and its world from the arguments, without running the loop. */
    public static class_310 start(String[] args) throws Exception {
        String gameDir = System.getProperty("fabric.gameDir", System.getProperty("user.dir"));
        String username = "Player";
        int width = 854;
        int height = 480;
        for (int i = 0; i + 1 < args.length; i++) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = args[++i];
                case "--username" -> username = args[++i];
                case "--width" -> width = Integer.parseInt(args[++i]);
                case "--height" -> height = Integer.parseInt(args[++i]);
                default -> { }
            }
        }
        Path dir = Path.of(gameDir).toAbsolutePath();
        Files.createDirectories(dir);
        class_310 client = class_310.create(dir, username, width, height);
        // Minecraft opens the title screen unless given quick play options; this stub joins a
        // world at once.
        client.joinSingleplayerWorld();
        return client;
    }
}
