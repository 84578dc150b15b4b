package net.minecraft;

/** Stand-in for Minecraft's SoundEvents (class_3417): the sounds the mod plays. */
public class class_3417 {
    /** The short click the mod plays on a hit. */
    public static final class_6880<class_3414> field_14622 = class_3414.entry("entity.experience_orb.pickup");
    /** The sound the mod plays for low durability. */
    public static final class_6880<class_3414> field_14624 = class_3414.entry("block.note_block.bass");
}
