package net.minecraft;

/** Stand-in for Minecraft's RenderLayer (class_1921): only the members the mod calls. */
public class class_1921 {
    public String name;
    public class_12247 setup;
    /** Number of buffers drawn with this layer. */
    public int drawCount;
    /** Vertices drawn with this layer, summed over all draws. */
    public long vertexCount;
    /** Told of every draw with any layer (for tests observing what was drawn), or null. */
    public static java.util.function.BiConsumer<class_1921, class_9801> drawListener;

    public class_1921() {
    }

    public class_1921(String name, class_12247 setup) {
        this.name = name;
        this.setup = setup;
    }

    /** A layer named {@code name} drawing with {@code setup}. */
    public static class_1921 method_75940(String name, class_12247 setup) {
        return new class_1921(name, setup);
    }

    /** Draws a built buffer, then closes it. */
    public void method_60895(class_9801 buffer) {
        // Only counts and reports the draw; Minecraft uploads and renders the buffer.
        drawCount++;
        vertexCount += buffer.vertexCount;
        if (drawListener != null) drawListener.accept(this, buffer);
        buffer.close();
    }

    @Override
    public String toString() {
        return "RenderLayer[" + name + "]";
    }
}
