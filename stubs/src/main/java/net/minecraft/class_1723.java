package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's PlayerScreenHandler (class_1723): 0 result, 1-4 grid, 5-8 armour, 9-35 main, 36-44 hotbar, 45 off hand. */
public class class_1723 extends class_1703 {
    public final class_1661 inventory;
    public final class_1263.Simple crafting = new class_1263.Simple(5);

    public class_1723(class_1661 inventory) {
        super(0);
        this.inventory = inventory;
        addSlot(new class_1735(crafting, 0, 154, 28));
        for (int i = 0; i < 4; i++) addSlot(new class_1735(crafting, 1 + i, 98 + (i % 2) * 18, 18 + (i / 2) * 18));
        for (int i = 0; i < 4; i++) addSlot(new class_1735(inventory, 39 - i, 8, 8 + i * 18));
        for (int i = 0; i < 27; i++) addSlot(new class_1735(inventory, 9 + i, 8 + (i % 9) * 18, 84 + (i / 9) * 18));
        for (int i = 0; i < 9; i++) addSlot(new class_1735(inventory, i, 8 + i * 18, 142));
        addSlot(new class_1735(inventory, class_1661.OFF_HAND_SLOT, 77, 62));
    }

    /** Main rows go to the hotbar; the hotbar, armour, off hand and grid go to the main rows. */
    @Override
    protected List<class_1735> quickMoveTargets(class_1735 from) {
        int id = from.field_7874;
        List<class_1735> out = new ArrayList<>();
        // Grid, armour and off hand reach only the main rows here; in Minecraft they also reach
        // the hotbar.
        int lo = id >= 9 && id < 36 ? 36 : 9;
        int hi = id >= 9 && id < 36 ? 45 : 36;
        for (int i = lo; i < hi; i++) out.add(field_7761.get(i));
        return out;
    }
}
