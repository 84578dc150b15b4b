// Stand-in for the Fabric API's WorldRenderContext: only the members the mod calls.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

/** What a world render event gets: the frame's matrix stack and vertex consumers. */
public interface WorldRenderContext {
    class_4587 matrices();

    class_4597 consumers();

    /** For the client stand-in: a context over the frame's matrix stack and vertex consumers. */
    static WorldRenderContext of(class_4587 matrices, class_4597 consumers) {
        return new SimpleWorldRenderContext(matrices, consumers);
    }
}

record SimpleWorldRenderContext(class_4587 matrices, class_4597 consumers) implements WorldRenderContext {
}
