package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's ItemCooldownManager (class_1796): cooldowns by item id, on a tick clock. */
public class class_1796 {
    /** entries: cooldown group id to its start and end tick. */
    protected final Map<class_2960, Entry> field_8024 = new HashMap<>();
    /** The clock; the player keeps it at its own age. */
    public int tick;

    /** isCoolingDown */
    public boolean method_7904(class_1799 stack) {
        Entry e = field_8024.get(stack.method_7909().id);
        return e != null && e.endTick > tick;
    }

    /** Starts a cooldown of the given ticks for the stack's item. */
    public void set(class_1799 stack, int duration) {
        set(stack.method_7909().id, duration);
    }

    public void set(class_2960 group, int duration) {
        field_8024.put(group, new Entry(tick, tick + duration));
    }

    public Map<class_2960, Entry> entries() {
        return field_8024;
    }

    /** Moves the clock to now and drops the cooldowns that have ended. */
    public void update(int now) {
        tick = now;
        field_8024.values().removeIf(e -> e.endTick <= tick);
    }

    /** One cooldown: the ticks it started and ends at. */
    public static class Entry {
        public int startTick;
        public int endTick;

        public Entry(int startTick, int endTick) {
            this.startTick = startTick;
            this.endTick = endTick;
        }
    }
}
