package net.minecraft;

/** Stand-in for Minecraft's Items (class_1802): the items the mod names. */
public class class_1802 {
    /** AIR: the item of an empty stack. */
    public static final class_1792 field_8162 = new class_1792("air", "Air", 64, 0);
    public static final class_1792 field_8288 = new class_1792("totem_of_undying", "Totem of Undying", 1, 0);
    public static final class_1792 field_8575 = new class_1792("player_head", "Player Head", 64, 0);
    public static final class_1792 field_8634 = new class_1792("ender_pearl", "Ender Pearl", 16, 0);
    public static final class_1792 field_8233 = new class_1792("chorus_fruit", "Chorus Fruit", 64, 0);
    public static final class_1792 field_8367 = new class_1792("enchanted_golden_apple", "Enchanted Golden Apple", 64, 0);
    public static final class_1792 field_8463 = new class_1792("golden_apple", "Golden Apple", 64, 0);
    public static final class_1792 field_8301 = new class_1792("end_crystal", "End Crystal", 64, 0);
    public static final class_1792 field_23141 = new class_1792("respawn_anchor", "Respawn Anchor", 64, 0);
    public static final class_1792 field_8574 = new class_1792("potion", "Potion", 1, 0);
    public static final class_1792 field_8436 = new class_1792("splash_potion", "Splash Potion", 1, 0);
    public static final class_1792 field_8150 = new class_1792("lingering_potion", "Lingering Potion", 1, 0);
    public static final class_1792 field_8543 = new class_1792("snowball", "Snowball", 16, 0);
    public static final class_1792 field_8803 = new class_1792("egg", "Egg", 16, 0);
    public static final class_1792 field_8102 = new class_1792("bow", "Bow", 1, 384);
    public static final class_1792 field_8255 = new class_1792("shield", "Shield", 1, 336);
    public static final class_1792 field_8802 = new class_1792("diamond_sword", "Diamond Sword", 1, 1561);
    public static final class_1792 field_22022 = new class_1792("netherite_sword", "Netherite Sword", 1, 2031);
    public static final class_1792 field_49814 = new class_1792("mace", "Mace", 1, 500);
    public static final class_1792 field_8547 = new class_1792("trident", "Trident", 1, 250);
}
