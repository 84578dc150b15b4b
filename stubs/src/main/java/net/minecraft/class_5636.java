package net.minecraft;

/** Stand-in for Minecraft's CameraSubmersionType (class_5636): what the camera is inside. */
public enum class_5636 {
    /** Water. */
    field_27886,
    /** Lava. */
    LAVA,
    /** Nothing (air). */
    NONE
}
