/*
 * Base for HUD widgets that apply one scale factor to both their size and their drawing.
 * Subclasses measure and draw in unscaled units from a 0,0 origin. measure multiplies that size by
 * getScale, and render translates to the given position, scales, draws the content, flushes
 * SdfRenderer and then pops the matrix. Both methods are final, so the reported size and the drawn
 * size always use the same factor.
 */
package com.tallavo.client.hud;

import com.tallavo.client.render.shader.SdfRenderer;
import com.tallavo.client.ui.Layout;

import net.minecraft.class_310;
import net.minecraft.class_332;

/** Базовый HUD-виджет с единым масштабом содержимого. */
public abstract class ScaledHudWidget extends BaseHudWidget {
    protected ScaledHudWidget(String id, String name, HudAnchor anchor, float offsetX, float offsetY) {
        super(id, name, anchor, offsetX, offsetY);
    }

    @Override
    public final Layout.Size measure(class_310 client) {
        Layout.Size raw = measureContent(client);
        return new Layout.Size(raw.width() * getScale(), raw.height() * getScale());
    }

    @Override
    public final void render(class_332 ctx, int x, int y, float delta) {
        ctx.method_51448().pushMatrix();
        ctx.method_51448().translate(x, y);
        ctx.method_51448().scale(getScale(), getScale());
        renderContent(ctx, delta);
        // The flush runs before popMatrix, while this widget's translate and scale are still on
        // the stack.
        SdfRenderer.flush(ctx);
        ctx.method_51448().popMatrix();
    }

    protected abstract Layout.Size measureContent(class_310 client);
    protected abstract void renderContent(class_332 ctx, float delta);
}
