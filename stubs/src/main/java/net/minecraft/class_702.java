package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's ParticleManager (class_702): keeps the spawned particles in a list. */
public class class_702 {
    public final List<class_703> particles = new ArrayList<>();
    public class_638 world;

    public class_702() {
    }

    public class_702(class_638 world) {
        this.world = world;
    }

    /** addParticle: creates a particle and keeps it. */
    public class_703 method_3056(class_2394 parameters, double x, double y, double z,
            double velocityX, double velocityY, double velocityZ) {
        class_703 particle = new class_703(world, parameters, x, y, z, velocityX, velocityY, velocityZ);
        particles.add(particle);
        return particle;
    }

    /** Ages the particles and drops the expired ones. */
    public void tick() {
        particles.removeIf(p -> !p.tick());
    }
}
