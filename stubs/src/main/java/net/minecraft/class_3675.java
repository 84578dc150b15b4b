/*
 * Resolves translation keys such as "key.keyboard.y" or "key.mouse.4" to key objects that are
 * cached per type and code, builds keyboard names from a fixed table of GLFW codes, and asks GLFW
 * whether a key is held down.
 */
package net.minecraft;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's InputUtil (class_3675): only the members the mod calls. */
public class class_3675 {
    /** Every key made so far, by translation key. */
    static final Map<String, class_306> KEYS = new HashMap<>();
    /** GLFW keyboard codes and their names as used in translation keys ("key.keyboard." + name). */
    static final Map<Integer, String> KEY_NAMES = new HashMap<>();

    static {
        for (char c = 'a'; c <= 'z'; c++) KEY_NAMES.put(GLFW.GLFW_KEY_A + (c - 'a'), String.valueOf(c));
        for (int i = 0; i <= 9; i++) {
            KEY_NAMES.put(GLFW.GLFW_KEY_0 + i, String.valueOf(i));
            KEY_NAMES.put(GLFW.GLFW_KEY_KP_0 + i, "keypad." + i);
        }
        for (int i = 1; i <= 25; i++) KEY_NAMES.put(GLFW.GLFW_KEY_F1 + i - 1, "f" + i);
        Object[][] named = {
            {GLFW.GLFW_KEY_SPACE, "space"}, {GLFW.GLFW_KEY_APOSTROPHE, "apostrophe"}, {GLFW.GLFW_KEY_COMMA, "comma"},
            {GLFW.GLFW_KEY_MINUS, "minus"}, {GLFW.GLFW_KEY_PERIOD, "period"}, {GLFW.GLFW_KEY_SLASH, "slash"},
            {GLFW.GLFW_KEY_SEMICOLON, "semicolon"}, {GLFW.GLFW_KEY_EQUAL, "equal"},
            {GLFW.GLFW_KEY_LEFT_BRACKET, "left.bracket"}, {GLFW.GLFW_KEY_BACKSLASH, "backslash"},
            {GLFW.GLFW_KEY_RIGHT_BRACKET, "right.bracket"}, {GLFW.GLFW_KEY_GRAVE_ACCENT, "grave.accent"},
            {GLFW.GLFW_KEY_ESCAPE, "escape"}, {GLFW.GLFW_KEY_ENTER, "enter"}, {GLFW.GLFW_KEY_TAB, "tab"},
            {GLFW.GLFW_KEY_BACKSPACE, "backspace"}, {GLFW.GLFW_KEY_INSERT, "insert"}, {GLFW.GLFW_KEY_DELETE, "delete"},
            {GLFW.GLFW_KEY_RIGHT, "right"}, {GLFW.GLFW_KEY_LEFT, "left"}, {GLFW.GLFW_KEY_DOWN, "down"},
            {GLFW.GLFW_KEY_UP, "up"}, {GLFW.GLFW_KEY_PAGE_UP, "page.up"}, {GLFW.GLFW_KEY_PAGE_DOWN, "page.down"},
            {GLFW.GLFW_KEY_HOME, "home"}, {GLFW.GLFW_KEY_END, "end"}, {GLFW.GLFW_KEY_CAPS_LOCK, "caps.lock"},
            {GLFW.GLFW_KEY_SCROLL_LOCK, "scroll.lock"}, {GLFW.GLFW_KEY_NUM_LOCK, "num.lock"},
            {GLFW.GLFW_KEY_PRINT_SCREEN, "print.screen"}, {GLFW.GLFW_KEY_PAUSE, "pause"},
            {GLFW.GLFW_KEY_KP_DECIMAL, "keypad.decimal"}, {GLFW.GLFW_KEY_KP_DIVIDE, "keypad.divide"},
            {GLFW.GLFW_KEY_KP_MULTIPLY, "keypad.multiply"}, {GLFW.GLFW_KEY_KP_SUBTRACT, "keypad.subtract"},
            {GLFW.GLFW_KEY_KP_ADD, "keypad.add"}, {GLFW.GLFW_KEY_KP_ENTER, "keypad.enter"},
            {GLFW.GLFW_KEY_KP_EQUAL, "keypad.equal"}, {GLFW.GLFW_KEY_LEFT_SHIFT, "left.shift"},
            {GLFW.GLFW_KEY_LEFT_CONTROL, "left.control"}, {GLFW.GLFW_KEY_LEFT_ALT, "left.alt"},
            {GLFW.GLFW_KEY_LEFT_SUPER, "left.win"}, {GLFW.GLFW_KEY_RIGHT_SHIFT, "right.shift"},
            {GLFW.GLFW_KEY_RIGHT_CONTROL, "right.control"}, {GLFW.GLFW_KEY_RIGHT_ALT, "right.alt"},
            {GLFW.GLFW_KEY_RIGHT_SUPER, "right.win"}, {GLFW.GLFW_KEY_MENU, "menu"},
        };
        for (Object[] n : named) KEY_NAMES.put((Integer) n[0], (String) n[1]);
    }

    /** The unbound key ("key.keyboard.unknown", code -1). */
    public static final class_306 field_16237 = class_307.field_1668.method_1447(GLFW.GLFW_KEY_UNKNOWN);

    /** The key with this translation key ("key.keyboard.y", "key.mouse.left"); unknown names give field_16237. */
    public static class_306 method_15981(String translationKey) {
        class_306 known = KEYS.get(translationKey);
        if (known != null) return known;
        for (Map.Entry<Integer, String> e : KEY_NAMES.entrySet()) {
            if (("key.keyboard." + e.getValue()).equals(translationKey)) return class_307.field_1668.method_1447(e.getKey());
        }
        if (translationKey.startsWith("key.mouse.")) {
            String rest = translationKey.substring("key.mouse.".length());
            switch (rest) {
                case "left": return class_307.field_1672.method_1447(0);
                case "right": return class_307.field_1672.method_1447(1);
                case "middle": return class_307.field_1672.method_1447(2);
                default:
                    // A mouse name that is not a number gives the unbound key in this stub, while
                    // Minecraft lets the NumberFormatException from parsing escape.
                    try {
                        return class_307.field_1672.method_1447(Integer.parseInt(rest) - 1);
                    } catch (NumberFormatException ignored) {
                        return field_16237;
                    }
            }
        }
        // A name that matches no keyboard or mouse key gives the unbound key in this stub, unlike
        // Minecraft's InputUtil, which throws an IllegalArgumentException for an unknown key name.
        return field_16237;
    }

    /** Whether the keyboard key is down in the window, asked of GLFW. */
    public static boolean method_15987(class_1041 window, int code) {
        return GLFW.glfwGetKey(window.method_4490(), code) == GLFW.GLFW_PRESS;
    }

    /** Stand-in for InputUtil.Key: a key or mouse button with its translation key. */
    public static final class class_306 {
        public final String translationKey;
        public final class_307 type;
        public final int code;

        public class_306(String translationKey, class_307 type, int code) {
            this.translationKey = translationKey;
            this.type = type;
            this.code = code;
        }

        /** The GLFW key or button code (-1 when unknown). */
        public int method_1444() {
            return code;
        }

        /** The key's type. */
        public class_307 method_1442() {
            return type;
        }

        /** The translation key. */
        public String method_1441() {
            return translationKey;
        }

        /** Display name, e.g. "Y", "Right Shift", "Left Button". */
        public class_2561 method_27445() {
            return class_2561.method_43470(displayName());
        }

        String displayName() {
            if (code == GLFW.GLFW_KEY_UNKNOWN) return "Not bound";
            if (type == class_307.field_1672) {
                return switch (code) {
                    case 0 -> "Left Button";
                    case 1 -> "Right Button";
                    case 2 -> "Middle Button";
                    default -> "Button " + (code + 1);
                };
            }
            String name = KEY_NAMES.get(code);
            if (name == null) return "Key " + code;
            StringBuilder sb = new StringBuilder();
            for (String part : name.split("\\.")) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(part.substring(0, 1).toUpperCase(Locale.ROOT)).append(part.substring(1));
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            return translationKey;
        }
    }

    /** Stand-in for InputUtil.Type: keyboard keys and mouse buttons. */
    public enum class_307 {
        /** Keyboard key by GLFW key code. */
        field_1668,
        /** Mouse button. */
        field_1672;

        private final Map<Integer, class_306> byCode = new HashMap<>();

        /** The key of this type with the given code. */
        public class_306 method_1447(int code) {
            class_306 known = byCode.get(code);
            if (known != null) return known;
            String key;
            if (this == field_1672) {
                key = switch (code) {
                    case 0 -> "key.mouse.left";
                    case 1 -> "key.mouse.right";
                    case 2 -> "key.mouse.middle";
                    default -> "key.mouse." + (code + 1);
                };
            } else {
                String name = KEY_NAMES.get(code);
                key = "key.keyboard." + (name != null ? name : code == GLFW.GLFW_KEY_UNKNOWN ? "unknown" : "code." + code);
            }
            class_306 k = new class_306(key, this, code);
            byCode.put(code, k);
            KEYS.putIfAbsent(key, k);
            return k;
        }
    }
}
