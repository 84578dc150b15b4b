package net.minecraft;

/** Stand-in for Minecraft's ActionResult (class_1269): the outcome of an interaction. */
public interface class_1269 {
    /** PASS */
    class_1269 field_5811 = new Named("PASS");
    /** SUCCESS */
    class_1269 SUCCESS = new Named("SUCCESS");
    /** FAIL */
    class_1269 FAIL = new Named("FAIL");

    /** A plain named result. */
    record Named(String name) implements class_1269 {
    }
}
