package net.minecraft;

/** Stand-in for Minecraft's ParticleEffect (class_2394): what kind of particle to spawn. */
public interface class_2394 {
    /** CRIT */
    class_2394 CRIT = new Simple(class_2960.method_60655("minecraft", "crit"));

    /** A particle effect that is just a type id. */
    record Simple(class_2960 id) implements class_2394 {
    }
}
