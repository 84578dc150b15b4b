package net.minecraft;

/** Stand-in for Minecraft's SlotActionType (class_1713): how a slot is clicked. */
public enum class_1713 {
    /** PICKUP */
    field_7790,
    /** QUICK_MOVE */
    field_7794
}
