/*
 * Draws a fixed test panel of rounded rectangles, borders, glow, a gradient, a pill, a
 * side-by-side fill and scissor clipping, then prints SdfRenderer status beside them. The
 * constructor sets an opaque backdrop and turns off scrim and blur. method_25426 logs two theme
 * colours through SdfRenderer. renderContent lays everything out in design units from uiW and uiH
 * and takes no input.
 */
package com.tallavo.client.gui;

import com.tallavo.client.render.RenderUtil;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.client.render.shader.SdfRenderer;
import com.tallavo.core.theme.Theme;

import net.minecraft.class_2561;
import net.minecraft.class_332;

/**
 * Стенд для проверки SDF-шейдеров скругления.
 */
public final class SdfTestScreen extends TetraScreen {
    private static final int PAD = 24;

    public SdfTestScreen() {
        super(class_2561.method_43470("SDF Test"));
        this.backgroundColor = 0xFF0B0B10;
        this.scrimColor = 0;
        this.blurBackground = false;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        SdfRenderer.logColor("accent", Theme.accent());
        SdfRenderer.logColor("accentSecondary", Theme.accentSecondary());
    }

    @Override
    protected void renderContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        int w = uiW();
        int h = uiH();
        int panelX = PAD;
        int panelY = PAD;
        int panelW = w - PAD * 2;
        int panelH = h - PAD * 2;

        // Подложка теста
        RenderUtil.shadow(ctx, panelX, panelY, panelW, panelH, 18f, 0x66000000, 10f);
        RenderUtil.roundedRect(ctx, panelX, panelY, panelW, panelH, 18f, 0xEB0F0F14, 1f, 0x12FFFFFF);

        int x = panelX + 24;
        int y = panelY + 24;
        RenderUtil.roundedRect(ctx, x, y, 220f, 20f, 10f, Theme.accentAlpha(46), 1f, Theme.accentLine());
        RenderUtils.text(ctx, "SDF shader test", x + 12, y + 6, 0xFFF2F2F7);

        y += 40;
        // Базовая сетка скруглений
        int[] radii = {0, 4, 6, 10, 12, 18, 24};
        for (int r : radii) {
            RenderUtil.roundedRect(ctx, x, y, 90f, 56f, r, 0xFF17171F, 1f, 0x12FFFFFF);
            RenderUtils.text(ctx, "r=" + r, x + 8, y + 24, 0xFF8E8E9A);
            x += 102;
        }

        // Бордеры
        x = panelX + 24;
        // Each test row moves y down by 76: a 56-tall tile plus a 20-unit gap.
        y += 76;
        for (int i = 1; i <= 4; i++) {
            // The fill is fully transparent, so only the border, with widths 1 to 4, shows.
            RenderUtil.roundedRect(ctx, x, y, 90f, 56f, 12f, 0x00000000, i, Theme.accentLine());
            RenderUtils.text(ctx, "b=" + i, x + 8, y + 24, 0xFF8E8E9A);
            x += 102;
        }

        // Glow / градиенты
        x = panelX + 24;
        y += 76;
        RenderUtil.roundedRect(ctx, x, y, 120f, 56f, 12f, 0xFF17171F, 1f, 0x12FFFFFF);
        RenderUtil.glowRect(ctx, x, y, 120f, 56f, 12f, Theme.accentAlpha(102), 12f);
        RenderUtils.text(ctx, "glow", x + 8, y + 24, 0xFF8E8E9A);
        x += 140;

        RenderUtil.gradientRect(ctx, x, y, 120f, 56f, 12f, Theme.accent(), Theme.accentSecondary());
        RenderUtils.text(ctx, "gradient", x + 8, y + 24, 0xFFFFFFFF);
        x += 140;

        // Пилюля
        RenderUtil.roundedRect(ctx, x, y, 120f, 40f, 20f, 0xFF17171F, 1f, 0x12FFFFFF);
        RenderUtils.text(ctx, "pill", x + 8, y + 16, 0xFF8E8E9A);

        // Сравнение SDF и vanilla
        x = panelX + 24;
        y += 76;
        RenderUtil.roundedRect(ctx, x, y, 80f, 40f, 8f, Theme.accent());
        RenderUtils.text(ctx, "sdf", x + 8, y + 26, 0xFFFFFFFF);

        x += 92;
        // Flushes what RenderUtils has queued before the plain ctx fill, so the two squares come
        // out in call order for the comparison.
        RenderUtils.flush(ctx);
        ctx.method_25294(x, y, x + 80, y + 40, Theme.accent());
        RenderUtils.text(ctx, "vanilla", x + 8, y + 26, 0xFFFFFFFF);

        // Скиссор-тест
        x = panelX + 24;
        y += 56;
        int boxW = 220;
        int boxH = 80;
        RenderUtil.pushScissor(ctx, x, y, x + boxW, y + boxH);
        // Eight bars are placed 30 apart, and the last spans x+210 to x+234, running 14 units past
        // the 220-wide scissor box to show the clipping; even-numbered bars use the accent colour.
        for (int i = 0; i < 8; i++) {
            RenderUtil.roundedRect(ctx, x + i * 30, y + 10, 24f, 60f, 6f, i % 2 == 0 ? Theme.accentAlpha(153) : 0xFF17171F);
        }
        RenderUtil.popScissor(ctx);
        // The outline is drawn after popScissor, so it is not clipped.
        RenderUtil.roundedRect(ctx, x, y, boxW, boxH, 12f, 0x00000000, 1f, 0x24FFFFFF);

        // Статус
        String info = "SDF: " + SdfRenderer.statusLine();
        RenderUtils.text(ctx, info, x + boxW + 16, y + 16, 0xFF8E8E9A);
        RenderUtils.text(ctx, "compile: " + SdfRenderer.compileStatus() + " | link: " + SdfRenderer.linkStatus(),
                x + boxW + 16, y + 30, 0xFF8E8E9A);
        RenderUtils.text(ctx, "prog: " + SdfRenderer.programId() + " | quads/frame: " + SdfRenderer.frameQuads() + " | last: " + SdfRenderer.lastQuads(),
                x + boxW + 16, y + 44, 0xFF8E8E9A);
        // The error line is drawn only when SdfRenderer reports an error.
        if (!SdfRenderer.lastError().isEmpty()) {
            RenderUtils.text(ctx, "err: " + SdfRenderer.lastError(), x + boxW + 16, y + 58, 0xFF8E8E9A);
        }
        RenderUtils.text(ctx, "accent: 0x" + String.format("%08X", Theme.accent())
                        + " | gui scale " + Theme.ui(),
                x + boxW + 16, y + 72, 0xFF8E8E9A);
    }
}
