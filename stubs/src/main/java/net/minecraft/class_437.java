package net.minecraft;

/** Stand-in for Minecraft's Screen (class_437): only the members the mod calls. */
public abstract class class_437 {
    public final class_2561 title;
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** Sets the client and size, then runs method_25426 (the client calls it when the screen opens or resizes). */
    public void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_25426();
    }

    /** Builds the screen's contents. */
    protected void method_25426() {
    }

    /** Draws the background, then the screen. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Only the background is drawn; this stub has no child widgets, unlike Minecraft's Screen,
        // which then draws its drawables.
        method_25420(context, mouseX, mouseY, delta);
    }

    /** Draws the background. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** Blurs what lies behind the screen (draws nothing here). */
    public void method_57734(class_332 context) {
    }

    /** Runs each client tick while the screen is open. */
    public void method_25393() {
    }

    /** Mouse button pressed. */
    public boolean method_25402(class_11909 click, boolean doubled) {
        return false;
    }

    /** Mouse button released. */
    public boolean method_25406(class_11909 click) {
        return false;
    }

    /** Mouse moved with a button held. */
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        return false;
    }

    /** Mouse wheel. */
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        return false;
    }

    /** Key pressed; Escape closes the screen. */
    public boolean method_25404(class_11908 input) {
        // Escape always closes here; Minecraft first asks shouldCloseOnEsc.
        if (input.comp_4795() == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return false;
    }

    /** Character typed. */
    public boolean method_25400(class_11905 input) {
        return false;
    }

    /** Closes this screen. */
    public void method_25419() {
        if (field_22787 != null) field_22787.method_1507(null);
    }

    /** Whether the game pauses while the screen is open. */
    public boolean method_25421() {
        return true;
    }
}
