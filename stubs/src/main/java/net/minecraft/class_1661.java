package net.minecraft;

/** Stand-in for Minecraft's PlayerInventory (class_1661): slots 0-8 hotbar, 9-35 main, 36-39 armour (feet to head), 40 off hand. */
public class class_1661 extends class_1263.Simple {
    public static final int MAIN_SIZE = 36;
    public static final int OFF_HAND_SLOT = 40;

    public int selectedSlot;

    public class_1661() {
        super(41);
    }

    /** getSelectedSlot */
    public int method_67532() {
        return selectedSlot;
    }

    public void setSelectedSlot(int slot) {
        if (slot >= 0 && slot < 9) selectedSlot = slot;
    }

    public class_1799 getMainHandStack() {
        return method_5438(selectedSlot);
    }

    public int armorSlot(class_1304 slot) {
        return MAIN_SIZE + slot.ordinal();
    }

    /** Puts the stack into the first empty main slot (hotbar first); false when full. */
    public boolean insertStack(class_1799 stack) {
        // Fills empty slots only. Minecraft first merges into matching stacks with room.
        for (int i = 0; i < MAIN_SIZE; i++) {
            if (method_5438(i).method_7960()) {
                setStack(i, stack);
                return true;
            }
        }
        return false;
    }
}
