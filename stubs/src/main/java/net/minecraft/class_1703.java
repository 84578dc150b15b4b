package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's ScreenHandler (class_1703): slots, a sync id and the cursor stack. */
public class class_1703 {
    /** slots */
    public final List<class_1735> field_7761 = new ArrayList<>();
    /** syncId */
    public int field_7763;
    private class_1799 cursorStack = class_1799.EMPTY;

    public class_1703() {
    }

    public class_1703(int syncId) {
        this.field_7763 = syncId;
    }

    public class_1735 addSlot(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    /** getCursorStack */
    public class_1799 method_34255() {
        return cursorStack;
    }

    public void setCursorStack(class_1799 stack) {
        cursorStack = stack == null ? class_1799.EMPTY : stack;
    }

    /** Clicks a slot: PICKUP swaps or merges with the cursor, QUICK_MOVE moves the stack across. */
    public void onSlotClick(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        // Minecraft drops the cursor stack when the index is -999, a click outside the window;
        // here any out-of-range index does nothing.
        if (slotIndex < 0 || slotIndex >= field_7761.size()) return;
        class_1735 slot = field_7761.get(slotIndex);
        // Any other action type falls through to the pickup logic; Minecraft handles swap, throw,
        // clone, drag and pickup-all each in its own way.
        if (actionType == class_1713.field_7794) {
            quickMove(slot);
            return;
        }
        class_1799 inSlot = slot.method_7677();
        class_1799 cursor = cursorStack;
        if (cursor.method_7960()) {
            if (inSlot.method_7960()) return;
            int take = button == 1 ? (inSlot.method_7947() + 1) / 2 : inSlot.method_7947();
            setCursorStack(inSlot.split(take));
            if (inSlot.method_7960()) slot.setStack(class_1799.EMPTY);
        } else if (inSlot.method_7960()) {
            int put = button == 1 ? 1 : cursor.method_7947();
            slot.setStack(cursor.split(put));
            if (cursor.method_7960()) setCursorStack(class_1799.EMPTY);
        } else if (inSlot.canCombine(cursor)) {
            int move = Math.min(button == 1 ? 1 : cursor.method_7947(), inSlot.getMaxCount() - inSlot.method_7947());
            if (move > 0) {
                inSlot.increment(move);
                cursor.decrement(move);
                if (cursor.method_7960()) setCursorStack(class_1799.EMPTY);
            }
        } else {
            slot.setStack(cursor);
            setCursorStack(inSlot);
        }
    }

    /** Moves a slot's stack into the slots that quickMoveTargets names, merging first. */
    public void quickMove(class_1735 from) {
        class_1799 stack = from.method_7677();
        if (stack.method_7960()) return;
        List<class_1735> targets = quickMoveTargets(from);
        for (class_1735 t : targets) {
            class_1799 there = t.method_7677();
            if (there.canCombine(stack)) {
                int move = Math.min(stack.method_7947(), there.getMaxCount() - there.method_7947());
                there.increment(move);
                stack.decrement(move);
                if (stack.method_7960()) break;
            }
        }
        for (class_1735 t : targets) {
            if (stack.method_7960()) break;
            if (!t.method_7681()) {
                t.setStack(stack.copy());
                stack.setCount(0);
            }
        }
        if (stack.method_7960()) from.setStack(class_1799.EMPTY);
    }

    /** The slots a quick move may fill: those of another inventory. */
    protected List<class_1735> quickMoveTargets(class_1735 from) {
        List<class_1735> out = new ArrayList<>();
        for (class_1735 s : field_7761) {
            if (s.inventory != from.inventory) out.add(s);
        }
        return out;
    }
}
