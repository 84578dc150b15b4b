package net.minecraft;

/** Stand-in for Minecraft's ItemStack (class_1799): an item, a count and a damage value. */
public class class_1799 {
    public static final class_1799 EMPTY = new class_1799(null, 0);

    private final class_1792 item;
    private int count;
    private int damage;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    /** getItem; air for an empty stack. */
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    /** isOf */
    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    /** isEmpty */
    public boolean method_7960() {
        return item == null || item == class_1802.field_8162 || count <= 0;
    }

    /** getCount */
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /** getDamage */
    public int method_7919() {
        return damage;
    }

    /** getMaxDamage */
    public int method_7936() {
        return method_7909().maxDamage;
    }

    /** isDamageable */
    public boolean method_7963() {
        return !method_7960() && method_7936() > 0;
    }

    /** getName */
    public class_2561 method_7964() {
        return class_2561.method_43470(method_7909().name);
    }

    public int getMaxCount() {
        return method_7909().maxCount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDamage(int damage) {
        // Stored as given; Minecraft clamps damage to 0..max damage.
        this.damage = damage;
    }

    public void decrement(int amount) {
        this.count -= amount;
    }

    public void increment(int amount) {
        this.count += amount;
    }

    public class_1799 copy() {
        if (method_7960()) return EMPTY;
        class_1799 c = new class_1799(item, count);
        c.damage = damage;
        return c;
    }

    /** Takes up to amount items off this stack into a new stack. */
    public class_1799 split(int amount) {
        int n = Math.min(amount, method_7947());
        class_1799 part = copy();
        if (n <= 0) return EMPTY;
        part.setCount(n);
        decrement(n);
        return part;
    }

    /** Same item and damage, so the two can merge. */
    public boolean canCombine(class_1799 other) {
        return !method_7960() && !other.method_7960() && item == other.item && damage == other.damage;
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
