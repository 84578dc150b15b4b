// Stand-in for the Fabric API's net.fabricmc.fabric.api.event.Event: a list of listeners and an invoker.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Listeners are called in the order they were registered. The invoker reads the live list, so a
 * listener registered while the event runs is called from the next firing on.
 */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    /** @param invokerFactory builds the invoker from the (live) list of listeners */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    public void register(T listener) {
        listeners.add(Objects.requireNonNull(listener, "listener"));
    }

    /** The callback that calls every registered listener. */
    public T invoker() {
        return invoker;
    }
}
