package com.tallavo;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.joml.Vector2f;

/**
 * A draw context that keeps what it is asked to draw: text, fills, items and textures, each at its
 * position on the GUI after the pose stack (so UI-scaled and translated HUD cards report where they
 * land). {@link #frame()} draws one client frame through the game renderer with it.
 */
public class RecordingDrawContext extends class_332 {
    public record Text(String text, float x, float y, int color) {}
    public record Fill(float x1, float y1, float x2, float y2, int color) {}
    public record Item(class_1799 stack, float x, float y) {}
    public record Texture(class_2960 id, float x, float y, float x2, float y2, int color) {}

    public final List<Text> texts = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<Item> items = new ArrayList<>();
    public final List<Texture> textures = new ArrayList<>();

    public RecordingDrawContext(class_310 client, int width, int height) {
        super(client, width, height);
    }

    /** Draws one frame (world, HUD, open screen) with a recording context and returns it. */
    public static RecordingDrawContext frame() {
        class_310 client = TestClient.client();
        // A one-slot array lets the lambda hand back the context the renderer asks for, since a
        // captured local must be effectively final.
        RecordingDrawContext[] made = new RecordingDrawContext[1];
        client.field_1773.drawContextFactory = (w, h) -> made[0] = new RecordingDrawContext(client, w, h);
        try {
            TestClient.frames(1);
        } finally {
            client.field_1773.drawContextFactory = null;
        }
        // This is null when no context was made during the frame, and the last one made when there
        // were several.
        return made[0];
    }

    /** The first text equal to the string, or null. */
    public Text text(String s) {
        for (Text t : texts) if (t.text().equals(s)) return t;
        return null;
    }

    /** The first text that contains the string, or null. */
    public Text textContaining(String s) {
        for (Text t : texts) if (t.text().contains(s)) return t;
        return null;
    }

    /**
     * The box {x1, y1, x2, y2} covering every fill and tinted texture of this exact colour (a
     * rounded shape is drawn as several of them), or null when nothing had it.
     */
    public float[] box(int color) {
        // The bounds of ±Float.MAX_VALUE let every piece pass the containment test.
        return box(color, -Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
    }

    /** The same, for the pieces lying inside the area {x1, y1, x2, y2}. */
    public float[] box(int color, float x1, float y1, float x2, float y2) {
        float[] b = null;
        for (Fill f : fills) {
            // A piece counts only when it lies wholly inside the area; one that crosses an edge is
            // skipped, not clipped.
            if (f.color() == color && f.x1() >= x1 && f.y1() >= y1 && f.x2() <= x2 && f.y2() <= y2) {
                b = grow(b, f.x1(), f.y1(), f.x2(), f.y2());
            }
        }
        for (Texture t : textures) {
            if (t.color() == color && t.x() >= x1 && t.y() >= y1 && t.x2() <= x2 && t.y2() <= y2) {
                b = grow(b, t.x(), t.y(), t.x2(), t.y2());
            }
        }
        return b;
    }

    private static float[] grow(float[] b, float x1, float y1, float x2, float y2) {
        // The first piece starts the box and later ones widen it; for example {0,0,10,4} grown by
        // {2,3,12,9} gives {0,0,12,9}.
        if (b == null) return new float[] {x1, y1, x2, y2};
        return new float[] {Math.min(b[0], x1), Math.min(b[1], y1), Math.max(b[2], x2), Math.max(b[3], y2)};
    }

    public List<String> strings() {
        return texts.stream().map(Text::text).toList();
    }

    private Vector2f at(float x, float y) {
        // Maps GUI coordinates through the current pose, so under a translate of (5,10) a draw at
        // (0,0) is recorded at (5,10).
        return matrices.transformPosition(x, y, new Vector2f());
    }

    @Override
    public void method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        Vector2f p = at(x, y);
        texts.add(new Text(text, p.x, p.y, color));
    }

    @Override
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        // Both corners go through the pose and are kept in the order given, not sorted, so a 2x
        // scale records a 10-wide fill as 20 wide.
        Vector2f a = at(x1, y1), b = at(x2, y2);
        fills.add(new Fill(a.x, a.y, b.x, b.y, color));
    }

    @Override
    public void method_51427(class_1799 stack, int x, int y) {
        Vector2f p = at(x, y);
        items.add(new Item(stack, p.x, p.y));
    }

    @Override
    public void method_25302(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v,
            int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        // The UV and region arguments are dropped. This overload has no tint and records colour 0,
        // so only box(0) finds it.
        texture(texture, x, y, width, height, 0);
    }

    @Override
    public void method_25293(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v,
            int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
        texture(texture, x, y, width, height, color);
    }

    @Override
    public void method_25291(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v,
            int width, int height, int textureWidth, int textureHeight, int color) {
        texture(texture, x, y, width, height, color);
    }

    private void texture(class_2960 id, int x, int y, int width, int height, int color) {
        // The far corner is x+width, y+height before the pose; at scale 1, a 16x16 texture at
        // (4,4) spans (4,4) to (20,20).
        Vector2f a = at(x, y), b = at(x + width, y + height);
        textures.add(new Texture(id, a.x, a.y, b.x, b.y, color));
    }
}
