// Stand-in for Fabric Loader's net.fabricmc.api.ClientModInitializer (the "client" entrypoint).
package net.fabricmc.api;

/** A mod's client entrypoint, named under {@code entrypoints.client} in {@code fabric.mod.json}. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
