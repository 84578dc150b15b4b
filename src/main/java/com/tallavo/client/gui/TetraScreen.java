/*
 * Base for the mod's screens: it draws a configurable background once per frame and runs subclass
 * drawing and input in design coordinates, which are screen pixels divided by Theme.ui().
 * method_25394 resets the background guard, draws the background, opens the Theme UI scope and
 * converts the mouse position. It then calls renderContent and the superclass render, closes the
 * scope and flushes RenderUtil. The final mouse overrides convert positions and forward them to
 * the Design hooks, which return false unless a subclass overrides them.
 */
package com.tallavo.client.gui;

import com.tallavo.TallaVoMod;
import com.tallavo.client.render.RenderUtil;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** Base screen: dark surfaces and mouse mapping into design coordinates after GUI scaling. */
public abstract class TetraScreen extends class_437 {

    /** Guards against drawing the background more than once per frame. */
    private boolean backgroundDrawn;

    /**
     * Zero means no backdrop fill; scrimColor is drawn on top when dimming applies.
     */
    protected int backgroundColor = 0x00000000;
    protected int scrimColor = 0x4D000000;
    protected boolean blurBackground = false;

    protected TetraScreen(class_2561 title) {
        super(title);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        if (backgroundDrawn) {
            return;
        }
        backgroundDrawn = true;
        if (blurBackground && Theme.blurStrength() > 0f) {
            try {
                method_57734(context);
            } catch (IllegalStateException ignored) {
                // blur may be unavailable here; the screen keeps working without it
            }
        }
        if (backgroundColor != 0) {
            context.method_25294(0, 0, this.field_22789, this.field_22790, backgroundColor);
        }
        TetraConfig cfg = TallaVoMod.config();
        // Without a loaded config the scrim still applies; with a config, menuDim set to false
        // turns it off.
        int scrim = cfg == null || cfg.menuDim ? scrimColor : 0;
        if (scrim != 0) {
            context.method_25294(0, 0, this.field_22789, this.field_22790, scrim);
        }
        // The decorations below apply only to TetraMenuScreen instances.
        if (cfg != null && this instanceof TetraMenuScreen) {
            if (cfg.menuGlow) {
                int color = Theme.accentAlpha(18);
                context.method_25294(0, 0, this.field_22789, 2, color);
                context.method_25294(0, this.field_22790 - 2, this.field_22789, this.field_22790, color);
            }
            if (cfg.menuScanlines) {
                // Draws a one-pixel line every 4 rows.
                for (int y = 0; y < this.field_22790; y += 4) {
                    context.method_25294(0, y, this.field_22789, y + 1, 0x0CFFFFFF);
                }
            }
            if (cfg.menuHalftone) {
                // Draws a one-pixel dot every 16 units on both axes, starting at 8.
                for (int y = 8; y < this.field_22790; y += 16) {
                    for (int x = 8; x < this.field_22789; x += 16) {
                        context.method_25294(x, y, x + 1, y + 1, 0x18FFFFFF);
                    }
                }
            }
            if (cfg.menuParticles) {
                // Ticks advance every 40 ms. Particle i moves right by i%3+1 pixels per tick and
                // down by one pixel every two ticks, wrapping around the screen; for example, i=1,
                // tick 100 and width 400 give x = (83+200) mod 400 = 283. Math.max keeps floorMod
                // from getting a zero size.
                long tick = System.currentTimeMillis() / 40L;
                for (int i = 0; i < 24; i++) {
                    int x = Math.floorMod(i * 83 + (int) (tick * (i % 3 + 1)), Math.max(1, this.field_22789));
                    int y = Math.floorMod(i * 47 + (int) (tick / 2), Math.max(1, this.field_22790));
                    context.method_25294(x, y, x + 1, y + 1, Theme.accentAlpha(55));
                }
            }
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Cleared each frame so that method_25420 draws here and any later call in the same frame
        // returns early.
        backgroundDrawn = false;
        method_25420(context, mouseX, mouseY, delta);
        Theme.beginUi(context);
        int dmx = Theme.toDesignXi(mouseX);
        int dmy = Theme.toDesignYi(mouseY);
        renderContent(context, dmx, dmy, delta);
        super.method_25394(context, dmx, dmy, delta);
        Theme.endUi(context);
        // Сбросить накопленную отрисовку RenderUtil в конце кадра экрана.
        RenderUtil.flush(context);
    }

    protected abstract void renderContent(class_332 context, int mouseX, int mouseY, float delta);

    /**
     * Gives the size in design units; for example, width 960 at ui 1.5 gives 640.
     */
    protected int uiW() { return Math.round(this.field_22789 / Theme.ui()); }
    protected int uiH() { return Math.round(this.field_22790 / Theme.ui()); }

    @Override
    public final boolean method_25402(class_11909 click, boolean doubled) {
        return mouseClickedDesign(Theme.toDesignX(click.comp_4798()), Theme.toDesignY(click.comp_4799()), click.method_74245());
    }

    public final boolean method_25406(class_11909 click) {
        return mouseReleasedDesign(Theme.toDesignX(click.comp_4798()), Theme.toDesignY(click.comp_4799()), click.method_74245());
    }

    public final boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        // Drag deltas are also scaled into design units; scroll amounts in method_25401 are passed
        // on unscaled.
        return mouseDraggedDesign(Theme.toDesignX(click.comp_4798()), Theme.toDesignY(click.comp_4799()), click.method_74245(), deltaX / Theme.ui(), deltaY / Theme.ui());
    }

    public final boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        return mouseScrolledDesign(Theme.toDesignX(mouseX), Theme.toDesignY(mouseY), horizontal, vertical);
    }

    protected boolean mouseClickedDesign(double mouseX, double mouseY, int button) { return false; }
    protected boolean mouseReleasedDesign(double mouseX, double mouseY, int button) { return false; }
    protected boolean mouseDraggedDesign(double mouseX, double mouseY, int button, double deltaX, double deltaY) { return false; }
    protected boolean mouseScrolledDesign(double mouseX, double mouseY, double horizontal, double vertical) { return false; }

}
