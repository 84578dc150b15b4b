package net.minecraft;

/** Stand-in for Minecraft's InventoryScreen (class_490): only the members the mod calls. */
public class class_490 extends class_465<class_1703> {
    public class_490(class_1703 handler) {
        super(handler, class_2561.method_43471("container.crafting"));
    }

    /** The entity of the last model drawn. */
    public static class_1309 lastDrawnEntity;

    /** Draws an entity model in a box (draws nothing here; keeps the entity). */
    public static void method_2486(class_332 context, int x1, int y1, int x2, int y2, int size, float scale,
            float mouseX, float mouseY, class_1309 entity) {
        lastDrawnEntity = entity;
    }
}
