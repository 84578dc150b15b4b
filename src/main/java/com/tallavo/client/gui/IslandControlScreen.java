package com.tallavo.client.gui;

import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;

/**
 * Screen that stays open only while its key is held; closes as soon as the key is released.
 */
public final class IslandControlScreen extends class_437 {
    private final class_304 key;

    public IslandControlScreen(class_304 key) {
        super(class_2561.method_43473());
        this.key = key;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public boolean method_25421() {
        // Returning false keeps the game from pausing while the key is held.
        return false;
    }

    @Override
    public void method_25393() {
        class_310 client = class_310.method_1551();
        // Checked every tick against the live window, so releasing the bound key closes the screen
        // on the next tick even though this screen has no key-release handler of its own.
        if (!class_3675.method_15987(client.method_22683(), class_3675.method_15981(key.method_1428()).method_1444())) {
            method_25419();
        }
    }
}
