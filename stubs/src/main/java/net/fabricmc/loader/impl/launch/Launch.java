// Stand-in for Fabric Loader's client launch (KnotClient): runs the mods' entrypoints, then the client.
package net.fabricmc.loader.impl.launch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code java -javaagent:<stubs jar> -cp <class path> net.fabricmc.loader.impl.launch.Launch [--gameDir DIR] [client args]}
 *
 * <p>Stand-in for Fabric Loader's launch: runs {@code net.minecraft.client.main.Main.main(args)},
 * whose client calls {@link #initMods()} while it is created: every {@code main} entrypoint's
 * {@link ModInitializer#onInitialize()}, then every {@code client} entrypoint's
 * {@link ClientModInitializer#onInitializeClient()} of every {@code fabric.mod.json} on the class
 * path (one instance per class, shared by both lists, as Fabric does).
 */
public final class Launch {
    private static final Logger LOG = LoggerFactory.getLogger("FabricLoader");
    public static final String CLIENT_MAIN = "net.minecraft.client.main.Main";

    private static boolean modsInitialized;
    private static final Map<String, Object> INSTANCES = new LinkedHashMap<>();

    private Launch() {
    }

    public static void main(String[] args) throws Throwable {
        // Like Minecraft's own launcher: "--gameDir DIR" names the game directory, unless the
        // fabric.gameDir system property already does.
        for (int i = 0; i + 1 < args.length; i++) {
            if ("--gameDir".equals(args[i]) && System.getProperty(FabricLoaderImpl.GAME_DIR_PROPERTY) == null) {
                System.setProperty(FabricLoaderImpl.GAME_DIR_PROPERTY, args[i + 1]);
            }
        }
        // The entrypoints run inside the client's constructor (see initMods), as in the game.
        Class<?> main;
        try {
            main = Class.forName(CLIENT_MAIN);
        } catch (ClassNotFoundException e) {
            LOG.error("No client to start: {} is not on the class path", CLIENT_MAIN);
            return;
        }
        Method m = main.getMethod("main", String[].class);
        try {
            m.invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * Runs the entrypoints of every mod on the class path, the way the loader does while the client
     * is created: all {@code main} entrypoints, then all {@code client} entrypoints. Only the first
     * call in a JVM does anything.
     */
    public static synchronized void initMods() {
        if (modsInitialized) return;
        modsInitialized = true;
        if (!MixinAgent.isActive()) {
            LOG.error("The Mixin agent is not running (start java with -javaagent:<stubs jar>): no mixin is applied");
        }
        List<ModJson> mods = ModJson.readAll(StandinMixinService.loader());
        List<String> ids = new ArrayList<>();
        for (ModJson mod : mods) ids.add(mod.id());
        LOG.info("Loading {} mod(s): {}", mods.size(), ids);

        // An entrypoint's exception stops the rest here. Fabric runs every entrypoint of the
        // stage, then throws one exception gathering the failures.
        for (ModJson mod : mods) {
            for (String cls : mod.mainEntrypoints()) {
                instance(cls, ModInitializer.class, mod).onInitialize();
            }
        }
        for (ModJson mod : mods) {
            for (String cls : mod.clientEntrypoints()) {
                instance(cls, ClientModInitializer.class, mod).onInitializeClient();
            }
        }
    }

    /** True once {@link #initMods()} has run. */
    public static synchronized boolean modsInitialized() {
        return modsInitialized;
    }

    private static <T> T instance(String className, Class<T> type, ModJson mod) {
        Object instance = INSTANCES.get(className);
        if (instance == null) {
            try {
                Class<?> cls = Class.forName(className, true, StandinMixinService.loader());
                // Only a class with a no-argument constructor works here. Fabric's default adapter
                // also takes Class::method and Class::field references.
                instance = cls.getDeclaredConstructor().newInstance();
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Entrypoint " + className + " of mod " + mod.id() + " failed to construct", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create entrypoint " + className + " of mod " + mod.id(), e);
            }
            INSTANCES.put(className, instance);
        }
        if (!type.isInstance(instance)) {
            throw new RuntimeException("Entrypoint " + className + " of mod " + mod.id() + " is not a " + type.getSimpleName());
        }
        return type.cast(instance);
    }
}
