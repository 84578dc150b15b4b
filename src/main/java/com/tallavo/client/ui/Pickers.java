/*
 * Three widgets built on Widget: a colour picker, a single-choice dropdown and a module card. Each
 * reads its value through a supplier given by the owner and writes changes back through a consumer
 * or callback, so the owner keeps the real state. The composite widgets pass update, click and
 * release events to their children in a fixed order, and the first child that consumes a click
 * ends the search. Measurement returns fixed or font-derived sizes, and arrangeChildren stacks
 * children below a preview strip or places them in left and right columns.
 */
package com.tallavo.client.ui;

import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.core.theme.Theme;
import com.tallavo.util.ColorUtil;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.class_332;

/**
 * Специализированные виджеты: color picker, dropdown и карточка модуля.
 */
public final class Pickers {
    /**
     * Private constructor, because the class only groups the nested widgets and is never
     * instantiated.
     */
    private Pickers() {}

    /* ========================= Color picker ========================= */

    public static final class ColorPicker extends Widget {
        private final IntSupplier getter;
        private final IntConsumer setter;

        /**
         * Hue runs 0..360 degrees; saturation and value are scaled to 0..255 on the sliders but
         * stored as 0..1, so a saturation slider at 128 stores 128/255 ≈ 0.502.
         */
        private final Controls.Slider hue, sat, val;
        private final Controls.TextField hex;
        /**
         * HSV cache that the slider lambdas read and write; it is shared by the sliders, apply and
         * applyHex.
         */
        private float[] hsv = new float[3];

        public ColorPicker(IntSupplier getter, IntConsumer setter) {
            this.getter = getter;
            this.setter = setter;
            int argb = getter.getAsInt();
            hsv = new float[3];
            // Seeds the cache from the current colour so the sliders start at its position.
            ColorUtil.rgbToHsv(argb, hsv);
            hue = new Controls.Slider("Оттенок", () -> Math.round(hsv[0]), v -> { hsv[0] = v; apply(); }, 0, 360);
            sat = new Controls.Slider("Насыщенность", () -> Math.round(hsv[1] * 255), v -> { hsv[1] = v / 255f; apply(); }, 0, 255);
            val = new Controls.Slider("Яркость", () -> Math.round(hsv[2] * 255), v -> { hsv[2] = v / 255f; apply(); }, 0, 255);
            hex = new Controls.TextField(ColorUtil.toHex(argb), 6);
        }

        /**
         * Every slider change rebuilds the colour from the HSV cache, sends it out and shows it in
         * the hex field. The cache is never re-read from the getter, so an outside change to the
         * colour is not picked up by the sliders.
         */
        private void apply() {
            int rgb = ColorUtil.hsvToRgb(hsv[0], hsv[1], hsv[2]);
            // Alpha is forced to 0xFF, so any alpha in the starting colour is dropped once a
            // slider moves.
            setter.accept(0xFF000000 | rgb);
            hex.setValue(ColorUtil.toHex(rgb));
        }

        /**
         * Once the hex field holds six hex digits, that colour goes to the sliders and out, opaque
         * as in apply; shorter or other text waits for more typing.
         */
        private void applyHex() {
            if (!hex.value().matches("[0-9A-Fa-f]{6}")) return;
            // The regex check above makes parseInt safe here; "FF8000" becomes 0xFFFF8000.
            int argb = 0xFF000000 | Integer.parseInt(hex.value(), 16);
            // The hex text is not rewritten here, so what the user typed stays in the field as
            // they typed it.
            ColorUtil.rgbToHsv(argb, hsv);
            setter.accept(argb);
        }

        /**
         * Height of the colour preview strip drawn above the sliders.
         */
        private static final float PREVIEW_H = 18f;
        private static final float MEASURE_WIDTH = 220f;
        private static final float HEX_WIDTH = 80f;

        /**
         * Always asks for 220 pixels whatever is available; arrangeChildren and render clamp the
         * children to the real width.
         */
        @Override protected float measureWidth(float availableWidth) { return MEASURE_WIDTH; }
        /**
         * Sum of the preview strip, three slider rows and the hex row, each measured at its fixed
         * width.
         */
        @Override protected float measureHeight() {
            float h = PREVIEW_H;
            h += hue.measure(MEASURE_WIDTH).height();
            h += sat.measure(MEASURE_WIDTH).height();
            h += val.measure(MEASURE_WIDTH).height();
            h += hex.measure(HEX_WIDTH).height();
            return h;
        }

        @Override
        protected void arrangeChildren(float x, float y, float width, float height) {
            float cy = y + PREVIEW_H;
            // A parent narrower than 220 pixels shrinks the sliders to fit instead of letting them
            // overflow.
            float w = Math.min(MEASURE_WIDTH, width);
            hue.arrange(x, cy, w, hue.measureHeight()); cy += hue.measureHeight();
            sat.arrange(x, cy, w, sat.measureHeight()); cy += sat.measureHeight();
            val.arrange(x, cy, w, val.measureHeight()); cy += val.measureHeight();
            hex.arrange(x, cy, Math.min(HEX_WIDTH, width), hex.measureHeight());
        }

        @Override
        public void update(float deltaMs, double mouseX, double mouseY) {
            super.update(deltaMs, mouseX, mouseY);
            hue.update(deltaMs, mouseX, mouseY);
            sat.update(deltaMs, mouseX, mouseY);
            val.update(deltaMs, mouseX, mouseY);
            hex.update(deltaMs, mouseX, mouseY);
        }

        @Override
        public boolean mouseClicked(double mx, double my, int button) {
            if (hue.mouseClicked(mx, my, button)) return true;
            if (sat.mouseClicked(mx, my, button)) return true;
            if (val.mouseClicked(mx, my, button)) return true;
            return hex.mouseClicked(mx, my, button);
        }

        @Override public boolean mouseDragged(double mx, double my) {
            // Non-short-circuit | hands the drag to every slider so each can follow its own drag
            // state; the hex field gets no drags.
            return hue.mouseDragged(mx, my) | sat.mouseDragged(mx, my) | val.mouseDragged(mx, my);
        }

        @Override
        public boolean mouseReleased(double mx, double my, int button) {
            // Release goes to every child whatever the pointer position, so any drag in progress
            // ends.
            hue.mouseReleased(mx, my, button); sat.mouseReleased(mx, my, button);
            val.mouseReleased(mx, my, button); hex.mouseReleased(mx, my, button);
            // Returns false so the release still reaches other widgets.
            pressed = false; return false;
        }

        /**
         * Key presses go only to the hex field.
         */
        @Override public boolean keyPressed(int key) { return hex.keyPressed(key); }

        @Override public boolean charTyped(char chr) {
            // applyHex runs only after the field has accepted the character.
            if (!hex.charTyped(chr)) return false;
            applyHex();
            return true;
        }

        /**
         * The preview reads the getter, so it shows the owner's live colour rather than the cache.
         */
        @Override
        public void render(class_332 ctx, float deltaMs) {
            // превью цвета
            RenderUtils.fillRoundRect(ctx, (int) x, (int) y, (int) width, (int) PREVIEW_H, 4, getter.getAsInt());
            // ползунки и hex
            float cy = y + PREVIEW_H;
            float w = Math.min(MEASURE_WIDTH, width);
            // Children are re-arranged each frame before drawing, so they follow the picker's
            // current position and width.
            hue.arrange(x, cy, w, hue.measureHeight()); hue.render(ctx, deltaMs); cy += hue.measureHeight();
            sat.arrange(x, cy, w, sat.measureHeight()); sat.render(ctx, deltaMs); cy += sat.measureHeight();
            val.arrange(x, cy, w, val.measureHeight()); val.render(ctx, deltaMs); cy += val.measureHeight();
            hex.arrange(x, cy, Math.min(HEX_WIDTH, width), hex.measureHeight()); hex.render(ctx, deltaMs);
        }
    }

    /* ========================= Dropdown ========================= */

    public static final class Dropdown extends Widget {
        private final List<String> options;
        /**
         * Supplies the index of the selected option; onSelect receives the clicked index.
         */
        private final IntSupplier current;
        private final IntConsumer onSelect;

        /**
         * Whether the option list is showing; clicks toggle it and close() lets the owner shut it.
         */
        private boolean open;

        public Dropdown(List<String> options, IntSupplier current, IntConsumer onSelect) {
            this.options = options;
            this.current = current;
            this.onSelect = onSelect;
        }

        /**
         * Widest option plus 28 pixels for the text inset and arrow, at least 60: a 40-pixel
         * widest option gives 68, a 20-pixel one gives 60.
         */
        @Override protected float measureWidth(float availableWidth) {
            float w = 0f;
            for (String o : options) w = Math.max(w, Fonts.measure(o, Fonts.Size.DESC));
            return Math.max(60f, w + 28f);
        }
        /**
         * Same height as one row of the option list.
         */
        @Override protected float measureHeight() { return Fonts.lineHeight(Fonts.Size.DESC) + 8f; }

        public boolean isOpen() { return open; }
        public void close() { open = false; }

        @Override
        public boolean mouseClicked(double mx, double my, int button) {
            // Only the left button (0) is handled.
            if (button != 0) return false;
            if (open) {
                float itemH = Fonts.lineHeight(Fonts.Size.DESC) + 8f;
                // Hit rows start 2 pixels under the box, where render draws the list.
                float listY = y + height + 2f;
                // Row i spans listY + i·itemH up to but not including the next row's top, matching
                // the rows drawn in render.
                for (int i = 0; i < options.size(); i++) {
                    if (my >= listY + i * itemH && my < listY + (i + 1) * itemH && mx >= x && mx <= x + width) {
                        onSelect.accept(i); open = false; return true;
                    }
                }
                // A click that misses every row, including one on the box itself, closes the list
                // and is still consumed.
                open = false;
                return true;
            }
            // Pressed stays set until mouseReleased clears it.
            if (contains(mx, my)) { open = true; pressed = true; return true; }
            return false;
        }

        @Override public boolean mouseReleased(double mx, double my, int button) { pressed = false; return false; }

        @Override
        public void render(class_332 ctx, float deltaMs) {
            // The index is clamped to the last option, so current 5 with three options shows
            // option 2; an empty list shows an empty label.
            String label = options.isEmpty() ? "" : options.get(Math.min(current.getAsInt(), options.size() - 1));
            RenderUtils.flatCard(ctx, (int) x, (int) y, (int) width, (int) height, 6,
                Theme.BG_CARD, open ? Theme.accentAlpha(153) : Theme.STROKE);
            RenderUtils.text(ctx, label, (int) (x + 8), (int) (y + 4), Theme.TEXT, Fonts.Size.DESC);
            // стрелка
            float ax = x + width - 12, ay = y + height / 2f - 1;
            // The arrow is two 6-pixel bars, the second shifted one pixel right and two down.
            RenderUtils.fillRoundRect(ctx, (int) ax, (int) ay, 6, 1, 0, Theme.TEXT_MUTED);
            RenderUtils.fillRoundRect(ctx, (int) (ax + 1), (int) (ay + 2), 6, 1, 0, Theme.TEXT_MUTED);

            // The list is drawn after the box, only while open.
            if (!open) return;
            float itemH = Fonts.lineHeight(Fonts.Size.DESC) + 8f;
            float listY = y + height + 2f;
            float listH = itemH * options.size();
            RenderUtils.fillRoundRect(ctx, (int) x, (int) listY, (int) width, (int) listH, 6, -266724828);
            for (int i = 0; i < options.size(); i++) {
                // The selected row gets an accent background and accent text.
                boolean sel = i == current.getAsInt();
                int cy = (int) (listY + i * itemH);
                if (sel) RenderUtils.fillRoundRect(ctx, (int) x, cy, (int) width, (int) itemH, 6, Theme.accentAlpha(51));
                RenderUtils.text(ctx, options.get(i), (int) (x + 8), cy + 4,
                    sel ? Theme.accent() : Theme.TEXT, Fonts.Size.DESC);
            }
        }
    }

    /* ========================= Module card ========================= */

    /**
     * Карточка модуля: название + описание, переключатель и кнопка настроек.
     */
    public static final class ModuleCard extends Widget {
        private final String name;
        private final String description;
        private final Controls.Toggle toggle;
        private final Controls.Button menu;
        private final Containers.Label nameLabel;
        private final Containers.Label descLabel;
        /**
         * Preferred card width; measureWidth caps it at the available width.
         */
        private final float cardWidth;

        private static final float TOGGLE_W = 28f;
        private static final float MENU_W = 22f;
        /**
         * Right column is 28 + 22 + 6 = 56 pixels: toggle, menu button and the gap between them.
         */
        private static final float RIGHT_COL = TOGGLE_W + MENU_W + 6f;
        private static final float PAD = 10f;

        public ModuleCard(String name, String description, float cardWidth,
                          BooleanSupplier on,
                          Consumer<Boolean> onToggle,
                          Runnable onMenu) {
            this.name = name; this.description = description; this.cardWidth = cardWidth;
            this.toggle = new Controls.Toggle(on, onToggle);
            this.menu = new Controls.Button("…", onMenu, Fonts.Size.SMALL);
            this.nameLabel = new Containers.Label(name).size(Fonts.Size.BODY);
            this.descLabel = new Containers.Label(description).size(Fonts.Size.SMALL);
        }

        public Controls.Toggle toggle() { return toggle; }

        /**
         * Room for the text column: width 200 leaves 200 − 56 − 20 = 124; width 60 would give −16
         * and is raised to 20.
         */
        private float leftWidth(float width) { return Math.max(20f, width - RIGHT_COL - PAD * 2f); }

        @Override protected float measureWidth(float availableWidth) { return Math.min(cardWidth, availableWidth); }
        @Override protected float measureHeight() {
            // Name line, 4-pixel gap, description line and 6 pixels of bottom space.
            return Fonts.lineHeight(Fonts.Size.BODY) + 4f + Fonts.lineHeight(Fonts.Size.SMALL) + 6f;
        }

        @Override
        protected void arrangeChildren(float x, float y, float width, float height) {
            float leftW = leftWidth(width);
            // Label widths are limited before arranging so the text stays clear of the right
            // column.
            nameLabel.maxWidth(leftW);
            descLabel.maxWidth(leftW);
            nameLabel.arrange(x + PAD, y, leftW, Fonts.lineHeight(Fonts.Size.BODY));
            descLabel.arrange(x + PAD, y + Fonts.lineHeight(Fonts.Size.BODY) + 4f, leftW,
                Fonts.lineHeight(Fonts.Size.SMALL));
            // Toggle starts 66 pixels from the right edge and ends at 38; the menu starts at 32,
            // leaving the 6-pixel gap.
            toggle.arrange(x + width - PAD - RIGHT_COL, y + 1f, TOGGLE_W, Controls.Toggle.HEIGHT);
            menu.arrange(x + width - PAD - MENU_W, y, MENU_W, Fonts.lineHeight(Fonts.Size.BODY));
        }

        @Override
        public void update(float deltaMs, double mouseX, double mouseY) {
            super.update(deltaMs, mouseX, mouseY);
            toggle.update(deltaMs, mouseX, mouseY);
            menu.update(deltaMs, mouseX, mouseY);
        }

        @Override
        public boolean mouseClicked(double mx, double my, int button) {
            // Toggle is tested before the menu button; clicks elsewhere on the card are not
            // consumed.
            if (toggle.mouseClicked(mx, my, button)) return true;
            if (menu.mouseClicked(mx, my, button)) return true;
            return false;
        }

        @Override
        public boolean mouseReleased(double mx, double my, int button) {
            // Release goes to both children whatever the pointer position, and false lets it
            // continue to other widgets.
            toggle.mouseReleased(mx, my, button); menu.mouseReleased(mx, my, button);
            pressed = false; return false;
        }

        @Override
        public void render(class_332 ctx, float deltaMs) {
            // The card background is drawn first so labels and controls appear on top of it.
            RenderUtils.flatCard(ctx, (int) x, (int) y, (int) width, (int) height, Theme.RADIUS_CARD,
                Theme.BG_CARD, Theme.STROKE);
            nameLabel.render(ctx, deltaMs);
            descLabel.render(ctx, deltaMs);
            toggle.render(ctx, deltaMs);
            menu.render(ctx, deltaMs);
        }
    }
}
