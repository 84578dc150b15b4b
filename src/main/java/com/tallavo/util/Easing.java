package com.tallavo.util;

import com.tallavo.client.render.RenderUtils;

/** Easing curve: maps progress t in [0, 1] to eased progress. */
@FunctionalInterface
public interface Easing {
    /**
     * Easing::easeOutCubic matches this signature, so it can be passed wherever an Easing is
     * expected.
     */
    float apply(float t);

    /**
     * 1 - (1 - t)^3, the same curve as {@link RenderUtils#easeOut(float)}, which holds the math;
     * t is clamped to [0, 1] there.
     */
    static float easeOutCubic(float t) {
        return RenderUtils.easeOut(t);
    }
}
