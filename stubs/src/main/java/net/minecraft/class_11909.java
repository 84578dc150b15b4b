package net.minecraft;

/** Stand-in for Minecraft's Click (class_11909): the cursor position (scaled) and the button. */
public record class_11909(double comp_4798, double comp_4799, class_11910 buttonInfo) {
    public class_11909(double x, double y, int button) {
        this(x, y, new class_11910(button, 0));
    }

    /** The mouse button. */
    public int method_74245() {
        return buttonInfo.button();
    }
}
