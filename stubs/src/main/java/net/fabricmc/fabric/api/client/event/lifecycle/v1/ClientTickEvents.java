// Stand-in for the Fabric API's ClientTickEvents: only END_CLIENT_TICK, which the mod uses.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientTickEvents {
    private ClientTickEvents() {
    }

    /** Fired at the end of every client tick: {@code END_CLIENT_TICK.invoker().onEndTick(client)}. */
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(listeners -> client -> {
        for (EndTick l : listeners) l.onEndTick(client);
    });

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(class_310 client);
    }
}
