// Stand-in for the Fabric API's HudRenderCallback: called after the in-game HUD is drawn.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@FunctionalInterface
public interface HudRenderCallback {
    /** {@code EVENT.invoker().onHudRender(drawContext, tickCounter)} once per frame, after the HUD. */
    Event<HudRenderCallback> EVENT = new Event<>(listeners -> (drawContext, tickCounter) -> {
        for (HudRenderCallback l : listeners) l.onHudRender(drawContext, tickCounter);
    });

    void onHudRender(class_332 drawContext, class_9779 tickCounter);
}
