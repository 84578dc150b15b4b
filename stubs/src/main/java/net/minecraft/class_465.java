package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** Stand-in for Minecraft's HandledScreen (class_465): only the members the mod calls. */
public abstract class class_465<T extends class_1703> extends class_437 {
    public final T handler;
    public int backgroundWidth = 176;
    public int backgroundHeight = 166;
    /** Left edge of the container. */
    public int field_2776;
    /** Top edge of the container. */
    public int field_2800;
    /** The slot under the cursor. */
    @Nullable
    public class_1735 field_2787;

    protected class_465(T handler, class_2561 title) {
        super(title);
        this.handler = handler;
    }

    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - backgroundWidth) / 2;
        field_2800 = (field_22790 - backgroundHeight) / 2;
    }

    /** The screen handler. */
    public T method_17577() {
        return handler;
    }

    /** The slot at a scaled position, or null. */
    @Nullable
    public class_1735 slotAt(double mouseX, double mouseY) {
        for (class_1735 slot : handler.field_7761) {
            int sx = field_2776 + slot.field_7873;
            int sy = field_2800 + slot.field_7872;
            if (mouseX >= sx - 1 && mouseX < sx + 17 && mouseY >= sy - 1 && mouseY < sy + 17) return slot;
        }
        return null;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        field_2787 = slotAt(mouseX, mouseY);
    }

    /**
     * Any button on a slot becomes one plain or shift click here, and a click off the slots
     * returns false; Minecraft's handled screen also throws a carried stack when clicking outside
     * the container.
     */
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        class_1735 slot = slotAt(click.comp_4798(), click.comp_4799());
        field_2787 = slot;
        if (slot == null) return false;
        boolean shift = (click.buttonInfo().modifiers() & org.lwjgl.glfw.GLFW.GLFW_MOD_SHIFT) != 0
                || (field_22787 != null && field_22787.method_74187());
        method_2383(slot, slot.field_7874, click.method_74245(), shift ? class_1713.field_7794 : class_1713.field_7790);
        return true;
    }

    /**
     * Dragging only updates the hovered slot and returns false; Minecraft's handled screen spreads
     * the carried stack over the slots dragged across.
     */
    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        field_2787 = slotAt(click.comp_4798(), click.comp_4799());
        return false;
    }

    /** Clicks a slot through the interaction manager. */
    protected void method_2383(@Nullable class_1735 slot, int slotId, int button, class_1713 actionType) {
        if (slot != null) slotId = slot.field_7874;
        if (field_22787 != null && field_22787.field_1761 != null && field_22787.field_1724 != null) {
            field_22787.field_1761.method_2906(handler.field_7763, slotId, button, actionType, field_22787.field_1724);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
