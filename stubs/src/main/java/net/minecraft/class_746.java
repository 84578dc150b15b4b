package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Stand-in for Minecraft's ClientPlayerEntity (class_746): the local player with its input, drops and respawn. */
public class class_746 extends class_742 {
    /** input: the movement keys' state. */
    public class_744 field_3913 = new class_744();
    /** Stacks dropped with the drop key, in order. */
    public final List<class_1799> droppedStacks = new ArrayList<>();
    public int respawnRequests;
    /** Where sendMessage also goes, e.g. the chat HUD; may be null. */
    public Consumer<class_2561> chatSink;

    public class_746(class_638 world, GameProfile profile) {
        super(world, profile);
    }

    public class_746() {
        this(null, GameProfile.offline("Player"));
    }

    /** dropSelectedItem: drops one item, or the whole stack, from the selected slot. */
    public boolean method_7290(boolean entireStack) {
        class_1799 selected = inventory.getMainHandStack();
        if (selected.method_7960()) return false;
        class_1799 dropped = selected.split(entireStack ? selected.method_7947() : 1);
        if (selected.method_7960()) inventory.setStack(inventory.selectedSlot, class_1799.EMPTY);
        droppedStacks.add(dropped);
        return true;
    }

    /** requestRespawn: back to full health. */
    public void method_7331() {
        respawnRequests++;
        // Minecraft only asks the server to respawn; this stub restores health and hurt state on
        // the spot.
        health = maxHealth;
        field_6235 = 0;
        field_6017 = 0;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        super.method_7353(message, overlay);
        if (chatSink != null) chatSink.accept(message);
    }
}
