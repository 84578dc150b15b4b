package net.minecraft;

import java.nio.ByteBuffer;

import org.joml.Vector4f;

/** Stand-in for Minecraft's FogRenderer (BackgroundRenderer) (class_758): fog colour and distances. */
public class class_758 {
    /** The fog values as last written: colour (4 floats) then the six distances. */
    public final ByteBuffer buffer = ByteBuffer.allocate(10 * Float.BYTES);
    public Vector4f color = new Vector4f();
    public float environmentalStart;
    public float environmentalEnd;
    public float renderDistanceStart;
    public float renderDistanceEnd;
    public float skyEnd;
    public float cloudEnd;

    /** Works out the fog for this frame, writes it, and returns the fog colour. */
    public Vector4f method_3211(class_4184 camera, int viewDistance, class_9779 tickCounter, float skyDarkness, class_638 world) {
        boolean water = camera.method_19334() == class_5636.field_27886;
        // These colours are fixed; Minecraft works out the fog colour from biome, time and
        // weather.
        Vector4f fogColor = water ? new Vector4f(0.02F, 0.1F, 0.4F, 1.0F) : new Vector4f(0.75F, 0.85F, 1.0F, 1.0F);
        fogColor.mul(1.0F - skyDarkness, 1.0F - skyDarkness, 1.0F - skyDarkness, 1.0F);
        float renderDistance = viewDistance * 16.0F;
        float envStart = water ? -8.0F : Float.MAX_VALUE;
        float envEnd = water ? 96.0F : Float.MAX_VALUE;
        float band = Math.max(4.0F, Math.min(64.0F, renderDistance / 10.0F));
        this.method_71110(buffer, 0, fogColor, envStart, envEnd, renderDistance - band, renderDistance,
                renderDistance * 2.0F, renderDistance * 2.0F);
        return fogColor;
    }

    /** Writes the fog colour and distances into the buffer at the offset. */
    public void method_71110(ByteBuffer buffer, int offset, Vector4f fogColor, float environmentalStart, float environmentalEnd,
            float renderDistanceStart, float renderDistanceEnd, float skyEnd, float cloudEnd) {
        this.color = fogColor;
        this.environmentalStart = environmentalStart;
        this.environmentalEnd = environmentalEnd;
        this.renderDistanceStart = renderDistanceStart;
        this.renderDistanceEnd = renderDistanceEnd;
        this.skyEnd = skyEnd;
        this.cloudEnd = cloudEnd;
        float[] values = {fogColor.x, fogColor.y, fogColor.z, fogColor.w, environmentalStart, environmentalEnd,
                renderDistanceStart, renderDistanceEnd, skyEnd, cloudEnd};
        for (int i = 0; i < values.length; i++) buffer.putFloat(offset + i * Float.BYTES, values[i]);
    }
}
