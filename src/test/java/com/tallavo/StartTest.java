package com.tallavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallavo.client.gui.TetraMenuScreen;

import net.fabricmc.loader.impl.launch.Launch;
import net.fabricmc.loader.impl.launch.MixinAgent;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** S1: the loader applies the mixins and calls the entrypoints; the client runs the mod. */
class StartTest {

    @Test
    void loaderStartsTheModAndItsMixinsRun() {
        // Returns the one client shared by every test class, so this test may run after others
        // have already used it.
        class_310 client = TestClient.client();
        assertTrue(Launch.modsInitialized());
        assertNotNull(TallaVoMod.config(), "onInitialize loaded the config");
        // The supplier builds the message only when the assertion fails.
        assertTrue(MixinAgent.failures().isEmpty(), () -> "mixins failed: " + MixinAgent.failures());
        TestClient.ticks(2);
        TestClient.frames(2);

        // WorldMixin changes what the stand-in's rain gradient returns.
        String before = TallaVoMod.config().weatherMode;
        // STORM is restored in finally, so a failed assertion does not leave it set for later
        // tests that share this config.
        TallaVoMod.config().weatherMode = "STORM";
        try {
            // With STORM set, method_8430 must return exactly 1 at partial tick 1.
            assertEquals(1f, client.field_1687.method_8430(1f));
        } finally {
            TallaVoMod.config().weatherMode = before;
        }

        // Right Shift opens the main menu, registered by the client entrypoint.
        TestClient.tapKey(GLFW.GLFW_KEY_RIGHT_SHIFT);
        // The key is handled on the next tick, not when the key event arrives.
        TestClient.ticks(1);
        assertTrue(client.field_1755 instanceof TetraMenuScreen);
        // Escape and the extra tick and frame hand the shared client back without this menu on
        // screen.
        TestClient.tapKey(GLFW.GLFW_KEY_ESCAPE);
        TestClient.ticks(1);
        TestClient.frames(1);
    }
}
