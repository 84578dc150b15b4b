package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's ClientWorld (class_638): the client's world with a plain entity list. */
public class class_638 extends class_1937 {
    public final List<class_1297> entities = new ArrayList<>();
    public final class_5271 properties = new class_5271();
    /** The scoreboard objective shown in the sidebar, or null. */
    public class_266 sidebarObjective;
    /** Where addParticle sends particles; the client sets it to its particle manager. */
    public class_702 particleManager;

    public class_638() {
    }

    public void addEntity(class_1297 entity) {
        entity.world = this;
        if (!entities.contains(entity)) entities.add(entity);
    }

    public void removeEntity(class_1297 entity) {
        entities.remove(entity);
    }

    /** getPlayers */
    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 e : entities) {
            if (e instanceof class_742 p) players.add(p);
        }
        return players;
    }

    @Override
    public class_1937.LevelProperties method_28104() {
        return properties;
    }

    @Override
    public void addParticle(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) {
        if (particleManager != null) particleManager.method_3056(effect, x, y, z, vx, vy, vz);
    }

    /** One game tick: the clocks advance and the rain gradient's last value is kept. */
    public void tick() {
        properties.time++;
        // Time of day always advances here; Minecraft's client advances it only while the daylight
        // cycle runs.
        properties.timeOfDay++;
        prevRainGradient = rainGradient;
    }

    /** Stand-in for ClientWorld.Properties (class_5271): the client's clock. */
    public static class class_5271 implements class_1937.LevelProperties {
        public long time;
        public long timeOfDay;

        /** setTimeOfDay */
        public void method_165(long timeOfDay) {
            this.timeOfDay = timeOfDay;
        }

        @Override
        public long getTimeOfDay() {
            return timeOfDay;
        }
    }
}
