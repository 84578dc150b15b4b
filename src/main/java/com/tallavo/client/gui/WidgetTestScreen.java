/*
 * Builds a fixed tree of layout containers holding one of each interactive control plus
 * fixed-width wrapping tests, then lays it out and draws it inside an inset rounded window on
 * every frame. build() runs once from the constructor and fills two structures: root, which owns
 * layout and drawing, and widgets, the subset that gets per-frame update, hover state and input.
 * Each mouse, key and character event is offered to widgets in the order they were added and stops
 * at the first one that returns true, falling back to the parent screen otherwise. The controls
 * read and write the demo fields through lambdas, so they share state.
 */
package com.tallavo.client.gui;

import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtil;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.client.ui.Containers;
import com.tallavo.client.ui.Controls;
import com.tallavo.client.ui.Layout;
import com.tallavo.client.ui.Pickers;
import com.tallavo.client.ui.Widget;
import com.tallavo.core.theme.Theme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_332;

/** The complete widget bench. */
public final class WidgetTestScreen extends TetraScreen {

    /**
     * Inset of the window from every screen edge; content sits a further 12 px inside, so it loses
     * 24 px of width and height on top of 2 × PAD.
     */
    private static final int PAD = 20;

    private final Containers.Column root = new Containers.Column();
    /**
     * Only controls added here get update, hover and input; labels and the chip go into root
     * alone, so they are drawn but never receive events.
     */
    private final List<Widget> widgets = new ArrayList<>();

    private float demoT;
    /**
     * Shared by the toggle, the button and the module card, so flipping any one of them shows up
     * in the other two.
     */
    private boolean demoOn = false;
    private int demoValue = 40;
    private int demoColor = Theme.accent();
    /**
     * Index into options; 1 selects the second entry at start.
     */
    private int demoOption = 1;

    private final List<String> options = List.of(
            "Первый", "Второй", "Третий", "Очень длинный вариант");

    public WidgetTestScreen() {
        super(class_2561.method_43470("Widget Test"));
        this.backgroundColor = 0xFF0B0B10;
        this.scrimColor = 0x00000000;
        this.blurBackground = false;
        build();
    }

    private void build() {
        root.gap(12).padding(Layout.Padding.NONE);
        // Empties the input list so a repeated build does not register the same controls twice.
        widgets.clear();

        // section 1: interactive basics
        var basic = new Containers.Column();
        basic.gap(8);
        basic.add(new Containers.Label("Базовые элементы")
                .size(Fonts.Size.TITLE));
        basic.add(new Containers.Label("Подпись, тумблер, кнопка, чип, бинд и поле ввода — всё в одном ряду")
                .size(Fonts.Size.SMALL).color(0xFF8E8E9A));

        var row = new Containers.Row();
        row.gap(8).align(Layout.Align.CENTER);
        var toggle = new Controls.Toggle(() -> demoOn, v -> demoOn = v);
        var button = new Controls.Button("Кнопка", () -> demoOn = !demoOn);
        var chip = new Controls.Chip("Чип", Theme.accent());
        // The label supplier is fixed and the callback does nothing, so the keybind only exercises
        // drawing and event handling.
        var keybind = new Controls.Keybind(() -> "F6", () -> {});
        var field = new Controls.TextField("текст", 16);
        row.add(toggle); row.add(button); row.add(chip); row.add(keybind); row.add(field);
        basic.add(row);
        widgets.add(toggle); widgets.add(button); widgets.add(keybind); widgets.add(field);

        // Bound to demoValue in the range 0 to 100, starting at 40.
        var slider = new Controls.Slider("Значение (длинная подпись)", () -> demoValue,
                v -> demoValue = v, 0, 100, "%");
        basic.add(slider);
        widgets.add(slider);

        var dropdown = new Pickers.Dropdown(options, () -> demoOption, i -> demoOption = i);
        basic.add(dropdown);
        widgets.add(dropdown);

        var card = new Pickers.ModuleCard("Модуль с длинным названием",
                "Описание модуля, которое не помещается в карточку и должно быть обрезано многоточием…",
                280, () -> demoOn, v -> demoOn = v, () -> {});
        basic.add(card);
        widgets.add(card);

        var picker = new Pickers.ColorPicker(() -> demoColor, v -> demoColor = v);
        basic.add(picker);
        widgets.add(picker);

        root.add(basic);

        // section 2: width stress
        var widths = new Containers.Column();
        widths.gap(8);
        widths.add(new Containers.Label("Три ширины").size(Fonts.Size.TITLE));
        for (int w : new int[] {220, 320, 460}) {
            var box = new Containers.Column();
            // Equal min and max widths pin each box to exactly w, so the same wrapped text is
            // shown at 220, 320 and 460 px.
            box.gap(4).padding(Layout.Padding.SM).maxWidth(w).minWidth(w);
            box.add(new Containers.Label("Ширина " + w + " px").size(Fonts.Size.SMALL)
                    .color(0xFF8E8E9A));
            box.add(new Containers.WrappedLabel(
                    "Очень длинная русская подпись, которая должна переноситься по словам, "
                            + "а не обрезаться многоточием",
                    Fonts.Size.DESC, 0xFFF2F2F7));
            widths.add(box);
        }
        root.add(widths);
    }

    @Override
    protected void renderContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        int w = uiW(), h = uiH();

        // demo window
        RenderUtil.shadow(ctx, PAD, PAD, w - PAD * 2, h - PAD * 2, 18, 0x66000000, 10f);
        RenderUtil.roundedRect(ctx, PAD, PAD, w - PAD * 2, h - PAD * 2, 18, 0xEB0F0F14, 1f, 0x12FFFFFF);

        // Measures against the content width, e.g. w = 800 gives 800 − 40 − 24 = 736, then clamps
        // the arranged height to the window's inner height.
        Layout.Size size = root.measure(w - PAD * 2 - 24);
        root.arrange(PAD + 12, PAD + 12, w - PAD * 2 - 24, Math.min(size.height(), h - PAD * 2 - 24));

        // Runs after arrange so contains() tests the bounds computed for this frame rather than
        // the previous one.
        for (Widget widget : widgets) {
            widget.update(delta, mouseX, mouseY);
            widget.hovered = widget.contains(mouseX, mouseY);
        }

        // Clips drawing of the tree to a region 4 px inside the window's top-left corner.
        RenderUtil.pushScissor(ctx, PAD + 4, PAD + 4, w - PAD, h - PAD);
        root.render(ctx, delta);
        RenderUtil.popScissor(ctx);

        // Status line pinned 16 px above the window's bottom edge; the count covers only the
        // input-receiving widgets.
        RenderUtils.text(ctx, "GUI scale " + Theme.ui() + " | виджетов: " + widgets.size()
                + " | окно " + w + "x" + h, PAD + 12, h - PAD - 16, 0xFF5C5C68, Fonts.Size.SMALL);
    }

    @Override
    protected boolean mouseClickedDesign(double mouseX, double mouseY, int button) {
        for (Widget widget : widgets) {
            if (widget.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
        return super.mouseClickedDesign(mouseX, mouseY, button);
    }

    @Override
    protected boolean mouseReleasedDesign(double mouseX, double mouseY, int button) {
        for (Widget widget : widgets) {
            if (widget.mouseReleased(mouseX, mouseY, button)) {
                return true;
            }
        }
        return super.mouseReleasedDesign(mouseX, mouseY, button);
    }

    @Override
    protected boolean mouseDraggedDesign(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        for (Widget widget : widgets) {
            // Only the cursor position is passed on; button and deltas reach only the parent
            // fallback.
            if (widget.mouseDragged(mouseX, mouseY)) {
                return true;
            }
        }
        return super.mouseDraggedDesign(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        for (Widget widget : widgets) {
            // Forwards the input's key value; the first widget that claims it ends the search.
            if (widget.keyPressed(input.comp_4795())) {
                return true;
            }
        }
        return super.method_25404(input);
    }

    @Override
    public boolean method_25400(class_11905 input) {
        for (Widget widget : widgets) {
            if (widget.charTyped((char) input.comp_4793())) {
                return true;
            }
        }
        return super.method_25400(input);
    }
}
