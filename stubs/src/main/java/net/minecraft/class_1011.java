package net.minecraft;

/** Stand-in for Minecraft's NativeImage (class_1011): only the members the mod calls. */
public class class_1011 implements AutoCloseable {
    public int width;
    public int height;
    /** ARGB pixels, row by row. */
    public int[] pixels;
    public boolean closed;

    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        // Ignores useStb; Minecraft keeps pixels in native memory.
        this.pixels = new int[width * height];
    }

    /** Sets the ARGB color of pixel (x, y). */
    public void method_61941(int x, int y, int argb) {
        if (closed) throw new IllegalStateException("Image is closed");
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside " + width + "x" + height);
        }
        pixels[y * width + x] = argb;
    }

    @Override
    public void close() {
        closed = true;
    }
}
