/*
 * Draws a debug page for the mod's text rendering on an opaque backdrop and keeps nothing between
 * frames. renderContent moves a single y cursor down the panel through a metrics row with Latin
 * and Cyrillic samples for every Fonts.Size, a check of whether digits are tabular, a
 * right-aligned value column, and text clipped to several widths. Each block advances y by
 * Fonts.lineHeight of the size it used, so spacing follows the font metrics rather than fixed
 * steps.
 */
package com.tallavo.client.gui;

import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtil;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.core.theme.Theme;

import net.minecraft.class_2561;
import net.minecraft.class_332;

/**
 * Экран отладки шрифтов: все размеры иерархии с метриками ascent/descent/lineHeight,
 * моноширинные цифры, колонка значений с выравниванием вправо и обрезка по ширине.
 */
public final class FontTestScreen extends TetraScreen {

    private static final int PAD = 24;
    private static final String SAMPLE_LAT = "TallaVo 0123456789";
    private static final String SAMPLE_CYR = "Привет, мир! Жёлтый ёжик";

    public FontTestScreen() {
        super(class_2561.method_43470("Font Test"));
        // An opaque background with no scrim or blur keeps glyph edges and metrics easy to
        // inspect.
        backgroundColor = 0xFF0B0B10;
        scrimColor = 0x00000000;
        blurBackground = false;
    }

    @Override
    protected void renderContent(class_332 ctx, int mouseX, int mouseY, float delta) {
        int w = uiW(), h = uiH();
        // The panel is inset by PAD on every side, so it scales with uiW() and uiH().
        int panelX = PAD, panelY = PAD, panelW = w - 2 * PAD, panelH = h - 2 * PAD;
        RenderUtil.shadow(ctx, panelX, panelY, panelW, panelH, 18f, 0x66000000, 10f);
        RenderUtil.roundedRect(ctx, panelX, panelY, panelW, panelH, 18f, 0xEB0F0F14, 1f, 0x12FFFFFF);

        int x = panelX + 24;
        int y = panelY + 20;

        // Шапка и заголовок таблицы метрик
        RenderUtils.text(ctx, "Шрифты TallaVo", x, y, 0xFFF2F2F7, Fonts.Size.TITLE);
        y += Fonts.lineHeight(Fonts.Size.TITLE) + 4;
        RenderUtils.text(ctx, "кегль | ascent | descent | lineHeight | пример", x, y, 0xFF8E8E9A, Fonts.Size.SMALL);
        y += Fonts.lineHeight(Fonts.Size.SMALL) + 4;

        // Each size takes two line heights, one per sample, plus 6; the metric columns sit at
        // fixed offsets 34, 78 and 132, and the samples start at 186.
        for (Fonts.Size size : Fonts.Size.values()) {
            // Таблица метрик + два примера (латиница и кириллица) на каждую точку иерархии
            RenderUtils.text(ctx, String.valueOf(size.px), x, y, 0xFF8E8E9A, Fonts.Size.DESC);
            RenderUtils.text(ctx, String.valueOf(Fonts.ascent(size)), x + 34, y, 0xFF5C5C68, Fonts.Size.DESC);
            RenderUtils.text(ctx, String.valueOf(Fonts.descent(size)), x + 78, y, 0xFF5C5C68, Fonts.Size.DESC);
            RenderUtils.text(ctx, String.valueOf(Fonts.lineHeight(size)), x + 132, y, 0xFF5C5C68, Fonts.Size.DESC);
            RenderUtils.text(ctx, SAMPLE_LAT, x + 186, y, 0xFFF2F2F7, size);
            RenderUtils.text(ctx, SAMPLE_CYR, x + 186, y + Fonts.lineHeight(size), 0xFF8E8E9A, size);
            y += Fonts.lineHeight(size) * 2 + 6;
        }

        y += 8;
        // Моноширинные (табличные) цифры
        RenderUtils.text(ctx, "Моноширинные цифры (tnum)", x, y, 0xFF8E8E9A, Fonts.Size.SMALL);
        y += Fonts.lineHeight(Fonts.Size.SMALL) + 2;
        // Equal widths for four ones and four zeros mean the digits are tabular, and a mismatch is
        // drawn in the accent colour to stand out.
        int w1 = Fonts.measure("1111", Fonts.Size.DESC);
        int w0 = Fonts.measure("0000", Fonts.Size.DESC);
        RenderUtils.text(ctx, "\"1111\" = " + w1 + "px, \"0000\" = " + w0 + "px -> "
                        + (w1 == w0 ? "моноширинные" : "пропорциональные (нужен правый край)"),
                x, y, w1 == w0 ? 0xFFF2F2F7 : Theme.accent(), Fonts.Size.DESC);
        y += Fonts.lineHeight(Fonts.Size.DESC) + 6;

        // Колонка значений, выровненная по правому краю
        RenderUtils.text(ctx, "Колонка значений (выравнивание вправо)", x, y, 0xFF8E8E9A, Fonts.Size.SMALL);
        y += Fonts.lineHeight(Fonts.Size.SMALL) + 2;
        // Values are given a right edge at x + 220, so they line up on their last character
        // whatever their width.
        int colRight = x + 220;
        String[] labels = {"XYZ", "FPS", "Пинг", "CPS", "Время"};
        String[] values = {"128.4 / 62.0 / -310", "144", "37 мс", "12", "14:32:07"};
        for (int i = 0; i < labels.length; i++) {
            RenderUtils.text(ctx, labels[i], x, y, 0xFF8E8E9A, Fonts.Size.DESC);
            Fonts.drawValueRight(ctx, values[i], colRight, y, 0xFFF2F2F7, Fonts.Size.DESC);
            y += Fonts.lineHeight(Fonts.Size.DESC);
        }

        y += 10;
        // Обрезка по ширине
        RenderUtils.text(ctx, "Обрезка по ширине (truncate)", x, y, 0xFF8E8E9A, Fonts.Size.SMALL);
        y += Fonts.lineHeight(Fonts.Size.SMALL) + 2;
        String longText = "Очень длинная подпись, которая не влезает в колонку и должна обрезаться";
        // The same long caption is clipped to four widths to show truncation at several sizes.
        for (int maxW : new int[]{60, 120, 200, 320}) {
            RenderUtils.text(ctx, maxW + "px", x, y, 0xFF5C5C68, Fonts.Size.SMALL);
            RenderUtils.textClip(ctx, longText, x + 46, y, maxW, 0xFFF2F2F7);
            y += Fonts.lineHeight(Fonts.Size.SMALL) + 2;
        }
        RenderUtils.text(ctx, "trim", x, y, 0xFF5C5C68, Fonts.Size.SMALL);
        // Trailing spaces in this sample show how textClip handles whitespace at a narrow 70-pixel
        // limit.
        RenderUtils.textClip(ctx, "Значение с хвостом...   ", x + 46, y, 70, 0xFFF2F2F7);
        y += Fonts.lineHeight(Fonts.Size.SMALL) + 2;

        // Метаданные внизу
        RenderUtils.text(ctx, "GUI scale " + Theme.ui()
                        + " | кегли: 8/9/11/14 | default=" + Fonts.DEFAULT.px,
                panelX + PAD, panelY + panelH - 20, 0xFF5C5C68, Fonts.Size.SMALL);
    }
}
