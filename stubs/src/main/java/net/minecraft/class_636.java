package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;

/** Stand-in for Minecraft's ClientPlayerInteractionManager (class_636): attacks and slot clicks. */
public class class_636 {
    /** Entities attacked, in order. */
    public final List<class_1297> attacked = new ArrayList<>();

    /**
     * attackEntity: fires AttackEntityCallback (anything but PASS cancels), then damages the target
     * by the player's attack damage scaled by the attack cooldown, resets the cooldown and spawns a
     * crit particle at the target.
     */
    public void method_2918(class_1657 player, class_1297 target) {
        class_1269 result = AttackEntityCallback.EVENT.invoker().interact(player, player.method_73183(),
                class_1268.field_5808, target, new class_3966(target));
        if (result != class_1269.field_5811) return;
        attacked.add(target);
        float progress = player.method_7261(0.5F);
        target.damage(player.attackDamage * (0.2F + progress * progress * 0.8F));
        player.resetLastAttackedTicks();
        // A crit particle follows every attack here, unlike Minecraft, which spawns one only on a
        // critical hit.
        if (player.method_73183() != null) {
            player.method_73183().addParticle(class_2394.CRIT, target.method_23317(),
                    target.method_23318() + target.method_17682() * 0.5, target.method_23321(), 0.0, 0.1, 0.0);
        }
    }

    /** clickSlot: clicks a slot of the player's open handler (or its inventory's) with that sync id. */
    public void method_2906(int syncId, int slotId, int button, class_1713 actionType, class_1657 player) {
        class_1703 handler = player.currentScreenHandler;
        if (handler == null || handler.field_7763 != syncId) handler = player.field_7498;
        if (handler.field_7763 != syncId) return;
        handler.onSlotClick(slotId, button, actionType, player);
    }
}
