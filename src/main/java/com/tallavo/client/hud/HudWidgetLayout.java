/*
 * Converts a widget's anchor and percentage offsets into clamped screen pixel coordinates, and
 * converts a dragged pixel position back into those percentages.
 */
package com.tallavo.client.hud;

import com.tallavo.client.ui.Layout;

public final class HudWidgetLayout {

    private HudWidgetLayout() {
    }

    public static int[] position(HudWidget widget, Layout.Size size, int screenWidth, int screenHeight) {
        HudAnchor anchor = widget.getAnchor();
        int w = Math.round(size.width());
        int h = Math.round(size.height());

        // The anchor factor lines up the widget's own matching point with the screen's. With
        // xFactor 0.5, screenWidth 400 and w 100, baseX is 200 - 50 = 150; a 10% offset then adds
        // 40, giving 190 before HudEdge clamps it.
        float baseX = screenWidth * anchor.xFactor() - w * anchor.xFactor();
        float baseY = screenHeight * anchor.yFactor() - h * anchor.yFactor();

        int x = Math.round(baseX + screenWidth * widget.getOffsetXPercent() / 100.0f);
        int y = Math.round(baseY + screenHeight * widget.getOffsetYPercent() / 100.0f);

        return new int[]{
                HudEdge.clampX(x, w, screenWidth),
                HudEdge.clampY(y, h, screenHeight)
        };
    }

    /**
     * Repeats the X formula from position on its own, returning a single int instead of an array.
     */
    public static int positionX(HudWidget widget, Layout.Size size, int screenWidth, int screenHeight) {
        HudAnchor anchor = widget.getAnchor();
        int w = Math.round(size.width());
        float baseX = screenWidth * anchor.xFactor() - w * anchor.xFactor();
        int x = Math.round(baseX + screenWidth * widget.getOffsetXPercent() / 100.0f);
        return HudEdge.clampX(x, w, screenWidth);
    }

    public static int positionY(HudWidget widget, Layout.Size size, int screenWidth, int screenHeight) {
        HudAnchor anchor = widget.getAnchor();
        int h = Math.round(size.height());
        float baseY = screenHeight * anchor.yFactor() - h * anchor.yFactor();
        int y = Math.round(baseY + screenHeight * widget.getOffsetYPercent() / 100.0f);
        return HudEdge.clampY(y, h, screenHeight);
    }

    public static void moveTo(HudWidget widget, int x, int y, Layout.Size size, int screenWidth, int screenHeight) {
        // A zero or negative screen size returns early here, because the percentage conversion
        // below divides by it.
        if (screenWidth <= 0 || screenHeight <= 0) {
            return;
        }
        HudAnchor anchor = widget.getAnchor();
        float baseX = screenWidth * anchor.xFactor() - size.width() * anchor.xFactor();
        float baseY = screenHeight * anchor.yFactor() - size.height() * anchor.yFactor();
        // Inverts position without clamping or rounding: with the numbers above, x 190 gives (190
        // - 150) * 100 / 400 = 10%. This uses the float size rather than position's rounded w and
        // h, so round trips can drift slightly.
        widget.setOffsetsPercent((x - baseX) * 100.0f / screenWidth, (y - baseY) * 100.0f / screenHeight);
    }
}
