package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's ChatScreen (class_408): a one-line input that sends chat or a command. */
public class class_408 extends class_437 {
    /** The typed line. */
    public String text;

    public class_408(String text) {
        super(class_2561.method_43471("chat_screen.title"));
        this.text = text;
    }

    @Override
    public boolean method_25400(class_11905 input) {
        if (!Character.isISOControl(input.comp_4793()) && text.length() < 256) {
            text += new String(Character.toChars(input.comp_4793()));
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        switch (input.comp_4795()) {
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                sendMessage(text);
                if (field_22787 != null) field_22787.method_1507(null);
                return true;
            }
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (!text.isEmpty()) text = text.substring(0, text.offsetByCodePoints(text.length(), -1));
                return true;
            }
            // Keys other than Enter and Backspace, such as the arrows and Tab, go to the base
            // screen here, so there is no message history or command completion as in Minecraft's
            // chat screen.
            default -> {
                return super.method_25404(input);
            }
        }
    }

    /** Sends the line: "/..." as a command, anything else as chat. */
    public void sendMessage(String line) {
        String msg = line.strip();
        if (msg.isEmpty() || field_22787 == null || field_22787.method_1562() == null) return;
        if (msg.startsWith("/")) field_22787.method_1562().method_45730(msg.substring(1));
        else field_22787.method_1562().method_45729(msg);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
