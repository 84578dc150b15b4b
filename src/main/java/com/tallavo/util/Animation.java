/*
 * Tweens a float toward a target over a set time, shaping progress with an easing function as
 * update advances it.
 */
package com.tallavo.util;

/**
 * Tiny value animator: tweens a float from current to target over a duration with easing.
 * Call update(dt) each frame, then read value().
 */
public final class Animation {
    private float from;
    private float to;
    private float value;
    private long durationMs;
    private float elapsedMs;
    private float delayMs;
    private Easing easing = Easing::easeOutCubic;
    /**
     * Starts true so update is a no-op until set starts a tween.
     */
    private boolean finished = true;

    public Animation() {
        this(0f);
    }

    public Animation(float initial) {
        this.from = initial; this.to = initial; this.value = initial;
    }

    public void set(float target, long durationMs) {
        set(target, durationMs, easing);
    }

    public void set(float target, long durationMs, Easing easing) {
        // A zero or negative duration snaps straight to the target instead of tweening.
        if (durationMs <= 0) { setImmediate(target); return; }
        // Starting from the current value lets a retarget mid-tween continue without a jump.
        this.from = value;
        this.to = target;
        this.durationMs = durationMs;
        this.elapsedMs = 0;
        this.delayMs = 0;
        this.easing = easing != null ? easing : Easing::easeOutCubic;
        this.finished = false;
    }

    public void setImmediate(float v) {
        this.from = v; this.to = v; this.value = v; this.durationMs = 0; this.elapsedMs = 0; this.finished = true;
    }

    /**
     * Call after set, which clears the delay; negative values become zero.
     */
    public void delay(long ms) { this.delayMs = Math.max(0, ms); }

    public void update(float deltaMs) {
        if (finished) return;
        // Leftover frame time is dropped: with 10 ms of delay and a 16 ms frame, delayMs becomes
        // -6 and the tween starts next frame.
        if (delayMs > 0) { delayMs -= deltaMs; return; }
        // Fractions are kept, so frames shorter than a millisecond still add up.
        elapsedMs += deltaMs;
        if (elapsedMs >= durationMs) { value = to; finished = true; return; }
        float t = durationMs <= 0 ? 1f : elapsedMs / durationMs;
        value = MathUtil.lerp(from, to, easing.apply(t));
    }

    public float value() { return value; }
    public float target() { return to; }
    public boolean isFinished() { return finished; }
    public float progress() { return finished || durationMs <= 0 ? 1f : MathUtil.clamp(elapsedMs / durationMs, 0f, 1f); }
}
