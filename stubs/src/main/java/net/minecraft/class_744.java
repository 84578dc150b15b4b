package net.minecraft;

/** Stand-in for Minecraft's Input (class_744): the movement the player's keys ask for this tick. */
public class class_744 {
    /** Forward (+) or back (-). */
    public float movementForward;
    /** Left (+) or right (-). */
    public float movementSideways;
    public boolean jumping;
    public boolean sneaking;

    /** hasForwardMovement */
    public boolean method_20622() {
        return movementForward > 1.0E-5F;
    }
}
