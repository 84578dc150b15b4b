package net.minecraft;

/** Stand-in for Minecraft's Item (class_1792): an id, a display name, a stack size and a durability. */
public class class_1792 {
    public final class_2960 id;
    public String name;
    public int maxCount;
    /** 0 for items without durability. */
    public int maxDamage;

    public class_1792(String path, String name, int maxCount, int maxDamage) {
        this.id = class_2960.method_60655("minecraft", path);
        this.name = name;
        this.maxCount = maxCount;
        this.maxDamage = maxDamage;
    }

    /** getDefaultStack: one of this item. */
    public class_1799 method_7854() {
        return new class_1799(this);
    }

    /** getTranslationKey */
    public String method_7876() {
        return "item." + id.method_12836() + "." + id.method_12832();
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
