package net.minecraft;

/** Stand-in for Minecraft's LightmapTextureManager (class_765): recomputes its brightness when dirty. */
public class class_765 {
    public final class_310 client;
    /** Set each tick; an update runs only while it is set. */
    public boolean field_4135;
    /** The gamma the last update used. */
    public double gamma;
    public int updates;

    public class_765(class_310 client) {
        this.client = client;
    }

    /** Marks the lightmap for an update. */
    public void tick() {
        // Minecraft also advances the block light flicker here.
        field_4135 = true;
    }

    /** Recomputes the lightmap with the options' gamma when dirty. */
    public void method_3313(float delta) {
        if (!field_4135) return;
        field_4135 = false;
        class_7172<Double> option = client.field_1690.method_42473();
        double value = option.method_41753();
        this.gamma = value;
        updates++;
    }
}
