package net.minecraft;

import java.util.Arrays;

/** Stand-in for Minecraft's Inventory (class_1263): numbered item stacks. */
public interface class_1263 {
    /** getStack */
    class_1799 method_5438(int slot);

    /** size */
    int method_5439();

    void setStack(int slot, class_1799 stack);

    /** A plain fixed-size inventory. */
    class Simple implements class_1263 {
        public final class_1799[] stacks;

        public Simple(int size) {
            stacks = new class_1799[size];
            Arrays.fill(stacks, class_1799.EMPTY);
        }

        @Override
        public class_1799 method_5438(int slot) {
            return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.EMPTY;
        }

        @Override
        public int method_5439() {
            return stacks.length;
        }

        @Override
        public void setStack(int slot, class_1799 stack) {
            if (slot >= 0 && slot < stacks.length) stacks[slot] = stack == null ? class_1799.EMPTY : stack;
        }
    }
}
