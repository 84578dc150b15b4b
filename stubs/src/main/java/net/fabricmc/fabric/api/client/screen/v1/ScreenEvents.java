// Stand-in for the Fabric API's ScreenEvents: only AFTER_INIT, which the mod uses.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_437;

public final class ScreenEvents {
    private ScreenEvents() {
    }

    /**
     * After a screen is initialised (opened or resized). The client stand-in calls
     * {@code ScreenMouseEvents.resetScreenEvents(screen)} before the screen's init, then
     * {@code AFTER_INIT.invoker().afterInit(client, screen, scaledWidth, scaledHeight)} after it.
     */
    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, w, h) -> {
        for (AfterInit l : listeners) l.afterInit(client, screen, w, h);
    });

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }
}
