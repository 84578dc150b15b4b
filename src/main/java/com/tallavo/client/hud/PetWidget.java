/*
 * Contract for drawing a pet widget from a snapshot of its state.
 */
package com.tallavo.client.hud;

import net.minecraft.class_332;

public interface PetWidget {
    void render(class_332 ctx, float delta, int mouseX, int mouseY, PetState state);
    record PetState(float happiness, float energy, boolean sleeping) {}
}
