package net.minecraft;

/** Stand-in for Minecraft's EntityRenderManager (class_11685): only the members the mod calls. */
public class class_11685 {
    /** Times the body of method_73006 ran. */
    public int fireOverlayRenderCount;

    public class_11685() {
    }

    /** Renders the fire overlay of burning entities (draws nothing, only counts). */
    public void method_73006(class_11788 queue, class_4597.class_4598 vertexConsumers, class_11697 atlasManager) {
        // Only counts calls and draws nothing, unlike Minecraft.
        fireOverlayRenderCount++;
    }
}
