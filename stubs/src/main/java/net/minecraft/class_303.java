package net.minecraft;

/** Stand-in for Minecraft's ChatHudLine (class_303): one received chat line. */
public record class_303(int creationTick, class_2561 content, class_7469 signature, class_7591 indicator) {
}
