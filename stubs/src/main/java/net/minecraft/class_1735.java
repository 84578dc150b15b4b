package net.minecraft;

/** Stand-in for Minecraft's Slot (class_1735): one inventory index shown at a screen position. */
public class class_1735 {
    public final class_1263 inventory;
    public final int index;
    /** id: the slot's index in its screen handler. */
    public int field_7874;
    /** x */
    public int field_7873;
    /** y */
    public int field_7872;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.inventory = inventory;
        this.index = index;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    /** getStack */
    public class_1799 method_7677() {
        return inventory.method_5438(index);
    }

    /** hasStack */
    public boolean method_7681() {
        return !method_7677().method_7960();
    }

    public void setStack(class_1799 stack) {
        // Unlike Minecraft's Slot, no markDirty call follows here.
        inventory.setStack(index, stack);
    }
}
