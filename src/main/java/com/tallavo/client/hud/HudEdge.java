package com.tallavo.client.hud;

/** Clamp HUD card so it stays fully on-screen with a gap from the edges. */
public final class HudEdge {
    private HudEdge() {}

    public static final int MARGIN = 10;

    /**
     * When the card is wider than the screen minus both margins, max falls back to MARGIN and the
     * card pins to the left gap.
     */
    public static int clampX(int x, int w, int screenW) {
        int min = MARGIN;
        int max = Math.max(MARGIN, screenW - w - MARGIN);
        return Math.max(min, Math.min(x, max));
    }

    public static int clampY(int y, int h, int screenH) {
        int min = MARGIN;
        int max = Math.max(MARGIN, screenH - h - MARGIN);
        return Math.max(min, Math.min(y, max));
    }
}
