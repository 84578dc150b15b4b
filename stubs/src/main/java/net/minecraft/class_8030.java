package net.minecraft;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;

/** Stand-in for Minecraft's ScreenRect (class_8030): only the members the mod calls. */
public record class_8030(int x, int y, int width, int height) {
    /** The axis-aligned bounds of this rectangle after transforming its corners by the pose. */
    public class_8030 method_71523(Matrix3x2f pose) {
        Vector2f a = pose.transformPosition(x, y, new Vector2f());
        Vector2f b = pose.transformPosition(x + width, y, new Vector2f());
        Vector2f c = pose.transformPosition(x, y + height, new Vector2f());
        Vector2f d = pose.transformPosition(x + width, y + height, new Vector2f());
        int minX = (int) Math.floor(Math.min(Math.min(a.x, b.x), Math.min(c.x, d.x)));
        int minY = (int) Math.floor(Math.min(Math.min(a.y, b.y), Math.min(c.y, d.y)));
        int maxX = (int) Math.ceil(Math.max(Math.max(a.x, b.x), Math.max(c.x, d.x)));
        int maxY = (int) Math.ceil(Math.max(Math.max(a.y, b.y), Math.max(c.y, d.y)));
        return new class_8030(minX, minY, maxX - minX, maxY - minY);
    }

    /** The overlap of two rectangles (zero-sized when they don't overlap). */
    public class_8030 intersection(class_8030 o) {
        int x1 = Math.max(x, o.x), y1 = Math.max(y, o.y);
        int x2 = Math.min(x + width, o.x + o.width), y2 = Math.min(y + height, o.y + o.height);
        // With no overlap this gives a zero-sized rectangle; Minecraft's version returns null.
        return new class_8030(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
    }
}
