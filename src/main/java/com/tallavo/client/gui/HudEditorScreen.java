/*
 * Runs an interactive editor for HUD widget layout. Each frame it re-measures every widget, draws
 * visible ones at their resolved positions, outlines the hovered, selected or dragged one, then
 * draws a toolbar of grid, guide and reset-all toggles and a sidebar for the selected widget's
 * visibility, anchor, offsets and reset. A left press selects the topmost widget under the cursor
 * and starts a drag, or a resize from its bottom-right corner. Drags apply grid rounding, then
 * guide snapping, then clamping, and skip any overlapping spot. Undo and redo stacks of layout
 * snapshots are shared by mouse drags and arrow-key moves.
 */
package com.tallavo.client.gui;

import com.tallavo.client.hud.HudAnchor;
import com.tallavo.client.hud.HudManager;
import com.tallavo.client.hud.HudStack;
import com.tallavo.client.hud.HudWidget;
import com.tallavo.client.hud.HudWidgetLayout;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.client.ui.Containers;
import com.tallavo.client.ui.Layout;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

public final class HudEditorScreen extends TetraScreen {
    /**
     * Drag positions round to multiples of 8, and grid lines are spaced 8 px apart; a line whose
     * coordinate is a multiple of 32 is drawn brighter.
     */
    private static final int GRID_SIZE = 8;
    /**
     * A guide snaps only within 6 px; snapX and snapY start bestDistance at 7, so a distance of
     * exactly 6 still qualifies.
     */
    private static final int SNAP_DISTANCE = 6;
    /**
     * The sidebar starts at uiW() - 196, and the grid, guides and drag clamp all stop 8 px left of
     * it.
     */
    private static final int PANEL_WIDTH = 188;

    private final List<HudWidget> widgets;
    private final class_437 parent;
    /**
     * Keyed by identity and refilled by measureAndUpdate; position, hit tests and snapping read it
     * without null checks, so every path that reads it measures first.
     */
    private final Map<HudWidget, Layout.Size> sizes = new IdentityHashMap<>();
    private HudWidget selected;
    /**
     * A press sets at most one of dragging and resizing; mouseReleasedDesign clears both.
     */
    private HudWidget dragging;
    private HudWidget resizing;
    /**
     * Offset of the cursor from the widget's top-left at press time, so a drag keeps the same grab
     * point instead of jumping the corner to the cursor.
     */
    private double grabX;
    private double grabY;
    private boolean gridEnabled = true;
    private boolean guidesEnabled = true;
    /**
     * Integer.MIN_VALUE means no guide line is drawn on that axis.
     */
    private int guideX = Integer.MIN_VALUE;
    private int guideY = Integer.MIN_VALUE;
    private boolean dragCollision;
    private double currentMouseX;
    private double currentMouseY;
    /**
     * Captures every layout property the editor changes, so undo and redo restore a widget
     * wholesale.
     */
    private record LayoutSnapshot(HudWidget widget, HudAnchor anchor, float xPct, float yPct, float scale, boolean visible) {}
    /**
     * Newest entry at the head via push and pop; pushUndo trims the tail so at most 40 entries are
     * kept.
     */
    private final Deque<LayoutSnapshot> undoStack = new ArrayDeque<>();
    private final Deque<LayoutSnapshot> redoStack = new ArrayDeque<>();

    private final Containers.Row toolbar = new Containers.Row();
    private final ToolbarButton gridButton = new ToolbarButton("Сетка");
    private final ToolbarButton guidesButton = new ToolbarButton("Направляющие");
    private final ToolbarButton resetAllButton = new ToolbarButton("Сбросить всё");

    public HudEditorScreen(Collection<? extends HudWidget> widgets, class_437 parent) {
        super(class_2561.method_43470("Редактор HUD"));
        // Copied so the order stays fixed here: later entries are drawn on top and are hit-tested
        // first.
        this.widgets = new ArrayList<>(widgets);
        this.parent = parent;
        this.backgroundColor = 0;
        this.scrimColor = 0x35000000;
        this.blurBackground = false;
        toolbar.gap(8);
        toolbar.add(gridButton).add(guidesButton).add(resetAllButton);
    }

    @Override
    protected void renderContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        this.currentMouseX = mouseX;
        this.currentMouseY = mouseY;
        // Must run before anything below reads sizes or calls position.
        measureAndUpdate();
        if (gridEnabled) drawGrid(ctx);
        drawGuides(ctx);
        // First pass draws all widgets and the second draws outlines, so no widget covers
        // another's outline.
        for (HudWidget widget : widgets) {
            if (!widget.isVisible()) continue;
            int[] p = position(widget);
            widget.render(ctx, p[0], p[1], delta);
        }
        for (HudWidget widget : widgets) {
            if (!widget.isVisible()) continue;
            Layout.Size size = sizes.get(widget);
            int[] p = position(widget);
            boolean hovered = contains(mouseX, mouseY, p[0], p[1], width(size), height(size));
            // Only the selected, dragged or hovered widget gets an outline.
            if (widget != selected && widget != dragging && !hovered) continue;
            // A colliding drag shows red, which takes priority over the strong selected accent and
            // the faint hover accent.
            int color = widget == dragging && dragCollision ? 0xFFF87171 : widget == selected ? RenderUtils.accentA(208) : RenderUtils.accentA(96);
            if (widget == dragging && dragCollision) RenderUtils.fillRoundRect(ctx, p[0], p[1], width(size), height(size), 5, 0x44F87171);
            RenderUtils.drawRoundedOutline(ctx, p[0] - 2, p[1] - 2, width(size) + 4, height(size) + 4, 5, color);
            if (widget == selected) {
                String label = widget.id() + "  " + width(size) + "×" + height(size);
                // The label sits 16 px above the widget but is clamped to y 1, so a widget at the
                // top keeps its label on screen.
                RenderUtils.fillRoundRect(ctx, p[0], Math.max(1, p[1] - 16), RenderUtils.textWidth(label, Fonts.Size.SMALL) + 8, 13, 3, 0xE6101018);
                RenderUtils.text(ctx, label, p[0] + 4, Math.max(3, p[1] - 14), 0xFFF2F2F7, Fonts.Size.SMALL);
            }
        }
        drawToolbar(ctx, mouseX, mouseY);
        drawSidebar(ctx, mouseX, mouseY);
    }

    private void measureAndUpdate() {
        long now = System.currentTimeMillis();
        for (HudWidget widget : widgets) {
            // Hidden widgets are still measured so a later visibility toggle has a size ready;
            // only visible ones are updated.
            sizes.put(widget, widget.measure(field_22787));
            if (widget.isVisible()) widget.update(field_22787, now);
        }
        // Refills an empty selection with the first widget, so clearing it by clicking empty space
        // lasts only until the next frame.
        if (selected == null && !widgets.isEmpty()) selected = widgets.get(0);
    }

    private int[] position(HudWidget widget) {
        int[] r = HudStack.rects().get(widget.id());
        // Uses the stack's rectangle when the widget keeps its default layout or is a stack proxy;
        // otherwise the position comes from its anchor and offsets.
        if (r != null && (widget.isDefaultLayout() || widget instanceof HudStack.StackProxyWidget)) return new int[] {r[0], r[1]};
        return HudWidgetLayout.position(widget, sizes.get(widget), uiW(), uiH());
    }

    private void drawGrid(class_332 ctx) {
        RenderUtils.flush(ctx);
        // Equals panelX() - 8, the same right limit the drag clamp uses.
        int right = uiW() - PANEL_WIDTH - 16;
        for (int x = 0; x < right; x += GRID_SIZE) {
            int color = x % 32 == 0 ? 0x18FFFFFF : 0x0BFFFFFF;
            // Vertical lines start at y 40, below the toolbar band that drags also keep clear of.
            ctx.method_25294(x, 40, x + 1, uiH(), color);
        }
        for (int y = 40; y < uiH(); y += GRID_SIZE) {
            int color = y % 32 == 0 ? 0x18FFFFFF : 0x0BFFFFFF;
            ctx.method_25294(0, y, right, y + 1, color);
        }
    }

    private void drawGuides(class_332 ctx) {
        RenderUtils.flush(ctx);
        if (guideX != Integer.MIN_VALUE) ctx.method_25294(guideX, 40, guideX + 1, uiH(), RenderUtils.accentA(176));
        if (guideY != Integer.MIN_VALUE) ctx.method_25294(0, guideY, uiW() - PANEL_WIDTH - 16, guideY + 1, RenderUtils.accentA(176));
    }

    private void drawToolbar(class_332 ctx, int mouseX, int mouseY) {
        RenderUtils.text(ctx, "Редактор HUD", 12, 12, 0xFFF2F2F7, Fonts.Size.TITLE);
        Layout.Size size = toolbar.measure(uiW() - 24);
        // Right-aligns the toolbar 8 px left of the sidebar but never lets it start left of x 12.
        int x = Math.max(12, panelX() - 8 - Math.round(size.width()));
        toolbar.arrange(x, 8, size.width(), size.height());
        toolbar.render(ctx, 0);
    }

    private final class ToolbarButton implements Layout.Node {
        private final String text;
        private float x, y, width, height;

        private ToolbarButton(String text) {
            this.text = text;
        }

        @Override
        public Layout.Size measure(float availableWidth) {
            return new Layout.Size(RenderUtils.textWidth(text, Fonts.Size.SMALL) + 28, 24);
        }

        @Override
        public void arrange(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        @Override
        public void render(class_332 ctx, float deltaMs) {
            // Grid and guides buttons light up from their flags; the reset-all button never shows
            // as active.
            boolean active = this == gridButton ? gridEnabled : this == guidesButton && guidesEnabled;
            button(ctx, Math.round(x), Math.round(y), Math.round(width), Math.round(height), text, active,
                contains(currentMouseX, currentMouseY));
        }

        private boolean contains(double mx, double my) {
            return HudEditorScreen.contains(mx, my, Math.round(x), Math.round(y), Math.round(width), Math.round(height));
        }
    }

    private void drawSidebar(class_332 ctx, int mouseX, int mouseY) {
        int px = panelX();
        int py = 42;
        // The panel is at least 220 px tall even on short screens.
        int ph = Math.max(220, uiH() - 50);
        RenderUtils.flatCard(ctx, px, py, PANEL_WIDTH, ph, 12, 0xE6101018, 0x12FFFFFF);
        RenderUtils.text(ctx, "Мини-настройки", px + 12, py + 10, 0xFFF2F2F7, Fonts.Size.BODY);
        if (selected == null) {
            RenderUtils.text(ctx, "Виджеты не найдены", px + 12, py + 38, 0xFFB4B4C6, Fonts.Size.SMALL);
            return;
        }
        RenderUtils.textClip(ctx, selected.displayName(), px + 12, py + 32, 164, 0xFFF2F2F7, Fonts.Size.DESC);
        RenderUtils.textClip(ctx, selected.id(), px + 12, py + 44, 164, 0xFFB4B4C6, Fonts.Size.SMALL);

        int visibleY = py + 60;
        // This row's rectangle must stay equal to the one sidebarClick tests.
        boolean hover = contains(mouseX, mouseY, px + 10, visibleY, 168, 22);
        RenderUtils.flatCard(ctx, px + 10, visibleY, 168, 22, 6, hover ? 0xFF16161F : 0xFF0A0A11, 0x12FFFFFF);
        RenderUtils.text(ctx, "Видимость", px + 20, visibleY + 6, 0xFFC2C2D4, Fonts.Size.DESC);
        RenderUtils.flatSwitch(ctx, px + PANEL_WIDTH - 48, visibleY + 5, 28, 12, selected.isVisible() ? 1 : 0);

        RenderUtils.text(ctx, "Якорь", px + 12, py + 91, 0xFFB4B4C6, Fonts.Size.SMALL);
        HudAnchor[] anchors = HudAnchor.values();
        // Anchors fill rows of three, 32 px apart horizontally and 25 px vertically; index 4 lands
        // in column 1, row 1, at px + 44, py + 130. sidebarClick repeats the same math.
        for (int i = 0; i < anchors.length; i++) {
            int ax = px + 12 + (i % 3) * 32;
            int ay = py + 105 + (i / 3) * 25;
            boolean active = selected.getAnchor() == anchors[i];
            RenderUtils.flatCard(ctx, ax, ay, 27, 21, 4,
                active ? RenderUtils.accentA(85) : 0xFF0A0A11,
                active ? RenderUtils.accentA(208) : 0x12FFFFFF);
            RenderUtils.iconCircle(ctx, ax + 10, ay + 7, 7, active ? RenderUtils.accent() : 0xFFB4B4C6);
        }

        RenderUtils.text(ctx, "Смещение, %", px + 112, py + 91, 0xFFB4B4C6, Fonts.Size.SMALL);
        // Rows at py + 108 and py + 139, with minus and plus at px + 128 and px + 160, match the
        // hit boxes in sidebarClick.
        offsetRow(ctx, mouseX, mouseY, px, py + 108, "X", selected.getOffsetXPercent());
        offsetRow(ctx, mouseX, mouseY, px, py + 139, "Y", selected.getOffsetYPercent());
        int resetY = py + 176;
        button(ctx, px + 12, resetY, 164, 22, "Сбросить виджет", false, contains(mouseX, mouseY, px + 12, resetY, 164, 22));
        RenderUtils.text(ctx, "ЛКМ — выбрать и перетащить", px + 12, Math.min(py + 211, uiH() - 31), 0xFFB4B4C6, Fonts.Size.SMALL);
        RenderUtils.text(ctx, "ESC — назад", px + 12, uiH() - 17, 0xFFB4B4C6, Fonts.Size.SMALL);
    }

    private void offsetRow(class_332 ctx, int mouseX, int mouseY, int panelX, int y, String axis, float value) {
        RenderUtils.text(ctx, axis, panelX + 116, y + 6, 0xFFC2C2D4, Fonts.Size.DESC);
        int minusX = panelX + 128;
        int plusX = panelX + 160;
        button(ctx, minusX, y, 20, 20, "−", false, contains(mouseX, mouseY, minusX, y, 20, 20));
        button(ctx, plusX, y, 20, 20, "+", false, contains(mouseX, mouseY, plusX, y, 20, 20));
        // Locale.ROOT keeps a dot as the decimal separator whatever the system locale is.
        RenderUtils.textCentered(ctx, String.format(Locale.ROOT, "%.1f", value), panelX + 149, y + 6, 0xFFF2F2F7, Fonts.Size.SMALL);
    }

    private static void button(class_332 ctx, int x, int y, int w, int h, String text, boolean active, boolean hovered) {
        // Active state wins over hover for both fill and border.
        int bg = active ? RenderUtils.accentA(72) : hovered ? 0xFF16161F : 0xFF0A0A11;
        int border = active ? RenderUtils.accentA(160) : hovered ? RenderUtils.accentA(101) : 0x12FFFFFF;
        RenderUtils.flatCard(ctx, x, y, w, h, 5, bg, border);
        // Centres a 9 px text line vertically; for a 22 px button the text starts 6 px down.
        RenderUtils.textCentered(ctx, text, x + w / 2, y + (h - 9) / 2, active ? 0xFFF2F2F7 : 0xFFC2C2D4, Fonts.Size.SMALL);
    }

    @Override
    protected boolean mouseClickedDesign(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; the rest go to the superclass.
        if (button != 0) return super.mouseClickedDesign(mouseX, mouseY, button);
        if (gridButton.contains(mouseX, mouseY)) { gridEnabled = !gridEnabled; return true; }
        if (guidesButton.contains(mouseX, mouseY)) { guidesEnabled = !guidesEnabled; return true; }
        // Clears the stack's stored rectangles first, then resets each widget's own layout;
        // nothing is pushed to undo.
        if (resetAllButton.contains(mouseX, mouseY)) { HudStack.resetAll(); for (HudWidget w : widgets) w.resetLayout(); return true; }
        // Any press at or right of panelX() is routed to the sidebar, even outside the card.
        if (mouseX >= panelX()) return sidebarClick(mouseX, mouseY);
        measureAndUpdate();
        // Walks backwards so the widget drawn last, and so on top, wins the hit.
        for (int i = widgets.size() - 1; i >= 0; i--) {
            HudWidget widget = widgets.get(i);
            if (!widget.isVisible()) continue;
            Layout.Size size = sizes.get(widget);
            int[] p = position(widget);
            // The hit box extends 2 px on every side, matching the drawn outline.
            if (contains(mouseX, mouseY, p[0] - 2, p[1] - 2, width(size) + 4, height(size) + 4)) {
                selected = widget;
                // The snapshot is taken at press, before any movement, so undo restores the layout
                // from before the drag; a plain click also adds an entry and clears redo.
                pushUndo(widget);
                grabX = mouseX - p[0];
                grabY = mouseY - p[1];
                // The bottom-right 7 px of the box starts a resize; for a widget at 100,50 sized
                // 60×20 that needs mouse x ≥ 153 and y ≥ 63.
                if (mouseX >= p[0] + width(size) - 7 && mouseY >= p[1] + height(size) - 7) resizing = widget;
                else dragging = widget;
                return true;
            }
        }
        selected = null;
        return true;
    }

    private boolean sidebarClick(double mouseX, double mouseY) {
        // With nothing selected the click is still consumed.
        if (selected == null) return true;
        int px = panelX();
        int py = 42;
        // Sidebar edits skip the undo stack and do not save here; they are persisted by a later
        // HudManager.save call, such as the one in method_25419.
        if (contains(mouseX, mouseY, px + 10, py + 60, 168, 22)) { selected.setVisible(!selected.isVisible()); return true; }
        HudAnchor[] anchors = HudAnchor.values();
        for (int i = 0; i < anchors.length; i++) {
            int ax = px + 12 + (i % 3) * 32;
            int ay = py + 105 + (i / 3) * 25;
            if (contains(mouseX, mouseY, ax, ay, 27, 21)) { selected.setAnchor(anchors[i]); return true; }
        }
        // Each button moves the offset by 0.5 percent on one axis.
        if (contains(mouseX, mouseY, px + 128, py + 108, 20, 20)) { nudgeOffset(-0.5f, 0); return true; }
        if (contains(mouseX, mouseY, px + 160, py + 108, 20, 20)) { nudgeOffset(0.5f, 0); return true; }
        if (contains(mouseX, mouseY, px + 128, py + 139, 20, 20)) { nudgeOffset(0, -0.5f); return true; }
        if (contains(mouseX, mouseY, px + 160, py + 139, 20, 20)) { nudgeOffset(0, 0.5f); return true; }
        if (contains(mouseX, mouseY, px + 12, py + 176, 164, 22)) { selected.resetLayout(); return true; }
        return true;
    }

    private void nudgeOffset(float x, float y) {
        // Requires selected to be non-null; sidebarClick checks this before calling.
        selected.setOffsetsPercent(selected.getOffsetXPercent() + x, selected.getOffsetYPercent() + y);
    }

    @Override
    protected boolean mouseDraggedDesign(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Checked before dragging; only one of the two is set by a press.
        if (resizing != null && button == 0) {
            Layout.Size base = sizes.get(resizing);
            // Resize derives scale from how far the cursor sits from the widget's left edge
            // relative to the current width, clamped to 0.5–2.0. Example: scale 1.0, left edge 90,
            // mouse at 150, width 100 gives 1.0 * 60 / 100 = 0.6. The width floor of 8 keeps a tiny
            // or empty widget from dividing by zero.
            float scale = Math.max(0.5f, Math.min(2.0f, resizing.getScale() * (float) (mouseX - position(resizing)[0]) / Math.max(8, width(base))));
            resizing.setScale(scale);
            // Re-measured at once so hit tests and the next resize step use the new size.
            sizes.put(resizing, resizing.measure(field_22787));
            return true;
        }
        if (dragging != null && button == 0) {
            Layout.Size size = sizes.get(dragging);
            int x = (int) Math.round(mouseX - grabX);
            int y = (int) Math.round(mouseY - grabY);
            // Rounds to the nearest grid line; x 13 becomes 13 / 8 = 1.625, rounds to 2, and ends
            // at 16.
            if (gridEnabled) { x = Math.round(x / (float) GRID_SIZE) * GRID_SIZE; y = Math.round(y / (float) GRID_SIZE) * GRID_SIZE; }
            // Cleared on every move so a stale guide disappears when nothing snaps this time.
            guideX = Integer.MIN_VALUE;
            guideY = Integer.MIN_VALUE;
            // Guides run after grid rounding, so a nearby guide can override grid alignment.
            if (guidesEnabled) { x = snapX(dragging, x, size); y = snapY(dragging, y, size); }
            // Keeps x in 0..panelX() - 8 - width; the inner max keeps the upper bound at 0 or more
            // when the widget is wider than the area, and y keeps the same pattern from 40 down to
            // uiH() - height.
            x = Math.max(0, Math.min(x, Math.max(0, panelX() - 8 - width(size))));
            y = Math.max(40, Math.min(y, Math.max(40, uiH() - height(size))));
            dragCollision = intersectsAny(dragging, x, y, width(size), height(size));
            // A colliding spot is not applied, so the widget stays at its last clear position
            // while tinted red.
            if (!dragCollision) HudWidgetLayout.moveTo(dragging, x, y, size, uiW(), uiH());
            return true;
        }
        return super.mouseDraggedDesign(mouseX, mouseY, button, deltaX, deltaY);
    }

    private boolean intersectsAny(HudWidget moving, int x, int y, int w, int h) {
        for (HudWidget other : widgets) {
            if (other == moving || !other.isVisible()) continue;
            int[] p = position(other); Layout.Size os = sizes.get(other);
            // Strict comparisons mean widgets that only touch edges do not count as overlapping.
            if (x < p[0] + width(os) && x + w > p[0] && y < p[1] + height(os) && y + h > p[1]) return true;
        }
        return false;
    }

    /**
     * Tries the dragged widget's left, centre and right against the left, centre and right of
     * every other visible widget, then against the screen centre on the extra last pass. Only a
     * strictly smaller distance replaces the best, so ties keep the earlier candidate. Example:
     * proposed 97, width 40, other at 60 with width 80: own left 97 sits 3 from 100, giving 100;
     * own right 137 is also 3 from 140 but does not replace it.
     */
    private int snapX(HudWidget widget, int proposed, Layout.Size size) {
        int bestDistance = SNAP_DISTANCE + 1;
        int bestPosition = proposed;
        int bestGuide = Integer.MIN_VALUE;
        int[] ownOffsets = {0, width(size) / 2, width(size)};
        for (int i = 0; i < widgets.size() + 1; i++) {
            if (i == widgets.size()) {
                int gx = uiW() / 2;
                for (int own : ownOffsets) {
                    int distance = Math.abs(proposed + own - gx);
                    if (distance < bestDistance) { bestDistance = distance; bestPosition = gx - own; bestGuide = gx; }
                }
                continue;
            }
            HudWidget other = widgets.get(i);
            if (other == widget || !other.isVisible()) continue;
            int[] p = position(other);
            for (int edge = 0; edge < 3; edge++) {
                int gx = p[0] + (edge == 0 ? 0 : edge == 1 ? width(sizes.get(other)) / 2 : width(sizes.get(other)));
                for (int own : ownOffsets) {
                    int distance = Math.abs(proposed + own - gx);
                    if (distance < bestDistance) { bestDistance = distance; bestPosition = gx - own; bestGuide = gx; }
                }
            }
        }
        guideX = bestGuide;
        return bestPosition;
    }

    /**
     * Same search as snapX on the vertical axis, with uiH() / 2 as the screen-centre candidate.
     */
    private int snapY(HudWidget widget, int proposed, Layout.Size size) {
        int bestDistance = SNAP_DISTANCE + 1;
        int bestPosition = proposed;
        int bestGuide = Integer.MIN_VALUE;
        int[] ownOffsets = {0, height(size) / 2, height(size)};
        for (int i = 0; i < widgets.size() + 1; i++) {
            if (i == widgets.size()) {
                int gy = uiH() / 2;
                for (int own : ownOffsets) {
                    int distance = Math.abs(proposed + own - gy);
                    if (distance < bestDistance) { bestDistance = distance; bestPosition = gy - own; bestGuide = gy; }
                }
                continue;
            }
            HudWidget other = widgets.get(i);
            if (other == widget || !other.isVisible()) continue;
            int[] p = position(other);
            for (int edge = 0; edge < 3; edge++) {
                int gy = p[1] + (edge == 0 ? 0 : edge == 1 ? height(sizes.get(other)) / 2 : height(sizes.get(other)));
                for (int own : ownOffsets) {
                    int distance = Math.abs(proposed + own - gy);
                    if (distance < bestDistance) { bestDistance = distance; bestPosition = gy - own; bestGuide = gy; }
                }
            }
        }
        guideY = bestGuide;
        return bestPosition;
    }

    @Override
    protected boolean mouseReleasedDesign(double mouseX, double mouseY, int button) {
        // Saves only when a drag or resize was in progress; other releases go to the superclass.
        if (button == 0 && (dragging != null || resizing != null)) {
            dragging = null;
            resizing = null;
            dragCollision = false;
            guideX = Integer.MIN_VALUE;
            guideY = Integer.MIN_VALUE;
            HudManager.save();
            return true;
        }
        return super.mouseReleasedDesign(mouseX, mouseY, button);
    }

    private void pushUndo(HudWidget w) {
        if (w == null) return;
        undoStack.push(new LayoutSnapshot(w, w.getAnchor(), w.getOffsetXPercent(), w.getOffsetYPercent(), w.getScale(), w.isVisible()));
        while (undoStack.size() > 40) undoStack.removeLast();
        // A new action invalidates anything that could be redone.
        redoStack.clear();
    }

    private void applySnapshot(LayoutSnapshot s, Deque<LayoutSnapshot> reverseTarget) {
        if (s == null || s.widget == null) return;
        HudWidget w = s.widget;
        // The widget's current state goes onto the opposite stack before restoring, so repeated
        // undo and redo alternate between the same two layouts.
        reverseTarget.push(new LayoutSnapshot(w, w.getAnchor(), w.getOffsetXPercent(), w.getOffsetYPercent(), w.getScale(), w.isVisible()));
        w.setAnchor(s.anchor);
        w.setOffsetsPercent(s.xPct, s.yPct);
        w.setScale(s.scale);
        w.setVisible(s.visible);
        // Restoring also selects the widget and saves at once.
        selected = w;
        HudManager.save();
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int key = input.comp_4795();
        // The modifier bitmask is read once for both Ctrl and Shift tests.
        boolean ctrl = (input.comp_4797() & GLFW.GLFW_MOD_CONTROL) != 0;
        boolean shift = (input.comp_4797() & GLFW.GLFW_MOD_SHIFT) != 0;
        // Ctrl+Z undoes and Ctrl+Y redoes. With an empty stack the key falls
        // through to the checks below.
        if (ctrl && key == GLFW.GLFW_KEY_Z && !undoStack.isEmpty()) { applySnapshot(undoStack.pop(), redoStack); return true; }
        if (ctrl && key == GLFW.GLFW_KEY_Y && !redoStack.isEmpty()) { applySnapshot(redoStack.pop(), undoStack); return true; }
        // Стрелки двигают выбранный виджет на 1px (с Shift — на 10px)
        if (selected != null && (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN)) {
            // Each arrow press adds its own undo entry and clears redo.
            pushUndo(selected);
            int stepPx = shift ? 10 : 1;
            int dx = key == GLFW.GLFW_KEY_LEFT ? -stepPx : key == GLFW.GLFW_KEY_RIGHT ? stepPx : 0;
            int dy = key == GLFW.GLFW_KEY_UP ? -stepPx : key == GLFW.GLFW_KEY_DOWN ? stepPx : 0;
            // The fallback measure call runs on every arrow press, even when sizes already holds
            // an entry.
            Layout.Size sz = sizes.getOrDefault(selected, selected.measure(field_22787));
            int[] pos = position(selected);
            // Uses the same clamps as dragging but skips grid rounding, guides and collision
            // checks.
            int nx = Math.max(0, Math.min(pos[0] + dx, Math.max(0, panelX() - 8 - width(sz))));
            int ny = Math.max(40, Math.min(pos[1] + dy, Math.max(40, uiH() - height(sz))));
            HudWidgetLayout.moveTo(selected, nx, ny, sz, uiW(), uiH());
            HudManager.save();
            return true;
        }
        // G toggles the grid with or without modifiers.
        if (key == GLFW.GLFW_KEY_G) { gridEnabled = !gridEnabled; return true; }
        return super.method_25404(input);
    }

    private int panelX() {
        // Leaves an 8 px margin between the sidebar and the right edge.
        return uiW() - PANEL_WIDTH - 8;
    }

    private static int width(Layout.Size size) {
        return Math.round(size.width());
    }

    private static int height(Layout.Size size) {
        return Math.round(size.height());
    }

    private static boolean contains(double mouseX, double mouseY, int x, int y, int w, int h) {
        // Half-open: the right and bottom edges are outside, so touching rectangles never share a
        // pixel.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    @Override
    public void method_25419() {
        // Saves before leaving; when field_22787 is set, parent is passed to its method_1507,
        // otherwise the superclass handles closing.
        HudManager.save();
        if (field_22787 != null) field_22787.method_1507(parent);
        else super.method_25419();
    }

    @Override
    public boolean method_25421() { return false; }
}
