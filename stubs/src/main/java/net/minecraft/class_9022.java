package net.minecraft;

/** Stand-in for Minecraft's NumberFormat (class_9022): how a scoreboard number is shown. */
public interface class_9022 {
    /** Plain digits. */
    class_9022 PLAIN = String::valueOf;

    String format(int number);
}
