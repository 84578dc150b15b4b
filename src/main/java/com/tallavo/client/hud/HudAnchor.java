package com.tallavo.client.hud;

/**
 * Screen point a HUD widget is placed from. Declared row by row, top-left to bottom-right, so
 * {@code values()} fills the editor's 3×3 anchor grid in order.
 */
public enum HudAnchor {
    /**
     * Each factor is 0, 0.5 or 1. values() is read as the 3×3 grid, so keep three constants per
     * row in this order.
     */
    TOP_LEFT(0f, 0f), TOP_CENTER(0.5f, 0f), TOP_RIGHT(1f, 0f),
    CENTER_LEFT(0f, 0.5f), CENTER(0.5f, 0.5f), CENTER_RIGHT(1f, 0.5f),
    BOTTOM_LEFT(0f, 1f), BOTTOM_CENTER(0.5f, 1f), BOTTOM_RIGHT(1f, 1f);

    private final float xFactor;
    private final float yFactor;

    HudAnchor(float xFactor, float yFactor) {
        this.xFactor = xFactor;
        this.yFactor = yFactor;
    }

    /** Horizontal fraction: 0 left, 0.5 center, 1 right. */
    public float xFactor() {
        return xFactor;
    }

    /** Vertical fraction: 0 top, 0.5 center, 1 bottom. */
    public float yFactor() {
        return yFactor;
    }
}
