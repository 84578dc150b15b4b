package net.minecraft;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft's LivingEntity (class_1309): health, effects, equipment, hands and jumping. */
public class class_1309 extends class_1297 {
    public float health = 20.0F;
    public float maxHealth = 20.0F;
    public int armor;
    /** hurtTime: ticks left of the hurt flash. */
    public int field_6235;
    /** bodyYaw */
    public float field_6283;
    /** prevBodyYaw */
    public float field_6220;
    /** headYaw */
    public float field_6241;
    /** prevHeadYaw */
    public float field_6259;
    public boolean blocking;
    public boolean climbing;
    public boolean usingItem;
    public int itemUseTime;
    protected final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
    protected final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    protected class_1799 mainHandStack = class_1799.EMPTY;
    protected class_1799 offHandStack = class_1799.EMPTY;

    public class_1309() {
    }

    public class_1309(class_1937 world) {
        super(world);
    }

    /** getHealth */
    public float method_6032() {
        return health;
    }

    /** getMaxHealth */
    public float method_6063() {
        return maxHealth;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(maxHealth, health));
    }

    /** isDead */
    public boolean method_29504() {
        return health <= 0.0F;
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && health > 0.0F;
    }

    /** getArmor */
    public int method_6096() {
        return armor;
    }

    /** isBlocking */
    public boolean method_6039() {
        return blocking;
    }

    /** isClimbing */
    public boolean method_6101() {
        return climbing;
    }

    /** isUsingItem */
    public boolean method_6115() {
        return usingItem;
    }

    /** getItemUseTime */
    public int method_6048() {
        return usingItem ? itemUseTime : 0;
    }

    public void setUsingItem(boolean using) {
        usingItem = using;
        itemUseTime = 0;
    }

    /** getStatusEffects */
    public Collection<class_1293> method_6026() {
        return effects.values();
    }

    /** hasStatusEffect */
    public boolean method_6059(class_6880<class_1291> effect) {
        return effects.containsKey(effect);
    }

    public void addStatusEffect(class_1293 effect) {
        // An existing effect is replaced outright here; Minecraft upgrades it instead, keeping the
        // stronger amplifier or longer duration.
        effects.put(effect.method_5579(), effect);
    }

    public void removeStatusEffect(class_6880<class_1291> effect) {
        effects.remove(effect);
    }

    /** getEquippedStack */
    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.EMPTY);
    }

    public void equipStack(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack == null ? class_1799.EMPTY : stack);
    }

    /** getMainHandStack */
    public class_1799 method_6047() {
        return mainHandStack;
    }

    /** getOffHandStack */
    public class_1799 method_6079() {
        return offHandStack;
    }

    public void setStackInHand(class_1268 hand, class_1799 stack) {
        class_1799 s = stack == null ? class_1799.EMPTY : stack;
        if (hand == class_1268.field_5808) mainHandStack = s;
        else offHandStack = s;
    }

    /** jump: an upward push of 0.42 blocks per tick. */
    public void method_6043() {
        // Always 0.42 here; Minecraft scales it by jump strength and jump boost and adds a forward
        // push when sprinting.
        velocity = new class_243(velocity.field_1352, 0.42, velocity.field_1350);
        onGround = false;
    }

    /** canSee: true when no solid block lies between the two entities' eyes. */
    public boolean method_6057(class_1297 other) {
        // Minecraft also returns false for targets beyond 128 blocks; this stub has no range
        // limit.
        if (world == null || other.world != world) return world == null;
        class_243 from = new class_243(x, y + method_5751(), z);
        class_243 to = new class_243(other.method_23317(), other.method_23318() + other.method_5751(), other.method_23321());
        class_3965 hit = world.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, this));
        return hit.method_17783() == class_239.class_240.field_1333;
    }

    /** Takes damage off the health and starts the hurt flash; false when already dead. */
    @Override
    public boolean damage(float amount) {
        // Unlike Minecraft, armour and post-hit invulnerability ticks never lessen or block the
        // damage here.
        if (method_29504() || amount <= 0) return false;
        health = Math.max(0.0F, health - amount);
        field_6235 = 10;
        return true;
    }

    @Override
    public void tick() {
        field_6220 = field_6283;
        field_6259 = field_6241;
        super.tick();
        field_6283 = yaw;
        field_6241 = yaw;
        if (field_6235 > 0) field_6235--;
        if (usingItem) itemUseTime++;
        effects.values().removeIf(e -> !e.tick());
    }
}
