package net.minecraft;

/** Stand-in for Minecraft's BlankNumberFormat (class_9020): shows no number. */
public class class_9020 implements class_9022 {
    /** INSTANCE */
    public static final class_9020 field_47557 = new class_9020();

    @Override
    public String format(int number) {
        return "";
    }
}
