// Stand-in for Fabric Loader's MixinServiceKnotBootstrap: names the stand-in Mixin service.
package net.fabricmc.loader.impl.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class StandinMixinServiceBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "TallaVo stand-in loader";
    }

    @Override
    public String getServiceClassName() {
        return StandinMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
