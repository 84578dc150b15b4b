package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's ItemCooldownManager (class_1796): cooldowns by item id, on a tick clock. */
public class class_1796 {
    /** entries: cooldown group id to its start and end tick. */
    protected final Map<class_2960, class_1797> field_8024 = new HashMap<>();
    /** The clock; the player keeps it at its own age. */
    public int tick;

    /** isCoolingDown */
    public boolean method_7904(class_1799 stack) {
        class_1797 e = field_8024.get(stack.method_7909().id);
        return e != null && e.field_8027 > tick;
    }

    /** Starts a cooldown of the given ticks for the stack's item. */
    public void set(class_1799 stack, int duration) {
        set(stack.method_7909().id, duration);
    }

    public void set(class_2960 group, int duration) {
        field_8024.put(group, new class_1797(tick, tick + duration));
    }

    public Map<class_2960, class_1797> entries() {
        return field_8024;
    }

    /** Moves the clock to now and drops the cooldowns that have ended. */
    public void update(int now) {
        // Minecraft's update takes no argument and advances its own clock by one tick.
        tick = now;
        field_8024.values().removeIf(e -> e.field_8027 <= tick);
    }

    /** One cooldown (Entry): the ticks it started (field_8028) and ends (field_8027) at. */
    public static class class_1797 {
        public int field_8028;
        public int field_8027;

        public class_1797(int startTick, int endTick) {
            this.field_8028 = startTick;
            this.field_8027 = endTick;
        }
    }
}
