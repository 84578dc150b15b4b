package net.minecraft;

/**
 * Stand-in for Minecraft's OutlineRenderState (class_12074): the targeted block's outline, given to
 * WorldRenderEvents.BEFORE_BLOCK_OUTLINE. Component names are Yarn's (the intermediary comp_ names
 * are not known here).
 */
public record class_12074(class_2338 pos, boolean isTranslucent, boolean highContrast, class_265 shape) {
}
