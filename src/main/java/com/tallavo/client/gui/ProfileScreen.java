/*
 * Lists the saved settings profiles in a centred window and lets the user switch to, duplicate,
 * export or delete each one, type a name for a new one, and import one from text read from
 * field_22787.field_1774. renderContent and mouseClickedDesign each recompute the same layout from
 * uiW and uiH, so hit boxes line up with the drawn rows only while both use the same numbers. The
 * name being typed lives in name and naming, which the mouse, character and key handlers share.
 */
package com.tallavo.client.gui;

import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.config.ConfigManager;
import com.tallavo.config.TetraConfig;

import java.util.ArrayList;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import org.lwjgl.glfw.GLFW;

/**
 * Профили настроек: переключение, экспорт в буфер, импорт, копирование.
 */
public final class ProfileScreen extends TetraScreen {
    /**
     * Name typed for a new profile; capped at 32 characters and cleared when a click or Enter
     * creates the profile or Enter ends naming.
     */
    private String name = "";
    private boolean naming;

    public ProfileScreen() {
        super(class_2561.method_43470("Профили TallaVo"));
        blurBackground = true;
    }

    /**
     * Width is capped at 380 and keeps 12 units free on each side; for example, uiW 300 gives w
     * 276 and x 12.
     */
    private int w() { return Math.min(380, uiW() - 24); }
    private int x() { return (uiW() - w()) / 2; }

    @Override
    protected void renderContent(class_332 ctx, int mx, int my, float delta) {
        int x = x(), w = w(), h = Math.min(340, uiH() - 24), y = (uiH() - h) / 2;
        RenderUtils.flatWindow(ctx, x, y, w, h, 14);
        RenderUtils.text(ctx, "Профили", x + 12, y + 10, 0xFFF2F2F7, Fonts.Size.TITLE);
        RenderUtils.text(ctx, "Активный: " + (ConfigManager.activeProfile().isEmpty() ? "Основной" : ConfigManager.activeProfile()), x + 12, y + 34, 0xFFB4B4C6, Fonts.Size.DESC);

        int cy = y + 56;
        for (TetraConfig.Profile p : ConfigManager.config().profiles) {
            RenderUtils.flatCard(ctx, x + 12, cy, w - 24, 34, 8, 0x0AFFFFFF, 0x12FFFFFF);
            RenderUtils.textClip(ctx, p.name, x + 20, cy + 7, w - 190, 0xFFF2F2F7, Fonts.Size.BODY);
            RenderUtils.text(ctx, "Открыть", x + w - 166, cy + 9, RenderUtils.accent(), Fonts.Size.DESC);
            RenderUtils.text(ctx, "Копия", x + w - 116, cy + 9, 0xFFC2C2D4, Fonts.Size.DESC);
            RenderUtils.text(ctx, "↑", x + w - 72, cy + 9, 0xFFC2C2D4, Fonts.Size.BODY);
            RenderUtils.text(ctx, "×", x + w - 42, cy + 8, 0xFFFF8B8B, Fonts.Size.BODY);
            cy += 42;
            // Stops after a row whose successor would start below y+h-110, which leaves room for
            // the two bottom cards; with h 340, five rows fit, with tops from y+56 to y+224.
            if (cy > y + h - 110) break;
        }

        // New profile
        RenderUtils.flatCard(ctx, x + 12, y + h - 76, w - 24, 26, 8, 0xFF0A0A11, naming ? RenderUtils.accent() : 0x12FFFFFF);
        RenderUtils.textClip(ctx, naming ? (name.isEmpty() ? "Имя профиля…" : name + "_") : "+ Создать профиль", x + 22, y + h - 68, w - 44, 0xFFF2F2F7, Fonts.Size.BODY);

        // Import from clipboard
        RenderUtils.flatCard(ctx, x + 12, y + h - 42, w - 24, 26, 8, 0xFF0A0A11, 0x12FFFFFF);
        RenderUtils.textCentered(ctx, "Вставить из буфера", x + w / 2, y + h - 34, 0xFFC2C2D4, Fonts.Size.BODY);
    }

    @Override
    protected boolean mouseClickedDesign(double mx, double my, int button) {
        if (button != 0) return super.mouseClickedDesign(mx, my, button);
        int x = x(), w = w(), h = Math.min(340, uiH() - 24), y = (uiH() - h) / 2;
        int cy = y + 56;
        // Walks a copy of the profile list and checks the bound before the hit test, so only the
        // rows that renderContent drew can be clicked.
        for (TetraConfig.Profile p : new ArrayList<>(ConfigManager.config().profiles)) {
            if (cy > y + h - 110) break;
            if (in(mx, my, x + 12, cy, w - 24, 34)) {
                // Zones from the left: before w-122 switches, up to w-78 duplicates under the name
                // plus " копия", up to w-50 hands the exported text to field_1774.method_1455, and
                // the rest deletes.
                if (mx < x + w - 122) ConfigManager.switchProfile(p.name);
                else if (mx < x + w - 78) ConfigManager.duplicateProfile(p.name, p.name + " копия");
                else if (mx < x + w - 50) field_22787.field_1774.method_1455(ConfigManager.exportProfile(p.name));
                else ConfigManager.deleteProfile(p.name);
                return true;
            }
            cy += 42;
        }
        if (in(mx, my, x + 12, y + h - 76, w - 24, 26)) {
            // The first click starts naming; a later click with a non-blank name creates the
            // trimmed profile and resets, while a blank name keeps naming on.
            if (naming && !name.isBlank()) { ConfigManager.createProfile(name.trim()); naming = false; name = ""; }
            else naming = true;
            return true;
        }
        if (in(mx, my, x + 12, y + h - 46, w - 24, 30)) {
            String clip = field_22787.field_1774.method_1460();
            // The name comes from the current count; for example, 2 profiles give "Импорт 3".
            ConfigManager.importProfile("Импорт " + (ConfigManager.config().profiles.size() + 1), clip);
            return true;
        }
        return super.mouseClickedDesign(mx, my, button);
    }

    @Override
    public boolean method_25400(class_11905 input) {
        char chr = (char) input.comp_4793();
        // Accepts any non-control character, and only while naming.
        if (naming && !Character.isISOControl(chr) && name.length() < 32) { name += chr; return true; }
        return super.method_25400(input);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int key = input.comp_4795();
        // Backspace only removes a character while naming and the name is not
        // empty.
        if (naming && key == GLFW.GLFW_KEY_BACKSPACE && !name.isEmpty()) { name = name.substring(0, name.length() - 1); return true; }
        // Enter or keypad Enter with a blank name just leaves naming mode
        // without creating anything.
        if (naming && (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER)) {
            if (!name.isBlank()) ConfigManager.createProfile(name.trim());
            naming = false; name = ""; return true;
        }
        return super.method_25404(input);
    }

    @Override
    public void method_25419() {
        // With a client present, opens a new TetraMenuScreen in place of the inherited handling.
        if (field_22787 != null) field_22787.method_1507(new TetraMenuScreen());
        else super.method_25419();
    }

    @Override public boolean method_25421() { return false; }
    private static boolean in(double mx, double my, int x, int y, int w, int h) { return mx >= x && mx <= x + w && my >= y && my <= y + h; }
}
