package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's MutableText (class_5250): only the members the mod calls. */
public class class_5250 implements class_2561 {
    /** The literal text or translation key. */
    public String content;
    public boolean translatable;
    public final List<class_124> formatting = new ArrayList<>();
    public final List<class_2561> siblings = new ArrayList<>();

    public class_5250(String content, boolean translatable) {
        this.content = content;
        this.translatable = translatable;
    }

    public class_5250() {
        this("", false);
    }

    /** Adds a formatting. */
    public class_5250 method_27692(class_124 formatting) {
        this.formatting.add(formatting);
        return this;
    }

    /** Appends a sibling. */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(content, translatable);
        copy.formatting.addAll(formatting);
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        // For a translatable text this gives the key itself, unlike Minecraft, whose getString
        // gives the translation from the loaded language.
        StringBuilder sb = new StringBuilder(content);
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
