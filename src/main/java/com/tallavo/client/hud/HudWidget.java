/*
 * Defines what a HUD element must provide: an id, a measured size, a per-frame update, and
 * rendering at a given pixel position. It also exposes an anchor, percentage offsets, visibility
 * and scale that layout code reads and writes. The default methods make the display name equal the
 * id, report scale 1.0 with a no-op setter, and always report the default layout.
 */
package com.tallavo.client.hud;

import com.tallavo.client.ui.Layout;

import net.minecraft.class_310;
import net.minecraft.class_332;

public interface HudWidget {

    String id();

    default String displayName() {
        return id();
    }

    Layout.Size measure(class_310 client);

    void update(class_310 client, long now);

    void render(class_332 ctx, int x, int y, float tickDelta);

    HudAnchor getAnchor();

    void setAnchor(HudAnchor anchor);

    float getOffsetXPercent();

    float getOffsetYPercent();

    void setOffsetsPercent(float xPercent, float yPercent);

    boolean isVisible();

    void setVisible(boolean visible);

    void resetLayout();

    /**
     * @return {@code true}, если виджет всё ещё стоит в исходном положении
     *         (anchor по-умолчанию + нулевое смещение).
     */
    default boolean isDefaultLayout() {
        return true;
    }

    /** Множитель размера виджета (1.0 = базовый). */
    default float getScale() {
        return 1.0f;
    }

    default void setScale(float scale) {
    }
}
