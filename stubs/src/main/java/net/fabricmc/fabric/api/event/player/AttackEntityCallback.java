// Stand-in for the Fabric API's AttackEntityCallback: called when the local player attacks an entity.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3966;

@FunctionalInterface
public interface AttackEntityCallback {
    /**
     * Fired before the attack is sent:
     * {@code class_1269 r = EVENT.invoker().interact(player, world, hand, entity, hitResult)}; the
     * first result other than PASS ({@code class_1269.field_5811}) is returned and the later
     * listeners are skipped; anything but PASS cancels the attack.
     */
    Event<AttackEntityCallback> EVENT = new Event<>(listeners -> (player, world, hand, entity, hitResult) -> {
        for (AttackEntityCallback l : listeners) {
            class_1269 result = l.interact(player, world, hand, entity, hitResult);
            if (result != class_1269.field_5811) return result;
        }
        return class_1269.field_5811;
    });

    class_1269 interact(class_1657 player, class_1937 world, class_1268 hand, class_1297 entity, class_3966 hitResult);
}
