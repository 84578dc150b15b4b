/*
 * Builds the client UI's layout nodes: leaf nodes that size and draw text or reserve fixed space,
 * and Row, Column, Grid and Stack containers that size and place their children. A parent calls
 * measure with an available width to get a node's preferred size, then arrange with the final
 * rectangle, and only then render, which draws from the rectangle saved by arrange. The containers
 * measure every child again inside arrangeChildren with the width they were given, so nothing from
 * the measure pass has to be cached between the two calls. Children, gap, wrap, align and justify
 * come from the Layout.Box base class.
 */
package com.tallavo.client.ui;

import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_332;

/**
 * Container nodes: {@link Row}, {@link Column}, {@link Grid}, {@link Stack} plus the {@link Label},
 * {@link WrappedLabel} and {@link Spacer} leaf nodes.
 *
 * <p>These own the child sizing/arrange math.
 */
public final class Containers {

    private Containers() {}

    // --- leaves ---------------------------------------------------------------------------

    /** Fixed-size filler. */
    public static final class Spacer implements Layout.Node {
        private final float w, h;
        public Spacer(float w, float h) { this.w = w; this.h = h; }
        /**
         * Ignores availableWidth and always reports the size given to the constructor, so a spacer
         * can be wider than the space offered to it.
         */
        @Override public Layout.Size measure(float availableWidth) { return new Layout.Size(w, h); }
        /**
         * Nothing to record: a spacer only adds its size to the parent's measurement and placement
         * math.
         */
        @Override public void arrange(float x, float y, float width, float height) {}
    }

    /**
     * Single line of text, left-aligned or centered within its arranged width, optionally
     * truncated to a maximum width.
     */
    public static final class Label implements Layout.Node {
        private String text;
        private Fonts.Size size = Fonts.Size.DESC;
        private int color = 0xFFFFFFFF;
        private float maxWidth = -1;          /* -1 = natural; otherwise truncate */
        private boolean centered = false;

        /* arrangement */
        private float x, y, width, height;

        /**
         * A null text becomes "", here and in text(String), so measure, render and Fonts.truncate
         * never receive null.
         */
        public Label(String text) { this.text = text == null ? "" : text; }

        public Label text(String t) { this.text = t == null ? "" : t; return this; }
        public Label size(Fonts.Size s) { this.size = s; return this; }
        public Label color(int c) { this.color = c; return this; }
        /** When set to a non-negative value, the label never exceeds this width and truncates. */
        public Label maxWidth(float w) { this.maxWidth = w; return this; }
        public Label centered(boolean c) { this.centered = c; return this; }

        public String text() { return text; }

        @Override public Layout.Size measure(float availableWidth) {
            // With a non-negative maxWidth the budget is the smaller of maxWidth and the offered
            // width. For example, a maxWidth of 80 offered 120 gives 80. With maxWidth negative
            // the full text is measured, so the reported width can exceed availableWidth.
            float limit = maxWidth >= 0 ? Math.min(maxWidth, availableWidth) : availableWidth;
            // The float limit is cast to int, so a fractional budget such as 80.7 truncates to 80
            // pixels.
            String shown = maxWidth >= 0 ? Fonts.truncate(text, (int) limit, size) : text;
            float w = Fonts.measure(shown, size);
            return new Layout.Size(w, Fonts.lineHeight(size));
        }

        /**
         * Saves the box for render to read. Until this runs, the coordinates keep their default of
         * 0, so a label that is never arranged draws at the origin.
         */
        @Override public void arrange(float px, float py, float width, float height) {
            this.x = px; this.y = py; this.width = width; this.height = height;
        }

        @Override public void render(class_332 ctx, float deltaMs) {
            // Render truncates to maxWidth or the arranged width, whichever is smaller, so the
            // drawn text stays inside the box a narrower container gave it.
            String shown = maxWidth >= 0 ? Fonts.truncate(text, (int) Math.min(maxWidth, width), size) : text;
            // Centering splits the leftover width evenly. In a 100-wide box with 60-wide text, the
            // text starts at x + 20. If the text is wider than the box, the offset is negative and
            // the text starts left of x.
            int tx = (int) (centered ? (x + (width - Fonts.measure(shown, size)) / 2.0f) : x);
            RenderUtils.flush(ctx);
            Fonts.draw(ctx, shown, tx, (int) y, color, size, Fonts.Weight.REGULAR);
        }
    }

    /**
     * Multi-line text. Greedy word-wrap to the available width using {@code Fonts.measure},
     * with an optional extra gap between lines.
     */
    public static final class WrappedLabel implements Layout.Node {
        private final String text;
        private final Fonts.Size size;
        private final int color;
        private final float lineGap;

        private float x, y, width, height;

        public WrappedLabel(String text, Fonts.Size size, int color) {
            this(text, size, color, 0);
        }

        public WrappedLabel(String text, Fonts.Size size, int color, float lineGap) {
            this.text = text == null ? "" : text;
            this.size = size;
            this.color = color;
            this.lineGap = lineGap;
        }

        @Override public Layout.Size measure(float availableWidth) {
            // Clamping to at least 1 keeps the wrap width positive even when a parent offers zero
            // or a negative width.
            List<String> lines = wrap(text, Math.max(1, availableWidth), size);
            float w = 0; for (String l : lines) w = Math.max(w, Fonts.measure(l, size));
            // The gap is counted only between lines. For example, 3 lines of height 9 with lineGap
            // 2 give 27 + 4 = 31.
            float h = lines.size() * Fonts.lineHeight(size)
                    + Math.max(0, lines.size() - 1) * lineGap;
            return new Layout.Size(w, h);
        }

        @Override public void arrange(float px, float py, float width, float height) {
            this.x = px; this.y = py; this.width = width; this.height = height;
        }

        @Override public void render(class_332 ctx, float deltaMs) {
            // Wraps again using the arranged width rather than the measured width, so the drawn
            // line breaks fit the box the parent actually gave.
            List<String> lines = wrap(text, Math.max(1, width), size);
            float ly = y;
            for (String l : lines) {
                RenderUtils.flush(ctx);
                Fonts.draw(ctx, l, (int) x, (int) ly, color, size, Fonts.Weight.REGULAR);
                // Each following line moves down by one line height plus lineGap, matching the
                // height computed in measure.
                ly += Fonts.lineHeight(size) + lineGap;
            }
        }

        /** Greedy word-wrap at the given pixel width using Fonts.measure. */
        public static List<String> wrap(String text, float maxWidth, Fonts.Size size) {
            List<String> lines = new ArrayList<>();
            if (text == null || text.isEmpty()) { lines.add(""); return lines; }
            StringBuilder line = new StringBuilder();
            // Splits only on runs of spaces, so tabs and newlines stay inside words. A leading
            // space produces an empty first token, which the next line skips.
            for (String word : text.split(" +")) {
                if (word.isEmpty()) continue;
                String trial = line.length() == 0 ? word : (line + " " + word);
                // The first word on a line is always accepted, even when it alone is wider than
                // maxWidth. Such a word gets a line of its own and is not cut. Otherwise the word
                // joins the line only while the joined text still fits.
                if (line.length() == 0 || Fonts.measure(trial, size) <= maxWidth) {
                    line.setLength(0);
                    line.append(trial);
                } else {
                    lines.add(line.toString());
                    line.setLength(0);
                    line.append(word);
                }
            }
            if (line.length() > 0) lines.add(line.toString());
            // Text made only of spaces yields no words, so this keeps the result at one empty
            // line. Callers therefore always get at least one line, and measure reports at least
            // one line height.
            if (lines.isEmpty()) lines.add("");
            return lines;
        }
    }

    // --- containers -----------------------------------------------------------------------

    /** Lays children left-to-right with {@code gap}; wraps onto new lines if {@code wrap} is set. */
    public static final class Row extends Layout.Box {
        public Row() { this.align = Layout.Align.START; this.justify = Layout.Justify.START; }

        @Override protected Layout.Size measureChildren(float availableWidth) {
            // Without this early return an empty row would compute gap * (0 - 1), a negative
            // width.
            if (children.isEmpty()) return Layout.Size.ZERO;
            if (!wrap) {
                float w = 0, h = 0;
                for (Layout.Node c : children) {
                    // Every child is offered the row's full available width, not the width left
                    // after its siblings.
                    Layout.Size s = c.measure(availableWidth);
                    w += s.width();
                    h = Math.max(h, s.height());
                }
                // Example: widths 10, 20 and 30 with gap 4 give 60 + 8 = 68.
                w += gap * (children.size() - 1);
                return new Layout.Size(w, h);
            }
            /* Wrapping layout: greedy line-fitting. */
            float lineW = 0, lineH = 0, maxW = 0, totalH = 0;
            for (Layout.Node c : children) {
                Layout.Size s = c.measure(availableWidth);
                // Greedy fitting with availableWidth 50 and gap 4 for three 20-wide children: 20,
                // then 20+4+20 = 44 fits, then 44+4+20 = 68 does not, so the row is two lines that
                // are 44 and 20 wide. The lineW > 0 test stops a child wider than the limit from
                // leaving an empty line in front of it.
                if (lineW > 0 && lineW + gap + s.width() > availableWidth) {
                    maxW = Math.max(maxW, lineW);
                    // The same gap that separates children horizontally also separates wrapped
                    // lines vertically.
                    totalH += lineH + gap;
                    lineW = 0; lineH = 0;
                }
                lineW += (lineW > 0 ? gap : 0) + s.width();
                lineH = Math.max(lineH, s.height());
            }
            maxW = Math.max(maxW, lineW);
            totalH += lineH;
            return new Layout.Size(maxW, totalH);
        }

        @Override protected void arrangeChildren(float x, float y, float width, float height) {
            if (children.isEmpty()) return;
            /* Group children into lines (for wrap or just one line). */
            List<List<Layout.Node>> lines = new ArrayList<>();
            List<Layout.Node> current = new ArrayList<>();
            float pendingW = 0;
            for (Layout.Node c : children) {
                // Lines are grouped with the arranged width, so the breaks can differ from
                // measureChildren when the parent arranges with another width. Without wrap, every
                // child ends up in one line.
                Layout.Size s = c.measure(width);
                if (wrap && !current.isEmpty() && pendingW + gap + s.width() > width) {
                    lines.add(current);
                    current = new ArrayList<>();
                    pendingW = 0;
                }
                pendingW += (current.isEmpty() ? 0 : gap) + s.width();
                current.add(c);
            }
            if (!current.isEmpty()) lines.add(current);

            /* Place each line. */
            float yCursor = y;
            for (List<Layout.Node> line : lines) {
                float lineH = 0, lineW = 0;
                List<Layout.Size> sizes = new ArrayList<>();
                for (Layout.Node c : line) {
                    // Children are measured again here, and their sizes are kept in order so the
                    // placement loop below uses exactly the values that built lineH and lineW.
                    Layout.Size s = c.measure(width);
                    sizes.add(s);
                    lineH = Math.max(lineH, s.height());
                    lineW += s.width();
                }
                lineW += gap * (line.size() - 1);

                /* Justify the line horizontally. */
                float free = width - lineW;
                float offset = 0, extra = 0;
                switch (justify) {
                    case CENTER:       offset = free / 2; break;
                    case END:          offset = free; break;
                    case SPACE_BETWEEN:
                        // Example: width 100, line width 70 and three children give extra 15 after
                        // each child, on top of gap. A single child gets no extra and stays at the
                        // start.
                        if (line.size() > 1) extra = free / (line.size() - 1); break;
                    case SPACE_AROUND:
                        // Example: width 100, line width 70 and three children give extra 10 per
                        // child and a leading offset of 5, so half a share sits before the first
                        // child.
                        if (!line.isEmpty()) { extra = free / line.size(); offset = extra / 2; } break;
                    default: break;
                }

                /* Position children in line. */
                float xCursor = x + offset;
                for (int i = 0; i < line.size(); i++) {
                    Layout.Node c = line.get(i);
                    Layout.Size s = sizes.get(i);
                    // A row's cross axis is vertical: the cross size and offset come from the line
                    // height, and each child keeps its measured width.
                    float ch = crossSize(lineH, s.height(), align);
                    float cy = yCursor + crossOffset(lineH, s.height(), align);
                    c.arrange(xCursor, cy, s.width(), ch);
                    // Advances past the child, the fixed gap and any justify spacing, in the same
                    // order the line width was computed.
                    xCursor += s.width() + gap + extra;
                }
                // Lines stack from y downward. Justify works only along each line, so leftover
                // height below the last line is not distributed.
                yCursor += lineH + gap;
            }
        }
    }

    /** Stacks children top-to-bottom with {@code gap}. */
    public static final class Column extends Layout.Box {
        public Column() { this.align = Layout.Align.START; this.justify = Layout.Justify.START; }

        @Override protected Layout.Size measureChildren(float availableWidth) {
            // As in Row, the early return keeps gap * (0 - 1) from making an empty column's height
            // negative.
            if (children.isEmpty()) return Layout.Size.ZERO;
            float w = 0, h = 0;
            for (Layout.Node c : children) {
                Layout.Size s = c.measure(availableWidth);
                w = Math.max(w, s.width());
                h += s.height();
            }
            h += gap * (children.size() - 1);
            return new Layout.Size(w, h);
        }

        @Override protected void arrangeChildren(float x, float y, float width, float height) {
            if (children.isEmpty()) return;
            /* First pass: measure with full width to compute remaining space. */
            List<Layout.Size> sizes = new ArrayList<>();
            float total = 0;
            for (Layout.Node c : children) {
                // Each child is measured with the arranged width, and each is later given its
                // measured height unchanged. Only the horizontal size can change through align.
                Layout.Size s = c.measure(width);
                sizes.add(s);
                total += s.height();
            }
            total += gap * (children.size() - 1);
            // Free space is measured along the vertical axis, so justify in a column spreads
            // height the way Row spreads width. A negative value means the children overflow the
            // given height.
            float free = height - total;

            float offset = 0, extra = 0;
            switch (justify) {
                case CENTER:       offset = free / 2; break;
                case END:          offset = free; break;
                case SPACE_BETWEEN:
                    if (children.size() > 1) extra = free / (children.size() - 1); break;
                case SPACE_AROUND:
                    if (!children.isEmpty()) { extra = free / children.size(); offset = extra / 2; } break;
                default: break;
            }

            float yCursor = y + offset;
            for (int i = 0; i < children.size(); i++) {
                Layout.Node c = children.get(i);
                Layout.Size s = sizes.get(i);
                float cw = crossSize(width, s.width(), align);
                float cx = x + crossOffset(width, s.width(), align);
                // The child is given exactly its measured height, so justify only moves children
                // and never stretches them.
                c.arrange(cx, yCursor, cw, s.height());
                yCursor += s.height() + gap + extra;
            }
        }
    }

    /** N-column auto-flow grid; each column is as wide as its widest child, each row as tall as its tallest. */
    public static final class Grid extends Layout.Box {
        private int columns = 1;

        /**
         * The column count is clamped to at least 1 here and in columns(int), which keeps the
         * modulo, the division and rowCount free of division by zero.
         */
        public Grid(int columns) { this.columns = Math.max(1, columns); }
        public Grid columns(int c) { this.columns = Math.max(1, c); invalidate(); return this; }

        @Override protected Layout.Size measureChildren(float availableWidth) {
            if (children.isEmpty()) return Layout.Size.ZERO;
            float[] colW = new float[columns];
            // Track sizes come from the widest and tallest child in each track. Every child is
            // still offered the grid's whole width, not the width of its own column.
            float[] rowH = new float[rowCount()];
            for (int i = 0; i < children.size(); i++) {
                Layout.Size s = children.get(i).measure(availableWidth);
                // Children flow row by row. With 3 columns, index 4 lands in column 1 of row 1.
                int c = i % columns;
                int r = i / columns;
                colW[c] = Math.max(colW[c], s.width());
                rowH[r] = Math.max(rowH[r], s.height());
            }
            // Column widths plus gaps between columns. The early return above keeps an empty grid
            // from reporting a width of gaps alone and a negative height.
            float w = 0; for (float v : colW) w += v; w += gap * (columns - 1);
            float h = 0; for (float v : rowH) h += v; h += gap * (rowCount() - 1);
            return new Layout.Size(w, h);
        }

        @Override protected void arrangeChildren(float x, float y, float width, float height) {
            if (children.isEmpty()) return;
            /* Column widths and row heights from the widest/tallest child in each track. */
            float[] colW = new float[columns];
            float[] rowH = new float[rowCount()];
            List<Layout.Size> sizes = new ArrayList<>();
            for (int i = 0; i < children.size(); i++) {
                // These sizes are worked out with the arranged width, so the tracks can differ
                // from measureChildren if the parent arranges with another width.
                Layout.Size s = children.get(i).measure(width);
                sizes.add(s);
                colW[i % columns] = Math.max(colW[i % columns], s.width());
                rowH[i / columns] = Math.max(rowH[i / columns], s.height());
            }

            float[] colX = new float[columns];
            float xCursor = x;
            // Columns start at x and are packed left to right. The grid does not use justify, and
            // any width beyond the tracks stays unused on the right.
            for (int c = 0; c < columns; c++) {
                colX[c] = xCursor;
                xCursor += colW[c] + gap;
            }

            float yCursor = y;
            for (int r = 0; r < rowCount(); r++) {
                for (int c = 0; c < columns; c++) {
                    int i = r * columns + c;
                    // The last row can be partly filled, so the loop stops at the first index past
                    // the final child.
                    if (i >= children.size()) break;
                    Layout.Size s = sizes.get(i);
                    float cw = crossSize(colW[c], s.width(), align);
                    float ch = crossSize(rowH[r], s.height(), align);
                    float cx = colX[c] + crossOffset(colW[c], s.width(), align);
                    float cy = yCursor + crossOffset(rowH[r], s.height(), align);
                    children.get(i).arrange(cx, cy, cw, ch);
                }
                yCursor += rowH[r] + gap;
            }
        }

        /**
         * Rounds up: 7 children in 3 columns give (7 + 2) / 3 = 3 rows, and 6 children give 2
         * rows.
         */
        private int rowCount() { return (children.size() + columns - 1) / columns; }
    }

    /** Children all occupy the same bounding rectangle. */
    public static final class Stack extends Layout.Box {
        /**
         * No empty check is needed here because there is no gap term: an empty stack simply
         * reports a size of 0 by 0.
         */
        @Override protected Layout.Size measureChildren(float availableWidth) {
            float w = 0, h = 0;
            for (Layout.Node c : children) {
                Layout.Size s = c.measure(availableWidth);
                w = Math.max(w, s.width());
                h = Math.max(h, s.height());
            }
            return new Layout.Size(w, h);
        }

        @Override protected void arrangeChildren(float x, float y, float width, float height) {
            for (Layout.Node c : children) {
                Layout.Size s = c.measure(width);
                float cw = crossSize(width, s.width(), align);
                float cx = x + crossOffset(width, s.width(), align);
                // The same align value sets both the horizontal and the vertical offset, but only
                // the width goes through crossSize. The height always stays as measured.
                float cy = y + crossOffset(height, s.height(), align);
                c.arrange(cx, cy, cw, s.height());
            }
        }
    }
}
