package net.minecraft;

/** Stand-in for Minecraft's StatusEffectInstance (class_1293): an effect with duration and amplifier. */
public class class_1293 {
    public class_6880<class_1291> effect;
    /** Ticks left; -1 is infinite. */
    public int duration;
    public int amplifier;

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_1293(class_6880<class_1291> effect, int duration) {
        this(effect, duration, 0);
    }

    /** getEffectType */
    public class_6880<class_1291> method_5579() {
        return effect;
    }

    /** getDuration */
    public int method_5584() {
        return duration;
    }

    /** getAmplifier */
    public int method_5578() {
        return amplifier;
    }

    /** isInfinite */
    public boolean method_48559() {
        return duration == -1;
    }

    /** Counts one tick down; returns false once the effect has run out. */
    public boolean tick() {
        if (method_48559()) return true;
        if (duration > 0) duration--;
        return duration > 0;
    }
}
