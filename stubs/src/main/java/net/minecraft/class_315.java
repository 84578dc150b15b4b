/*
 * Holds the key bindings and a few option values, and the constructor reads the saved file and
 * rebinds keys saved there; unlike Minecraft, which keeps every game option, this stub keeps only
 * these.
 */
package net.minecraft;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's GameOptions (class_315): key bindings and the option values the mod uses. */
public class class_315 {
    public static final class_304.class_11900 MOVEMENT = class_304.class_11900.method_74698(class_2960.method_60655("minecraft", "movement"));
    public static final class_304.class_11900 GAMEPLAY = class_304.class_11900.method_74698(class_2960.method_60655("minecraft", "gameplay"));
    public static final class_304.class_11900 INVENTORY = class_304.class_11900.method_74698(class_2960.method_60655("minecraft", "inventory"));
    public static final class_304.class_11900 MULTIPLAYER = class_304.class_11900.method_74698(class_2960.method_60655("minecraft", "multiplayer"));

    /** Forward. */
    public final class_304 field_1894 = new class_304("key.forward", class_3675.class_307.field_1668, GLFW.GLFW_KEY_W, MOVEMENT);
    /** Strafe left. */
    public final class_304 field_1913 = new class_304("key.left", class_3675.class_307.field_1668, GLFW.GLFW_KEY_A, MOVEMENT);
    /** Back. */
    public final class_304 field_1881 = new class_304("key.back", class_3675.class_307.field_1668, GLFW.GLFW_KEY_S, MOVEMENT);
    /** Strafe right. */
    public final class_304 field_1849 = new class_304("key.right", class_3675.class_307.field_1668, GLFW.GLFW_KEY_D, MOVEMENT);
    /** Jump. */
    public final class_304 field_1903 = new class_304("key.jump", class_3675.class_307.field_1668, GLFW.GLFW_KEY_SPACE, MOVEMENT);
    /** Sneak. */
    public final class_304 field_1832 = new class_304("key.sneak", class_3675.class_307.field_1668, GLFW.GLFW_KEY_LEFT_SHIFT, MOVEMENT);
    /** Sprint. */
    public final class_304 field_1867 = new class_304("key.sprint", class_3675.class_307.field_1668, GLFW.GLFW_KEY_LEFT_CONTROL, MOVEMENT);
    /** Attack (left button). */
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_LEFT, GAMEPLAY);
    /** Use (right button). */
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GAMEPLAY);
    /** Drop the selected item. */
    public final class_304 dropKey = new class_304("key.drop", class_3675.class_307.field_1668, GLFW.GLFW_KEY_Q, INVENTORY);
    /** Open the inventory. */
    public final class_304 inventoryKey = new class_304("key.inventory", class_3675.class_307.field_1668, GLFW.GLFW_KEY_E, INVENTORY);
    /** Open the chat. */
    public final class_304 chatKey = new class_304("key.chat", class_3675.class_307.field_1668, GLFW.GLFW_KEY_T, MULTIPLAYER);
    /** Open the chat with "/". */
    public final class_304 commandKey = new class_304("key.command", class_3675.class_307.field_1668, GLFW.GLFW_KEY_SLASH, MULTIPLAYER);
    /** Cycle the perspective. */
    public final class_304 togglePerspectiveKey = new class_304("key.togglePerspective", class_3675.class_307.field_1668, GLFW.GLFW_KEY_F5, GAMEPLAY);
    /** Hotbar slots 1-9. */
    public final class_304[] hotbarKeys = new class_304[9];

    /** Whether the HUD is hidden (F1). */
    public boolean field_1842;
    /** Smooth (cinematic) camera. */
    public boolean field_1914;
    public boolean bobView = true;
    public int viewDistance = 12;
    public int maxFps = 120;
    public class_5498 perspective = class_5498.field_26664;
    public final class_7172<Integer> fov = new class_7172<>(70);
    public final class_7172<Boolean> autoJump = new class_7172<>(false);
    public final class_7172<Double> gamma = new class_7172<>(0.5);
    /** Where method_1640 writes the key bindings (null: not written). */
    public Path optionsFile;
    /** Key names read from optionsFile, by binding translation key. */
    public final Map<String, String> savedKeys = new HashMap<>();

    public class_315(Path optionsFile) {
        for (int i = 0; i < 9; i++) {
            hotbarKeys[i] = new class_304("key.hotbar." + (i + 1), class_3675.class_307.field_1668, GLFW.GLFW_KEY_1 + i, INVENTORY);
        }
        this.optionsFile = optionsFile;
        load();
        class_304.method_1426();
    }

    public class_315() {
        this(null);
    }

    /** The current perspective. */
    public class_5498 method_31044() {
        return perspective;
    }

    /** Sets the perspective. */
    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }

    /** Field of view in degrees. */
    public class_7172<Integer> method_41808() {
        return fov;
    }

    /** Auto-jump. */
    public class_7172<Boolean> method_42423() {
        return autoJump;
    }

    /** Brightness (gamma). */
    public class_7172<Double> method_42473() {
        return gamma;
    }

    /** Writes every key binding as "key_<name>:<bound key>" lines to optionsFile. */
    public void method_1640() {
        if (optionsFile == null) return;
        // Only the key bindings, fov and gamma are written, and load reads back only those, while
        // Minecraft's options file carries every game option.
        List<String> lines = new ArrayList<>();
        for (class_304 kb : class_304.ALL.values()) lines.add("key_" + kb.translationKey + ":" + kb.method_1428());
        lines.add("fov:" + fov.method_41753());
        lines.add("gamma:" + gamma.method_41753());
        try {
            if (optionsFile.getParent() != null) Files.createDirectories(optionsFile.getParent());
            Files.write(optionsFile, lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("Failed to save options: " + e);
        }
    }

    /** Reads the lines method_1640 wrote; bindings made later pick theirs up through applySavedKey. */
    public void load() {
        if (optionsFile == null || !Files.isRegularFile(optionsFile)) return;
        try {
            for (String line : Files.readAllLines(optionsFile, StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String name = line.substring(0, colon);
                String value = line.substring(colon + 1);
                if (name.startsWith("key_")) savedKeys.put(name.substring(4), value);
                else if (name.equals("fov")) fov.method_41748(Integer.parseInt(value));
                else if (name.equals("gamma")) gamma.method_41748(Double.parseDouble(value));
            }
        } catch (IOException | NumberFormatException e) {
            System.err.println("Failed to load options: " + e);
        }
        applySavedKeys();
    }

    /** Binds every known binding to its saved key. */
    public void applySavedKeys() {
        for (class_304 kb : class_304.ALL.values()) {
            String saved = savedKeys.get(kb.translationKey);
            if (saved != null) kb.method_1422(class_3675.method_15981(saved));
        }
        class_304.method_1426();
    }
}
