package net.minecraft;

/** Stand-in for Minecraft's Particle (class_703): a plain particle with position, velocity and age. */
public class class_703 {
    public final class_638 world;
    public final class_2394 effect;
    public double x;
    public double y;
    public double z;
    public double velocityX;
    public double velocityY;
    public double velocityZ;
    public int age;
    /**
     * Fixed at 20; Minecraft's particles pick a random maximum age.
     */
    public int maxAge = 20;

    public class_703(class_638 world, class_2394 effect, double x, double y, double z,
            double velocityX, double velocityY, double velocityZ) {
        this.world = world;
        this.effect = effect;
        this.x = x;
        this.y = y;
        this.z = z;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.velocityZ = velocityZ;
    }

    /** Moves by the velocity; returns false once the particle is too old. */
    public boolean tick() {
        x += velocityX;
        y += velocityY;
        z += velocityZ;
        return ++age < maxAge;
    }
}
