// Stand-in for the Fabric API's WorldRenderEvents: only the events the mod registers with.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_12074;

public final class WorldRenderEvents {
    private WorldRenderEvents() {
    }

    /**
     * Before the outline of the targeted block is drawn, when the crosshair is on a block:
     * {@code boolean drawVanilla = BEFORE_BLOCK_OUTLINE.invoker().beforeBlockOutline(context, outlineRenderState)}.
     * A listener returning false cancels the vanilla outline and the listeners after it.
     */
    public static final Event<BeforeBlockOutline> BEFORE_BLOCK_OUTLINE = new Event<>(listeners -> (context, state) -> {
        for (BeforeBlockOutline l : listeners) {
            if (!l.beforeBlockOutline(context, state)) return false;
        }
        return true;
    });

    /** After the main world pass: {@code END_MAIN.invoker().endMain(context)}. */
    public static final Event<EndMain> END_MAIN = new Event<>(listeners -> context -> {
        for (EndMain l : listeners) l.endMain(context);
    });

    @FunctionalInterface
    public interface BeforeBlockOutline {
        /** @return true to let the vanilla outline be drawn, false to cancel it */
        boolean beforeBlockOutline(WorldRenderContext context, class_12074 outlineRenderState);
    }

    @FunctionalInterface
    public interface EndMain {
        void endMain(WorldRenderContext context);
    }
}
