package net.minecraft;

/** Stand-in for Minecraft's Text (class_2561): only the members the mod calls. */
public interface class_2561 {
    /** The plain text of this component and its siblings. */
    String getString();

    /** A mutable copy of this text. */
    default class_5250 method_27661() {
        return class_2561.method_43470(getString());
    }

    /** Literal text. */
    static class_5250 method_43470(String text) {
        return new class_5250(text, false);
    }

    /** Translatable text; its string is the key (the stand-in has no translations). */
    static class_5250 method_43471(String key) {
        return new class_5250(key, true);
    }

    /** Empty text. */
    static class_5250 method_43473() {
        return new class_5250("", false);
    }
}
