package net.minecraft;

/** Stand-in for Minecraft's StatusEffects (class_1294): the effects the mod names. */
public class class_1294 {
    /** The effect a totem grants, which the mod checks after a totem is used. */
    public static final class_6880<class_1291> field_5924 = class_1291.entry("regeneration", "Regeneration", 0xCD5CAB);
}
