package com.tallavo.client.ui;

import com.tallavo.client.render.Fonts;

/**
 * Базовый виджет UI: прямоугольник + анимация + входящие события.
 *
 * Жизненный цикл кадра:
 *   1. measure(availableWidth)                 — желаемый размер;
 *   2. arrange(x, y, width, height)            — реально занятые координаты;
 *   3. update(deltaMs, mouseX, mouseY)         — анимации и hover;
 *   4. render(ctx, deltaMs)                    — отрисовка.
 *
 * Методы Layout.Box переопределяются только там, где нужна нестандартная логика.
 */
public abstract class Widget extends Layout.Box {
    /** Hover-анимация: 0..1. */
    protected float hoverT;
    /** Press-анимация: 0..1. */
    protected float pressT;
    /** Value-анимация: 0..1. */
    protected float valueT;
    /** Кэш hover состояния на последнем кадре. */
    public boolean hovered;
    /** Флаг «нажали, но ещё не отпустили». */
    protected boolean pressed;
    /** Флаг «поле активно» для TextField и т.п. */
    protected boolean focused;

    /** Высота строки по умолчанию — по шрифту DESC. */
    protected float defaultHeight() { return Fonts.lineHeight(Fonts.Size.DESC) + 8f; }

    @Override
    protected Layout.Size measureChildren(float availableWidth) {
        // Среди Layout.Box «measureChildren» по нашей терминологии — собственный размер.
        return new Layout.Size(measureWidth(availableWidth), measureHeight());
    }

    /** Желаемая ширина при заданной доступной. */
    protected abstract float measureWidth(float availableWidth);

    /** Желаемая высота — по умолчанию стандартная строка. */
    protected float measureHeight() { return defaultHeight(); }

    @Override
    protected void arrangeChildren(float x, float y, float width, float height) {
        // По умолчанию виджет — лист, без детей.
    }

    /** Покадровое обновление. Анимации используют time-based lerp, чтобы не зависеть от FPS. */
    public void update(float deltaMs, double mouseX, double mouseY) {
        // Hover glow fades out while the widget is pressed, so hover and press animations do not
        // show at the same time.
        float target = hovered && !pressed ? 1f : 0f;
        hoverT = approach(hoverT, target, deltaMs, 120f);
        pressT = approach(pressT, pressed ? 1f : 0f, deltaMs, 180f);
    }

    /** Time-based exponential lerp. durationMs — постоянная времени. */
    protected static float approach(float current, float target, float deltaMs, float durationMs) {
        // Because the weight is 1 - e^(-dt/tau), the result does not depend on frame rate. With a
        // 120 ms constant and a 16 ms frame, k is about 0.125. The floor of 1 on the duration also
        // keeps a zero duration from dividing by zero.
        float k = 1f - (float) Math.exp(-deltaMs / Math.max(1f, durationMs));
        return current + (target - current) * k;
    }

    /** Принадлежит ли точка виджету. */
    public boolean contains(double mx, double my) {
        // The left and top edges are inclusive and the right and bottom edges are exclusive, so
        // two widgets that touch never both claim the same point.
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    /** Возвращает true, если событие поглощено — дальше по дереву не передаём. */
    public boolean mouseClicked(double mx, double my, int button) { return false; }
    /**
     * The default release clears pressed but does not consume the event, so other widgets still
     * receive it.
     */
    public boolean mouseReleased(double mx, double my, int button) { pressed = false; return false; }
    public boolean mouseDragged(double mx, double my) { return false; }
    public boolean keyPressed(int key) { return false; }
    /** Введённый символ (charTyped экрана); true — символ поглощён. */
    public boolean charTyped(char chr) { return false; }

    public void setFocused(boolean f) { this.focused = f; }
    public boolean isFocused() { return focused; }
}
