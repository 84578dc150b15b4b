package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's PlayerEntity (class_1657): profile, inventory, cooldowns, attack cooldown and received messages. */
public class class_1657 extends class_1309 {
    public GameProfile profile;
    protected final class_1661 inventory = new class_1661();
    protected final class_1796 itemCooldownManager = new class_1796();
    /** playerScreenHandler */
    public final class_1723 field_7498;
    public class_1703 currentScreenHandler;
    public boolean spectator;
    public float attackDamage = 1.0F;
    /** Attacks per second; the cooldown lasts 20 / attackSpeed ticks. */
    public float attackSpeed = 4.0F;
    public int lastAttackedTicks = 100;
    /** Messages shown to this player, in order. */
    public final List<class_2561> receivedMessages = new ArrayList<>();

    public class_1657(class_1937 world, GameProfile profile) {
        super(world);
        this.profile = profile;
        this.name = profile.name();
        this.uuid = profile.id();
        this.field_7498 = new class_1723(inventory);
        this.currentScreenHandler = field_7498;
    }

    public class_1657() {
        this(null, GameProfile.offline("Player"));
    }

    /** getGameProfile */
    public GameProfile method_7334() {
        return profile;
    }

    /** getInventory */
    public class_1661 method_31548() {
        return inventory;
    }

    /** getItemCooldownManager */
    public class_1796 method_7357() {
        return itemCooldownManager;
    }

    /** isSpectator */
    public boolean method_7325() {
        return spectator;
    }

    /** getAttackCooldownProgress: 0 right after an attack, 1 when fully charged. */
    public float method_7261(float baseTime) {
        float cooldownTicks = 20.0F / attackSpeed;
        return Math.max(0.0F, Math.min(1.0F, (lastAttackedTicks + baseTime) / cooldownTicks));
    }

    public void resetLastAttackedTicks() {
        lastAttackedTicks = 0;
    }

    /** sendMessage: recorded in receivedMessages. */
    public void method_7353(class_2561 message, boolean overlay) {
        // The overlay flag is ignored here; Minecraft shows overlay messages above the hotbar
        // rather than in chat.
        receivedMessages.add(message);
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.name());
    }

    @Override
    public class_1799 method_6047() {
        return inventory.getMainHandStack();
    }

    @Override
    public class_1799 method_6079() {
        return inventory.method_5438(class_1661.OFF_HAND_SLOT);
    }

    @Override
    public void setStackInHand(class_1268 hand, class_1799 stack) {
        inventory.setStack(hand == class_1268.field_5808 ? inventory.selectedSlot : class_1661.OFF_HAND_SLOT, stack);
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return inventory.method_5438(inventory.armorSlot(slot));
    }

    @Override
    public void equipStack(class_1304 slot, class_1799 stack) {
        inventory.setStack(inventory.armorSlot(slot), stack);
    }

    @Override
    public void tick() {
        super.tick();
        lastAttackedTicks++;
        itemCooldownManager.update(field_6012);
    }
}
