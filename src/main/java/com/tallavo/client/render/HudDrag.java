/*
 * Lets HUD blocks be dragged with the left mouse button while a screen other than the Tetra menu
 * or HUD editor is open. Each block calls handle every frame with its current box. The static
 * active id lets only one block be grabbed at a time, and that block's new position goes to
 * HudStack.setManual each frame until the button is released, when the config is saved once.
 */
package com.tallavo.client.render;

import com.tallavo.TallaVoMod;
import com.tallavo.client.gui.HudEditorScreen;
import com.tallavo.client.gui.TetraMenuScreen;
import com.tallavo.client.hud.HudStack;
import com.tallavo.config.ConfigManager;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;

import java.util.function.IntConsumer;

import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * Перетаскивание HUD-блоков мышью, пока открыт экран, не являющийся меню Tetra
 * или редактором HUD. Позиция задаётся через {@link HudStack#setManual};
 * при отпускании кнопки конфиг сохраняется.
 */
public final class HudDrag {

    /**
     * Id of the block being dragged, or null; offX and offY hold the cursor's offset from the
     * block's top-left at grab time, so the block keeps that grab point instead of jumping under
     * the cursor.
     */
    private static String active;
    private static double offX, offY;

    private HudDrag() { }

    /**
     * Обрабатывает перетаскивание блока {@code id}. Возвращает {@code true},
     * если блок сейчас под курсором — вызывающий может отрисовать
     * hover-outline.
     */
    public static boolean handle(String id, TetraConfig cfg, int x, int y, int w, int h,
                                 IntConsumer setX, IntConsumer setY) {
        class_310 mc = class_310.method_1551();
        // Dragging works only while field_1755 is set and is neither menu type; otherwise a drag
        // in progress for this id is dropped without a save here.
        boolean editing = mc != null && mc.field_1755 != null
                && !(mc.field_1755 instanceof TetraMenuScreen)
                && !(mc.field_1755 instanceof HudEditorScreen);
        if (!editing) {
            if (id.equals(active)) active = null;
            return false;
        }
        if (cfg == null) cfg = TallaVoMod.config();

        double gui = mc.method_22683().method_4495();
        // The cursor is divided by the GUI scale and then mapped to design coordinates, the same
        // space as x, y, w and h.
        double mx = Theme.toDesignX(mc.field_1729.method_1603() / gui);
        double my = Theme.toDesignY(mc.field_1729.method_1604() / gui);
        boolean over = mx >= x && mx <= x + w && my >= y && my <= y + h;

        boolean lmb = GLFW.glfwGetMouseButton(mc.method_22683().method_4490(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        // A grab starts only when no block is active, so an overlapping block cannot take over a
        // drag in progress.
        if (lmb && active == null && over) {
            active = id;
            offX = mx - x;
            offY = my - y;
        }
        if (id.equals(active)) {
            if (lmb) {
                int nx = (int) Math.round(mx - offX);
                int ny = (int) Math.round(my - offY);
                // Keeps a margin of 4: e.g. screen width 480 and w 100 allow 4 to 376, and a block
                // wider than the screen minus 8 stays at 4.
                nx = Math.max(4, Math.min(nx, Math.max(4, Theme.screenW() - w - 4)));
                ny = Math.max(4, Math.min(ny, Math.max(4, Theme.screenH() - h - 4)));
                HudStack.setManual(id, nx, ny);
            } else {
                // Release ends the drag and saves once; cfg has already fallen back to
                // TallaVoMod.config(), and saving is skipped if that is null too.
                active = null;
                if (cfg != null) ConfigManager.save(cfg);
            }
        }
        return over;
    }

    public static boolean isDragging(String id) { return id.equals(active); }
}
