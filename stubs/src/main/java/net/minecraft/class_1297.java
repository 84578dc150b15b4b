package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Stand-in for Minecraft's Entity (class_1297): position, velocity, look, size, flags and a tick that falls to the ground. */
public class class_1297 {
    public class_1937 world;
    public UUID uuid = UUID.randomUUID();
    public String name = "Entity";
    protected double x;
    protected double y;
    protected double z;
    /** prevX */
    public double field_6014;
    /** prevY */
    public double field_6036;
    /** prevZ */
    public double field_5969;
    protected float yaw;
    protected float pitch;
    public float prevYaw;
    /** prevPitch */
    public float field_6004;
    protected class_243 velocity = class_243.ZERO;
    public boolean onGround = true;
    /** age: ticks lived. */
    public int field_6012;
    /** fallDistance */
    public double field_6017;
    public float width = 0.6F;
    public float height = 1.8F;
    public float eyeHeight = 1.62F;
    public boolean invisible;
    public boolean sneaking;
    public boolean touchingWater;
    public boolean submergedInWater;
    public boolean removed;
    public int air = 300;
    /** Ticks left burning; the first-person fire overlay shows while above 0. */
    public int fireTicks;
    /** Sounds this entity played, in order. */
    public final List<class_3414> playedSounds = new ArrayList<>();

    public class_1297() {
    }

    /** Whether the entity burns. */
    public boolean isOnFire() {
        return fireTicks > 0;
    }

    public class_1297(class_1937 world) {
        this.world = world;
    }

    /** getX */
    public double method_23317() {
        return x;
    }

    /** getY */
    public double method_23318() {
        return y;
    }

    /** getZ */
    public double method_23321() {
        return z;
    }

    /** getEntityPos */
    public class_243 method_73189() {
        return new class_243(x, y, z);
    }

    /** getBlockPos */
    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Moves there with no interpolation from the old position. */
    public void teleport(double x, double y, double z) {
        setPosition(x, y, z);
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
    }

    /** getYaw */
    public float method_36454() {
        return yaw;
    }

    /** getPitch */
    public float method_36455() {
        return pitch;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public void setPitch(float pitch) {
        this.pitch = Math.max(-90.0F, Math.min(90.0F, pitch));
    }

    /** getYaw(tickDelta) */
    public float method_5705(float tickDelta) {
        return prevYaw + (yaw - prevYaw) * tickDelta;
    }

    /** getPitch(tickDelta) */
    public float method_5695(float tickDelta) {
        return field_6004 + (pitch - field_6004) * tickDelta;
    }

    /** changeLookDirection: turns by 0.15 degrees per unit of mouse movement. */
    public void method_5872(double cursorDeltaX, double cursorDeltaY) {
        float dPitch = (float) cursorDeltaY * 0.15F;
        float dYaw = (float) cursorDeltaX * 0.15F;
        setPitch(pitch + dPitch);
        setYaw(yaw + dYaw);
        field_6004 = Math.max(-90.0F, Math.min(90.0F, field_6004 + dPitch));
        prevYaw += dYaw;
    }

    /** getVelocity */
    public class_243 method_18798() {
        return velocity;
    }

    public void setVelocity(class_243 velocity) {
        this.velocity = velocity;
    }

    public void setVelocity(double x, double y, double z) {
        this.velocity = new class_243(x, y, z);
    }

    /** isOnGround */
    public boolean method_24828() {
        return onGround;
    }

    /** getWidth */
    public float method_17681() {
        return width;
    }

    /** getHeight */
    public float method_17682() {
        return height;
    }

    /** getStandingEyeHeight */
    public float method_5751() {
        return eyeHeight;
    }

    /** getUuid */
    public UUID method_5667() {
        return uuid;
    }

    /** getName */
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /** getEntityWorld */
    public class_1937 method_73183() {
        return world;
    }

    /** isAlive */
    public boolean method_5805() {
        return !removed;
    }

    /** isInvisible */
    public boolean method_5767() {
        return invisible;
    }

    /** isInvisibleTo */
    public boolean method_5756(class_1657 player) {
        // The player is ignored here. In Minecraft, a spectator, or a teammate whose team shows
        // friendly invisibles, still sees the entity.
        return method_5767();
    }

    /** isSneaking */
    public boolean method_5715() {
        return sneaking;
    }

    /** isInSneakingPose */
    public boolean method_18276() {
        // Same as the sneaking flag here. Minecraft reads the crouching pose, which can differ
        // from sneaking.
        return sneaking;
    }

    /** isTouchingWater */
    public boolean method_5799() {
        return touchingWater;
    }

    /** isSubmergedInWater */
    public boolean method_5869() {
        return submergedInWater;
    }

    /** getAir */
    public int method_5669() {
        return air;
    }

    /** distanceTo */
    public float method_5739(class_1297 other) {
        return (float) Math.sqrt(method_5858(other));
    }

    /** squaredDistanceTo */
    public double method_5858(class_1297 other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** playSound: recorded in playedSounds. */
    public void method_5783(class_3414 sound, float volume, float pitch) {
        // Only records the sound. Volume and pitch are ignored and nothing plays, unlike
        // Minecraft.
        playedSounds.add(sound);
    }

    /** Takes damage; a plain entity takes none. */
    public boolean damage(float amount) {
        return false;
    }

    /** One game tick: keeps the last position and look, ages, then moves by the velocity. */
    public void tick() {
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        prevYaw = yaw;
        field_6004 = pitch;
        field_6012++;
        move();
    }

    /** Moves by the velocity; off the ground it falls until it lands on a block or the ground height. */
    protected void move() {
        double vx = velocity.field_1352, vy = velocity.field_1351, vz = velocity.field_1350;
        double support = supportY();
        if (onGround && vy <= 0 && y > support + 1.0E-6) onGround = false;
        if (!onGround || vy > 0) {
            double ny = y + vy;
            if (vy <= 0 && ny <= support) {
                ny = support;
                onGround = true;
                vy = 0;
                field_6017 = 0;
            } else {
                onGround = false;
                if (vy < 0) field_6017 -= vy;
                vy = (vy - 0.08) * 0.98;
            }
            y = ny;
        }
        x += vx;
        z += vz;
        double drag = onGround ? 0.6 : 0.91;
        vx = Math.abs(vx * drag) < 0.003 ? 0 : vx * drag;
        vz = Math.abs(vz * drag) < 0.003 ? 0 : vz * drag;
        velocity = new class_243(vx, vy, vz);
    }

    /** The height the feet rest on: the top of the nearest solid block below, or the ground height. */
    protected double supportY() {
        if (world == null) return Double.NEGATIVE_INFINITY;
        int bx = (int) Math.floor(x), bz = (int) Math.floor(z);
        int top = (int) Math.floor(y + 1.0E-6) - 1;
        for (int by = top; by > top - 256; by--) {
            if (world.isSolid(bx, by, bz)) return Math.max(by + 1, world.groundY);
        }
        return world.groundY;
    }
}
