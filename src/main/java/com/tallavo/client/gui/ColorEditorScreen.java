/*
 * Edits the config's accent colour with hue, saturation and brightness sliders or a six-digit hex
 * field. Each slider move reads HSB for the current accentColor, replaces one component, writes
 * the opaque RGB back, calls Theme.syncFromConfig, schedules a debounced save and rewrites the hex
 * text. Typed hex takes effect only through applyHex, on Enter in the field or the Apply button.
 * Closing flushes the config and opens a new TetraMenuScreen.
 */
package com.tallavo.client.gui;

import com.tallavo.TallaVoMod;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.config.ConfigManager;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;

import java.awt.Color;
import java.util.Locale;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import org.lwjgl.glfw.GLFW;

/** Настройка цвета акцента (HSB + HEX). */
public final class ColorEditorScreen extends TetraScreen {
    /**
     * Slider being dragged, 0 to 2, or -1 for none; apply also uses it as the index into the HSB
     * array.
     */
    private int dragging = -1;
    private boolean hexFocus;
    /**
     * Up to six hex digits without '#'; seeded from the accent and overwritten by every slider
     * move.
     */
    private String hex = "";
    /** HSB last set by the sliders, kept while it still gives the accent, so a grey keeps its hue. */
    private float[] hsb;

    public ColorEditorScreen() {
        super(class_2561.method_43471("tallavo.menu.title"));
        blurBackground = true;
        scrimColor = 0x42000000;
        // Alpha is masked off, so 0xFF123456 gives "123456".
        hex = String.format(Locale.ROOT, "%06X", TallaVoMod.config().accentColor & 0xFFFFFF);
    }

    /**
     * Shrinks to keep 12 px margins on small screens, e.g. uiW 280 gives 256.
     */
    private int panelW() { return Math.min(300, uiW() - 24); }
    private int panelH() { return Math.min(310, uiH() - 24); }
    private int px() { return (uiW() - panelW()) / 2; }
    private int py() { return (uiH() - panelH()) / 2; }

    @Override
    protected void renderContent(class_332 ctx, int mx, int my, float delta) {
        TetraConfig c = TallaVoMod.config();
        int x = px(), y = py(), w = panelW();
        RenderUtils.flatWindow(ctx, x, y, w, panelH(), 14);
        RenderUtils.text(ctx, "Свой акцент", x + 12, y + 10, 0xFFF2F2F7, Fonts.Size.TITLE);

        RenderUtils.fillRoundRect(ctx, x + 12, y + 36, w - 24, 30, 8, c.accentColor);
        float[] hsv = hsb(c.accentColor);
        // Dark label on bright, weakly saturated colours: white (S 0, B 1) gets dark text, fully
        // saturated colours get light text.
        RenderUtils.textCentered(ctx, "Живое превью", x + w / 2, y + 46,
                hsv[2] > 0.65f && hsv[1] < 0.65f ? 0xFF101018 : 0xFFF2F2F7, Fonts.Size.BODY);

        String[] labels = {"Тон", "Насыщенность", "Яркость"};
        for (int i = 0; i < 3; i++) {
            // Rows are 38 px apart, at y + 82, y + 120 and y + 158.
            int sy = y + 82 + i * 38;
            // apply maps the mouse with the same origin x + 114 and width w - 126.
            int tx = x + 114, tw = w - 126;
            RenderUtils.text(ctx, labels[i], x + 12, sy, 0xFFB4BBC6, Fonts.Size.DESC);
            RenderUtils.fillRoundRect(ctx, tx, sy + 7, tw, 4, 2, 0xFF0A0A11);
            // Fill is at least 4 px so a zero value still shows.
            RenderUtils.fillRoundRect(ctx, tx, sy + 7, Math.max(4, Math.round(tw * hsv[i])), 4, 2, RenderUtils.accent());
            RenderUtils.iconCircle(ctx, tx + Math.round(tw * hsv[i]) - 4, sy + 3, 10, 0xFFF2F2F7);
        }

        int hy = y + 202;
        RenderUtils.text(ctx, "HEX", x + 12, hy + 7, 0xFFB4BBC6, Fonts.Size.DESC);
        RenderUtils.flatCard(ctx, x + 54, hy, w - 66, 26, 8, 0xFF0A0A11,
                hexFocus ? RenderUtils.accent() : 0x12FFFFFF);
        RenderUtils.text(ctx, "#" + hex + (hexFocus ? "_" : ""), x + 64, hy + 8, 0xFFF2F2F7, Fonts.Size.BODY);

        RenderUtils.flatCard(ctx, x + 12, y + panelH() - 54, w - 24, 26, 8, 0xFF0A0A11, 0x12FFFFFF);
        RenderUtils.textCentered(ctx, "Применить", x + w / 2, y + panelH() - 46, 0xFFF2F2F7, Fonts.Size.BODY);
        RenderUtils.textCentered(ctx, "ESC — назад", x + w / 2, y + panelH() - 18, 0xFFB4BBC6, Fonts.Size.DESC);
    }

    @Override
    protected boolean mouseClickedDesign(double mx, double my, int button) {
        if (button != 0) return super.mouseClickedDesign(mx, my, button);
        int x = px(), y = py(), w = panelW();
        for (int i = 0; i < 3; i++) {
            // Hit box starts 6 px left of the track and is 24 high, looser than the 4 px track;
            // apply clamps the result.
            if (in(mx, my, x + 108, y + 76 + i * 38, w - 114, 24)) {
                dragging = i; apply(mx); return true;
            }
        }
        // Any other left click removes hex focus.
        hexFocus = in(mx, my, x + 54, y + 202, w - 66, 26);
        if (hexFocus) return true;
        // Commits the hex then closes; a hex shorter than six digits leaves the accent unchanged.
        if (in(mx, my, x + 12, y + panelH() - 54, w - 24, 26)) {
            applyHex();
            method_25419();
            return true;
        }
        return super.mouseClickedDesign(mx, my, button);
    }

    @Override
    protected boolean mouseDraggedDesign(double mx, double my, int button, double dx, double dy) {
        // Only drags that began on a slider change the colour.
        if (dragging >= 0) { apply(mx); return true; }
        return super.mouseDraggedDesign(mx, my, button, dx, dy);
    }

    @Override
    protected boolean mouseReleasedDesign(double mx, double my, int button) {
        dragging = -1;
        return super.mouseReleasedDesign(mx, my, button);
    }

    private void apply(double mx) {
        TetraConfig c = TallaVoMod.config();
        float[] hsv = hsb(c.accentColor);
        // Mouse x becomes 0..1 along the track, clamped; with panel 300, tw is 174, so 87 px past
        // the start gives 0.5.
        hsv[dragging] = (float) Math.max(0, Math.min(1, (mx - (px() + 114)) / (panelW() - 126)));
        c.accentColor = 0xFF000000 | Color.HSBtoRGB(hsv[0], hsv[1], hsv[2]);
        Theme.syncFromConfig();
        // Keeps the field in step with the slider and discards any partly typed hex.
        hex = String.format(Locale.ROOT, "%06X", c.accentColor & 0xFFFFFF);
        ConfigManager.saveDebounced(c);
    }

    private float[] hsb(int argb) {
        // The cache is rebuilt when accentColor was changed elsewhere, e.g. by applyHex; apply
        // writes into the returned array itself, so the new value stays cached.
        if (hsb == null || (0xFF000000 | Color.HSBtoRGB(hsb[0], hsb[1], hsb[2])) != argb)
            hsb = Color.RGBtoHSB((argb >>> 16) & 0xFF, (argb >>> 8) & 0xFF, argb & 0xFF, null);
        return hsb;
    }

    @Override
    public boolean method_25400(class_11905 input) {
        char chr = (char) input.comp_4793();
        // Accepts hex digits of either case; parseInt reads both.
        if (hexFocus && hex.length() < 6 && "0123456789abcdefABCDEF".indexOf(chr) >= 0) {
            hex += chr;
            return true;
        }
        return super.method_25400(input);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int key = input.comp_4795();
        // Backspace and Enter act only while the field is focused; all other keys, Escape
        // included, go to super.
        if (hexFocus && key == GLFW.GLFW_KEY_BACKSPACE && !hex.isEmpty()) {
            hex = hex.substring(0, hex.length() - 1);
            return true;
        }
        if (hexFocus && (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER)) {
            applyHex();
            hexFocus = false;
            return true;
        }
        return super.method_25404(input);
    }

    private void applyHex() {
        // Strings shorter than six digits are ignored.
        if (hex.length() == 6) {
            try {
                TallaVoMod.config().accentColor = 0xFF000000 | Integer.parseInt(hex, 16);
                Theme.syncFromConfig();
                ConfigManager.saveDebounced(TallaVoMod.config());
            } catch (NumberFormatException ignored) {
            }
        }
    }

    @Override
    public void method_25419() {
        // Writes any pending debounced save before leaving.
        ConfigManager.flush();
        // Always opens a fresh TetraMenuScreen, whatever screen opened this one.
        if (field_22787 != null) field_22787.method_1507(new TetraMenuScreen());
        else super.method_25419();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        // Edges are inclusive, as in AuthScreen's helper.
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }
}
