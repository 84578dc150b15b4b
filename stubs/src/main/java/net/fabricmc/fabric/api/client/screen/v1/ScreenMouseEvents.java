// Stand-in for the Fabric API's ScreenMouseEvents: only the per-screen allowMouseClick event the mod uses.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_11909;
import net.minecraft.class_437;

public final class ScreenMouseEvents {
    private ScreenMouseEvents() {
    }

    private static final Map<class_437, Event<AllowMouseClick>> ALLOW_MOUSE_CLICK =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * The screen's own event, asked before a mouse click reaches the screen:
     * {@code if (allowMouseClick(screen).invoker().allowMouseClick(screen, click)) screen.<mouseClicked>(...)}.
     * A listener returning false stops the click (and the listeners after it).
     */
    public static Event<AllowMouseClick> allowMouseClick(class_437 screen) {
        // A null screen gets its own event here, while Fabric throws on a null screen.
        return ALLOW_MOUSE_CLICK.computeIfAbsent(screen, s -> new Event<>(listeners -> (sc, click) -> {
            for (AllowMouseClick l : listeners) {
                if (!l.allowMouseClick(sc, click)) return false;
            }
            return true;
        }));
    }

    /**
     * For the client stand-in: drops the screen's listeners, as Fabric does before each init of a
     * screen (the mod registers them again from {@link ScreenEvents#AFTER_INIT}).
     */
    public static void resetScreenEvents(class_437 screen) {
        ALLOW_MOUSE_CLICK.remove(screen);
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        /** @return false to keep the click from the screen */
        boolean allowMouseClick(class_437 screen, class_11909 click);
    }
}
