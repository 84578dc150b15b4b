/*
 * Renders a keystrokes panel in the bottom-left stack: movement key tiles, two mouse button tiles
 * that show clicks in the last second, a wide bottom bar tile, and optionally a bar graph of click
 * history. Each frame, renderInner polls both mouse buttons through GLFW, records press edges in
 * the LMB and RMB deques and drops stamps older than 1000 ms. Every 250 ms it writes the combined
 * count into the circular CPS_HIST buffer. build() creates the widget tree once, lazily;
 * afterwards each frame updates the tiles through set() before root is measured, arranged at the
 * placed position and drawn.
 */
package com.tallavo.client.hud;

import com.tallavo.TallaVoMod;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.HudDrag;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.client.ui.Containers;
import com.tallavo.client.ui.Layout;
import com.tallavo.client.ui.Widget;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;

import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1041;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_9779;

import org.lwjgl.glfw.GLFW;

public final class KeystrokesHud {

    /**
     * TILE is the side of a square tile, GAP the spacing between rows and between tiles, and
     * SPACE_H the height of the bottom bar tile.
     */
    private static final float TILE = 26f;

    private static final float GAP = 3f;

    private static final float SPACE_H = 8f;
    /**
     * W and H are the panel size without the graph. H is three rows of 26 plus the 8 px bar and
     * three gaps of 3 (78+8+9=95); W is three tiles plus two gaps (78+6=84).
     */
    private static final int W = 84;
    private static final int H = 95;

    /**
     * Press timestamps in milliseconds, oldest first; after trimming, each deque's size is that
     * button's click count for the last second.
     */
    private static final Deque<Long> LMB = new ArrayDeque<>();
    private static final Deque<Long> RMB = new ArrayDeque<>();
    /**
     * Ring buffer of 20 samples taken 250 ms apart, about five seconds of history. cpsHistIdx is
     * the next slot to overwrite, which is also the oldest sample.
     */
    private static final int[] CPS_HIST = new int[20];
    private static int cpsHistIdx = 0;
    private static long nextCpsSampleMs = 0;
    /**
     * Button state from the previous frame, so only the released-to-pressed transition counts as a
     * click rather than every frame a button is held.
     */
    private static boolean lastLmb, lastRmb;

    /**
     * Built by build() on first draw and reused afterwards; renderInner pushes fresh state into
     * the tiles with set() every frame.
     */
    private static Containers.Column root;
    private static KeyTile tileW, tileA, tileS, tileD;
    private static KeyTile tileLmb, tileRmb;
    private static KeyTile tileSpace;

    private KeystrokesHud() {}

    public static void init() {
        HudRenderCallback.EVENT.register(KeystrokesHud::render);
    }

    public static int panelTop(TetraConfig cfg, int screenH) {
        // A null config or a negative keystrokesY means no saved position, so the default sits H
        // plus HudEdge.MARGIN above the bottom edge. The result is then clamped by HudEdge.clampY
        // using H, without the graph strip.
        int y = cfg != null && cfg.keystrokesY >= 0 ? cfg.keystrokesY : screenH - H - HudEdge.MARGIN;
        return HudEdge.clampY(y, H, screenH);
    }

    public static int panelHeight() {
        return H;
    }

    /**
     * A fixed-size tile whose measured width and height are exactly the values given to its
     * constructor; down switches it to accent colors and dark text.
     */
    private static final class KeyTile extends Widget {

        private final String label;

        private final boolean showValue;

        private final float tileW;

        private final float tileH;
        private String value = "";
        private boolean down;

        KeyTile(String label, boolean showValue) {
            this(label, showValue, TILE, TILE);
        }

        KeyTile(String label, boolean showValue, float w, float h) {
            this.label = label;
            this.showValue = showValue;
            this.tileW = w;
            this.tileH = h;
        }

        void set(boolean down, String value) {
            this.down = down;
            this.value = value;
        }

        @Override
        protected float measureWidth(float availableWidth) {
            return tileW;
        }

        @Override
        protected float measureHeight() {
            return tileH;
        }

        @Override
        public void render(class_332 ctx, float deltaMs) {

            int bg = down ? themeAccent() : 0xE60D0D14;
            int border = down ? themeAccentLine() : 0x12FFFFFF;
            RenderUtils.flatCard(ctx, (int) x, (int) y, (int) width, (int) height, 6, bg, border);
            // showValue tiles draw the label at the top and the value right-aligned at the bottom.
            // The bottom offset is taken from TILE, which matches because only the square mouse
            // tiles use showValue.
            if (showValue) {
                RenderUtils.textCentered(ctx, label, (int) (x + width / 2), (int) (y + 2),
                        down ? 0xFF0B0B12 : 0xFFC2C2D4, Fonts.Size.DESC);
                Fonts.drawValueRight(ctx, value, (int) (x + width - 3),
                        (int) (y + TILE - Fonts.lineHeight(Fonts.Size.SMALL) - 2),
                        down ? 0xFF0B0B12 : 0xFFB4B4C6, Fonts.Size.SMALL);
            } else {
                // Other tiles center the label vertically, (height - lineHeight) / 2 below the top
                // edge.
                RenderUtils.textCentered(ctx, label, (int) (x + width / 2),
                        (int) (y + (height - Fonts.lineHeight(Fonts.Size.BODY)) / 2),
                        down ? 0xFF0B0B12 : 0xFFC2C2D4, Fonts.Size.BODY);
            }
        }

        private static int themeAccent() {
            return RenderUtils.accent();
        }

        private static int themeAccentLine() {
            return RenderUtils.accentA(0xCC);
        }
    }

    /**
     * Builds four rows in one column. Spacers keep the grid three columns wide, so the W tile sits
     * above S and the mouse row ends with an empty column. The last row holds the single bar tile,
     * W pixels wide.
     */
    private static void build() {
        root = new Containers.Column();
        root.gap(GAP);

        Containers.Row r1 = new Containers.Row();
        r1.gap(GAP).justify(Layout.Justify.CENTER);
        r1.add(new Containers.Spacer(TILE, TILE));
        tileW = new KeyTile("W", false);
        r1.add(tileW);
        r1.add(new Containers.Spacer(TILE, TILE));

        Containers.Row r2 = new Containers.Row();
        r2.gap(GAP).justify(Layout.Justify.CENTER);
        tileA = new KeyTile("A", false);
        tileS = new KeyTile("S", false);
        tileD = new KeyTile("D", false);
        r2.add(tileA);
        r2.add(tileS);
        r2.add(tileD);

        Containers.Row r3 = new Containers.Row();
        r3.gap(GAP).justify(Layout.Justify.CENTER);
        tileLmb = new KeyTile("ЛКМ", true);
        tileRmb = new KeyTile("ПКМ", true);
        r3.add(tileLmb);
        r3.add(tileRmb);
        r3.add(new Containers.Spacer(TILE, TILE));

        Containers.Row r4 = new Containers.Row();
        r4.gap(GAP);
        tileSpace = new KeyTile("", false, W, SPACE_H);
        r4.add(tileSpace);

        root.add(r1);
        root.add(r2);
        root.add(r3);
        root.add(r4);
    }

    private static void render(class_332 ctx, class_9779 tickCounter) {

        Theme.beginUi(ctx); try { renderInner(ctx, tickCounter); } finally { Theme.endUi(ctx); }
    }

    private static void renderInner(class_332 ctx, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        TetraConfig cfg = TallaVoMod.config();
        if (cfg == null || !cfg.keystrokesHud || cfg.screenshotMode || client.field_1690.field_1842
                || client.field_1724 == null) return;

        class_1041 window = client.method_22683();
        long handle = window.method_4490();
        long now = System.currentTimeMillis();

        boolean lmb = GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        boolean rmb = GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS;
        // A stamp is recorded only on the frame a button first reads pressed, so a button held for
        // ten frames adds one click.
        if (lmb && !lastLmb) LMB.addLast(now);
        if (rmb && !lastRmb) RMB.addLast(now);
        // Trimming follows and relies on stamps being appended in time order: a stamp at 4000
        // stays until now exceeds 5000.
        lastLmb = lmb;
        lastRmb = rmb;
        while (!LMB.isEmpty() && now - LMB.peekFirst() > 1000L) LMB.pollFirst();
        while (!RMB.isEmpty() && now - RMB.peekFirst() > 1000L) RMB.pollFirst();

        // sample combined clicks per second every 250 ms for the graph
        if (now >= nextCpsSampleMs) {
            // The sample is the left plus right count, so 5 and 2 write 7; the index then wraps
            // from 19 back to 0.
            nextCpsSampleMs = now + 250L;
            CPS_HIST[cpsHistIdx] = LMB.size() + RMB.size();
            cpsHistIdx = (cpsHistIdx + 1) % CPS_HIST.length;
        }

        // Built on the first frame that passes the checks above, so the tiles exist before set()
        // is called on them below.
        if (root == null) build();

        // The graph adds 18 px to the placed height: a 15 px card starting 3 px below the tiles.
        int graphH = cfg.keystrokesShowCpsGraph ? 18 : 0;
        int totalH = H + graphH;

        int[] kpos = HudStack.place("keystrokes",
                HudStack.Corner.BL, W, totalH);
        int kx = kpos[0];
        int ky = kpos[1];
        // Dragged positions are written back into cfg.keystrokesX and cfg.keystrokesY through the
        // two setters.
        boolean hovered = HudDrag.handle("keystrokes", cfg, kx, ky, W, totalH,
                v -> cfg.keystrokesX = v, v -> cfg.keystrokesY = v);

        // Each binding goes through isDown, which returns false for a null binding, when
        // method_1415() is true, or when the lookup fails.
        boolean w = isDown(window, client.field_1690.field_1894);
        boolean a = isDown(window, client.field_1690.field_1913);
        boolean s = isDown(window, client.field_1690.field_1881);
        boolean d = isDown(window, client.field_1690.field_1849);
        boolean space = isDown(window, client.field_1690.field_1903);
        tileW.set(w, "");
        tileA.set(a, "");
        tileS.set(s, "");
        tileD.set(d, "");
        tileLmb.set(lmb, String.valueOf(LMB.size()));
        tileRmb.set(rmb, String.valueOf(RMB.size()));
        tileSpace.set(space, "");

        // root is measured at width W and then arranged at the placed corner before render, so the
        // tiles have the x, y, width and height that KeyTile.render reads.
        Layout.Size size = root.measure(W);
        root.arrange(kx, ky, W, size.height());
        root.render(ctx, 0f);

        if (cfg.keystrokesShowCpsGraph) {
            int gy = ky + H + 3;
            RenderUtils.flatCard(ctx, kx, gy, W, 15, 5, 0xE60D0D14, 0x12FFFFFF);
            // A floor of 6 keeps small counts from filling the bar, and any larger sample becomes
            // the scale. With max 6, a sample of 3 gives round(3/6*9)=5 px.
            int maxCps = 6;
            for (int v : CPS_HIST) {
                if (v > maxCps) maxCps = v;
            }
            // (84-10)/20 = 3 px per bar, so the 20 bars span 60 px starting 5 px in.
            int barW = Math.max(2, (W - 10) / CPS_HIST.length);
            for (int i = 0; i < CPS_HIST.length; i++) {
                // Starting at cpsHistIdx draws the oldest sample first, so the newest bar is on
                // the right.
                int idx = (cpsHistIdx + i) % CPS_HIST.length;
                int v = CPS_HIST[idx];
                // A zero sample still gets a 1 px bar, drawn in faint white instead of the accent.
                int bh = Math.max(1, Math.round(v / (float) maxCps * 9f));
                RenderUtils.fillRoundRect(ctx, kx + 5 + i * barW, gy + 12 - bh,
                        Math.max(1, barW - 1), bh, 1, v > 0 ? RenderUtils.accent() : 0x33FFFFFF);
            }
        }
        if (hovered) {
            RenderUtils.text(ctx, "перетащи", kx, ky - 10, 0xFFB4B4C6, Fonts.Size.SMALL);
        }
    }

    private static boolean isDown(class_1041 window, class_304 keyBinding) {
        // Any exception from the key lookup returns false, and negative codes are rejected before
        // the window is queried.
        if (keyBinding == null || keyBinding.method_1415()) return false;
        try {
            int code = class_3675.method_15981(keyBinding.method_1428()).method_1444();
            return code >= 0 && class_3675.method_15987(window, code);
        } catch (Exception e) {
            return false;
        }
    }

}
