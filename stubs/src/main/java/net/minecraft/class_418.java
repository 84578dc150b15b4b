package net.minecraft;

/** Stand-in for Minecraft's DeathScreen (class_418): shown while the player is dead; respawns on request. */
public class class_418 extends class_437 {
    public final class_2561 message;
    public final boolean hardcore;

    public class_418(class_2561 message, boolean hardcore) {
        super(class_2561.method_43471("deathScreen.title"));
        this.message = message;
        this.hardcore = hardcore;
    }

    /** The respawn button: asks for a respawn and closes the screen. */
    public void respawn() {
        if (field_22787 != null && field_22787.field_1724 != null) field_22787.field_1724.method_7331();
        if (field_22787 != null) field_22787.method_1507(null);
    }

    /** A left click on the screen presses the respawn button. */
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Any left click respawns here; Minecraft's death screen respawns only from its respawn
        // button.
        if (click.method_74245() != 0) return false;
        respawn();
        return true;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        return false;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
