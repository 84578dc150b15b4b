// Stand-in for Fabric Loader's MixinPlatformAgent: tells Mixin that this is the CLIENT side.
package net.fabricmc.loader.impl.launch;

import java.util.Collection;

import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;

/** Without a service agent naming the side, Mixin's side is UNKNOWN and no "client" mixin applies. */
public class StandinPlatformAgent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
    @Override
    public void init() {
    }

    @Override
    public String getSideName() {
        return "CLIENT";
    }

    @Override
    public Collection<IContainerHandle> getMixinContainers() {
        return null;
    }
}
