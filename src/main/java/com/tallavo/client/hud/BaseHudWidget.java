/*
 * Base class for HUD widgets that keeps identity, the current and default anchor and percentage
 * offsets, visibility and scale. update is final and throttles calls to the subclass's updateData
 * to at most one per 125 ms. The setters normalise their input: offsets are clamped to ±100, scale
 * to 0.5–2, and a null anchor becomes TOP_LEFT. resetLayout and isDefaultLayout compare against
 * the values given to the constructor, which are stored as passed.
 */
package com.tallavo.client.hud;

import net.minecraft.class_310;

/**
 * Базовая реализация {@link HudWidget}: хранит id, привязку, смещение, масштаб и видимость, а также реализует
 * обновление данных с ограничением частоты. Подклассу нужно реализовать {@link #updateData(class_310, long)}.
 */
public abstract class BaseHudWidget implements HudWidget {

    /** Минимальный интервал пересчёта данных (~8 раз в секунду). */
    private static final long UPDATE_INTERVAL_MS = 125L;

    private final String id;
    private final String displayName;
    private final HudAnchor defaultAnchor;
    private final float defaultOffsetX;
    private final float defaultOffsetY;

    private HudAnchor anchor;
    private float offsetX;
    private float offsetY;
    private boolean visible = true;
    /**
     * Long.MIN_VALUE marks "never updated"; update checks it first, so the overflowing subtraction
     * is never relied on.
     */
    private long lastUpdate = Long.MIN_VALUE;
    private float scale = 1.0f;

    protected BaseHudWidget(String id, String displayName,
                            HudAnchor anchor, float offsetXPercent, float offsetYPercent) {
        this.id = id;
        this.displayName = displayName;
        this.defaultAnchor = anchor;
        this.defaultOffsetX = offsetXPercent;
        this.defaultOffsetY = offsetYPercent;
        this.anchor = anchor;
        this.offsetX = offsetXPercent;
        this.offsetY = offsetYPercent;
    }

    @Override
    public final String id() {
        return id;
    }

    @Override
    public String displayName() {
        return displayName;
    }

    @Override
    public final void update(class_310 client, long nowMillis) {
        // Skips only when less than 125 ms has passed and the clock has not moved backwards.
        // Example: last 1000, now 1100 skips; now 1125 runs; now 900 runs and becomes the new
        // base.
        if (lastUpdate != Long.MIN_VALUE && nowMillis - lastUpdate < UPDATE_INTERVAL_MS && nowMillis >= lastUpdate) {
            return;
        }
        lastUpdate = nowMillis;
        updateData(client, nowMillis);
    }

    /**
     * Обновить кэшированные данные виджета. Вызывается не чаще раза в ~125 мс
     * (если время не пошло назад).
     */
    protected abstract void updateData(class_310 client, long nowMillis);

    @Override
    public final HudAnchor getAnchor() {
        return anchor;
    }

    @Override
    public final void setAnchor(HudAnchor anchor) {
        // A null anchor becomes TOP_LEFT, so getAnchor never returns null after this setter.
        this.anchor = anchor == null ? HudAnchor.TOP_LEFT : anchor;
    }

    @Override
    public final float getOffsetXPercent() {
        return offsetX;
    }

    @Override
    public final float getOffsetYPercent() {
        return offsetY;
    }

    @Override
    public final void setOffsetsPercent(float xPercent, float yPercent) {
        this.offsetX = clampPercent(xPercent);
        this.offsetY = clampPercent(yPercent);
    }

    private static float clampPercent(float value) {
        // NaN and infinite values become 0 instead of being clamped, since clamping cannot place
        // them in the ±100 range.
        if (!Float.isFinite(value)) return 0.0f;
        return Math.max(-100.0f, Math.min(100.0f, value));
    }

    @Override
    public final boolean isVisible() {
        return visible;
    }

    @Override
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Совпадают ли якорь и смещения с исходными. */
    @Override
    public boolean isDefaultLayout() {
        // Exact float comparison works because restored values are copied from the same default
        // fields; visibility and scale are not part of this check.
        return anchor == defaultAnchor
                && offsetX == defaultOffsetX
                && offsetY == defaultOffsetY;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public void setScale(float scale) {
        // Scale is kept within 0.5 to 2, so 3.0 becomes 2.0.
        this.scale = Math.max(0.5f, Math.min(2.0f, scale));
    }

    @Override
    public void resetLayout() {
        this.anchor = defaultAnchor;
        this.offsetX = defaultOffsetX;
        this.offsetY = defaultOffsetY;
        // A reset also makes the widget visible and returns its scale to 1, not only its position.
        this.visible = true;
        this.scale = 1.0f;
    }
}
