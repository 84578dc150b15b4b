package net.minecraft;

/** Stand-in for Minecraft's MessageIndicator (class_7591): the colour bar and note shown beside a chat line. */
public record class_7591(int indicatorColor, class_2561 text) {
}
