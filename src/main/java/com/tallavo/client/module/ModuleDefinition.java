/*
 * Describes one toggleable client module: its display text comes from Lang with the stored
 * fallbacks, and its enabled state lives in ModuleRegistry under its id.
 */
package com.tallavo.client.module;

import com.tallavo.client.render.Lang;

public record ModuleDefinition(String id, String fallbackName, String fallbackDescription,
                               Category category, boolean risk) {

    public enum Category { VISUAL, HUD, UTILITY }

    public String name() {
        return Lang.module(id + ".name", fallbackName);
    }

    public String description() {
        return Lang.module(id + ".description", fallbackDescription);
    }

    /**
     * Maps category to a menu tab number: VISUAL gives 1, HUD gives 2, UTILITY gives 3.
     */
    public int menuTab() {
        return category == Category.VISUAL ? 1 : category == Category.HUD ? 2 : 3;
    }

    public boolean enabled() {
        return ModuleRegistry.enabled(id);
    }

    public void setEnabled(boolean value) {
        ModuleRegistry.setEnabled(id, value);
    }
}
