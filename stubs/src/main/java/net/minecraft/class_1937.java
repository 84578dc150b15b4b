package net.minecraft;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for Minecraft's World (class_1937): dimension key, time, rain and solid block positions that rays stop at. */
public abstract class class_1937 {
    public static final class_2960 REGISTRY = class_2960.method_60655("minecraft", "dimension");

    public class_5321<class_1937> registryKey = class_5321.of(REGISTRY, class_2960.method_60655("minecraft", "overworld"));
    public boolean isClient = true;
    public final Set<class_2338> solidBlocks = new HashSet<>();
    /** Entities standing on nothing stop falling at this height. */
    public double groundY = 64.0;
    public float rainGradient;
    public float prevRainGradient;
    public class_6880<class_1959> biome = class_1959.entry("plains");

    /** isClient */
    public boolean method_8608() {
        return isClient;
    }

    /** getRegistryKey: the dimension's key. */
    public class_5321<class_1937> method_27983() {
        return registryKey;
    }

    /** getLevelProperties */
    public abstract LevelProperties method_28104();

    /** getTimeOfDay */
    public long method_8532() {
        return method_28104().getTimeOfDay();
    }

    /** getRainGradient: the rain strength eased between the last two ticks. */
    public float method_8430(float delta) {
        return prevRainGradient + (rainGradient - prevRainGradient) * delta;
    }

    /**
     * Both ticks' values are set to the gradient exactly as given, whereas Minecraft first clamps
     * it to 0..1.
     */
    public void setRainGradient(float gradient) {
        this.prevRainGradient = gradient;
        this.rainGradient = gradient;
    }

    /** getBiome: one biome for the whole world. */
    public class_6880<class_1959> method_23753(class_2338 pos) {
        return biome;
    }

    public void addParticle(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) {
    }

    public void setBlock(int x, int y, int z, boolean solid) {
        class_2338 p = new class_2338(x, y, z);
        if (solid) solidBlocks.add(p);
        else solidBlocks.remove(p);
    }

    public boolean isSolid(int x, int y, int z) {
        return solidBlocks.contains(new class_2338(x, y, z));
    }

    /** raycast: walks the ray block by block and stops at the first solid one. */
    public class_3965 method_17742(class_3959 context) {
        // Every position in solidBlocks counts as a full cube and every other position as empty,
        // and the context's shape and fluid settings go unused, whereas Minecraft tests each
        // block's own shape and, when asked, its fluid.
        class_243 a = context.start;
        class_243 b = context.end;
        double dx = b.field_1352 - a.field_1352;
        double dy = b.field_1351 - a.field_1351;
        double dz = b.field_1350 - a.field_1350;
        int x = (int) Math.floor(a.field_1352);
        int y = (int) Math.floor(a.field_1351);
        int z = (int) Math.floor(a.field_1350);
        class_2350 facing = class_2350.getFacing(dx, dy, dz);
        // Minecraft returns a miss at once when start equals end; here a solid start block still
        // gives an inside hit.
        if (isSolid(x, y, z)) {
            return new class_3965(a, facing.opposite(), new class_2338(x, y, z), true);
        }
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dx);
        double tDeltaY = stepY == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dy);
        double tDeltaZ = stepZ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dz);
        double tMaxX = stepX > 0 ? (x + 1 - a.field_1352) / dx : stepX < 0 ? (a.field_1352 - x) / -dx : Double.POSITIVE_INFINITY;
        double tMaxY = stepY > 0 ? (y + 1 - a.field_1351) / dy : stepY < 0 ? (a.field_1351 - y) / -dy : Double.POSITIVE_INFINITY;
        double tMaxZ = stepZ > 0 ? (z + 1 - a.field_1350) / dz : stepZ < 0 ? (a.field_1350 - z) / -dz : Double.POSITIVE_INFINITY;
        while (true) {
            double t;
            class_2350 face;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                x += stepX;
                tMaxX += tDeltaX;
                face = stepX > 0 ? class_2350.field_11039 : class_2350.field_11034;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                y += stepY;
                tMaxY += tDeltaY;
                face = stepY > 0 ? class_2350.field_11033 : class_2350.field_11036;
            } else {
                t = tMaxZ;
                z += stepZ;
                tMaxZ += tDeltaZ;
                face = stepZ > 0 ? class_2350.field_11043 : class_2350.field_11035;
            }
            if (t > 1.0) break;
            if (isSolid(x, y, z)) {
                class_243 hit = new class_243(a.field_1352 + dx * t, a.field_1351 + dy * t, a.field_1350 + dz * t);
                return new class_3965(hit, face, new class_2338(x, y, z), false);
            }
        }
        return class_3965.createMissed(b, facing, new class_2338((int) Math.floor(b.field_1352),
                (int) Math.floor(b.field_1351), (int) Math.floor(b.field_1350)));
    }

    /** Stand-in for the world's properties: the time of day. */
    public interface LevelProperties {
        long getTimeOfDay();
    }
}
