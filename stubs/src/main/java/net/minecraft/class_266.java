package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft's ScoreboardObjective (class_266): a titled list of scores. */
public class class_266 {
    public String name;
    public String displayName;
    /** The objective's own number format, or null for the caller's default. */
    public class_9022 numberFormat;
    public final Map<String, Integer> scores = new LinkedHashMap<>();

    public class_266(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    /** getNumberFormatOr */
    public class_9022 method_55380(class_9022 defaultFormat) {
        return numberFormat != null ? numberFormat : defaultFormat;
    }
}
