// Stand-in for Fabric Loader's net.fabricmc.api.ModInitializer (the "main" entrypoint).
package net.fabricmc.api;

/** A mod's common entrypoint, named under {@code entrypoints.main} in {@code fabric.mod.json}. */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
