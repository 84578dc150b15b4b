/*
 * Wires the mod together at startup: the common entrypoint loads the config, and the client
 * entrypoint loads language, cosmetics and ownership data, starts auth and the sync tick, and
 * registers per-frame theme animation. It then initialises the HUD, input and world-overlay
 * modules listed below and starts the media controller. The static config field is shared state
 * that other classes read through config() and replace through useConfig(). A shutdown hook stops
 * the media controller and writes the config, and a HUD callback registered at the very end calls
 * SdfRenderer.flush each frame.
 */
package com.tallavo;

import com.tallavo.client.cosmetics.CosmeticRegistry;
import com.tallavo.client.cosmetics.LocalCosmeticsRenderer;
import com.tallavo.client.cosmetics.OwnershipService;
import com.tallavo.client.hud.ArmorEffectsHud;
import com.tallavo.client.hud.CompassHud;
import com.tallavo.client.hud.HeldItemHud;
import com.tallavo.client.hud.HotkeysCooldownsHud;
import com.tallavo.client.hud.HudManager;
import com.tallavo.client.hud.HudStack;
import com.tallavo.client.hud.InfoHud;
import com.tallavo.client.hud.ItemCounterHud;
import com.tallavo.client.hud.KeystrokesHud;
import com.tallavo.client.hud.MarkersHud;
import com.tallavo.client.hud.NotificationCenter;
import com.tallavo.client.hud.StatusHud;
import com.tallavo.client.hud.TargetHud;
import com.tallavo.client.input.BindManager;
import com.tallavo.client.input.ClientTweaks;
import com.tallavo.client.input.FreeLookHandler;
import com.tallavo.client.input.KeyHandler;
import com.tallavo.client.input.PvpUtilities;
import com.tallavo.client.net.AuthManager;
import com.tallavo.client.net.SyncClient;
import com.tallavo.client.overlay.BlockOutlineRenderer;
import com.tallavo.client.overlay.GraffitiRenderer;
import com.tallavo.client.overlay.JumpCircleRenderer;
import com.tallavo.client.overlay.VisualEffectsRenderer;
import com.tallavo.client.overlay.WaypointRenderer;
import com.tallavo.client.render.Lang;
import com.tallavo.client.render.RenderProfiler;
import com.tallavo.client.render.shader.SdfRenderer;
import com.tallavo.config.ConfigManager;
import com.tallavo.config.TetraConfig;
import com.tallavo.core.theme.Theme;
import com.tallavo.media.MediaInfo;
import com.tallavo.media.WindowsMediaController;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Единая точка входа Fabric-мода TallaVo.
 * Инициализирует конфиг, темы, сетевой sync-клиент, HUD и обработку ввода.
 */
public class TallaVoMod implements ModInitializer, ClientModInitializer {
    public static final String MOD_ID = "tallavo";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Null until one of the entrypoints has loaded it; config() returns null before then.
     */
    private static TetraConfig config;
    private static WindowsMediaController mediaController;

    public static TetraConfig config() { return config; }

    /** Подменяет текущий конфиг и синхронизирует тему. */
    public static void useConfig(TetraConfig newConfig) {
        // Only swaps the reference and resyncs the theme; nothing is written to disk here.
        config = newConfig;
        Theme.syncFromConfig();
    }
    public static WindowsMediaController media() { return mediaController; }
    /**
     * Builds a fresh placeholder on each call, with all three references null and the flag false.
     */
    public static MediaInfo emptyMedia() { return new MediaInfo(null, null, null, false); }

    @Override
    public void onInitialize() {
        // The common entrypoint loads the config first; the client entrypoint reuses this
        // instance.
        config = ConfigManager.load();
        LOGGER.info("TallaVo initialized");
    }

    @Override
    public void onInitializeClient() {
        // Guarded load, so the client path still has a config if onInitialize has not set one,
        // without reloading when it has.
        if (config == null) config = ConfigManager.load();
        Lang.load();
        CosmeticRegistry.load();
        // OwnershipService.load reads CosmeticRegistry.all() to grant local packs, so it must run
        // after the registry has loaded.
        OwnershipService.load();
        AuthManager.init();
        // SyncClient is ticked once at the end of each client tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> SyncClient.tick(client));

        Theme.syncFromConfig();
        Theme.applyAccentImmediately();
        // The session start time is stamped only when unset (zero or negative), so a value from a
        // saved config is kept; the debounced save persists a new stamp.
        if (config.sessionStartedAt <= 0) {
            config.sessionStartedAt = System.currentTimeMillis();
            ConfigManager.saveDebounced(config);
        }

        // Single-element array so the lambda below can update the previous frame's timestamp; zero
        // means no frame has been seen yet.
        final long[] lastFrame = {0};
        HudRenderCallback.EVENT.register((ctx, tickCounter) -> {
            long now = System.nanoTime();
            // Frame delta in milliseconds, 0 on the first frame and capped at 100, so a 250 ms
            // hitch advances theme animation by only 100 ms.
            float dMillis = lastFrame[0] == 0 ? 0 : Math.min(100f, (now - lastFrame[0]) / 1_000_000f);
            lastFrame[0] = now;
            Theme.update(dMillis);
            // Theme animation and ConfigManager.tick run once per HUD render frame rather than
            // once per game tick.
            ConfigManager.tick();
        });

        KeyHandler.register();
        FreeLookHandler.init();
        PvpUtilities.init();
        BindManager.register();
        HudStack.init();
        StatusHud.init();
        TargetHud.init();
        KeystrokesHud.init();
        InfoHud.init();
        ArmorEffectsHud.init();
        HeldItemHud.init();
        ClientTweaks.register();
        HotkeysCooldownsHud.init();
        NotificationCenter.init();
        RenderProfiler.init();
        MarkersHud.init();
        ItemCounterHud.init();
        HudManager.init();
        JumpCircleRenderer.init();
        // The outline renderer is hooked into BEFORE_BLOCK_OUTLINE here, before its own init runs.
        WorldRenderEvents.BEFORE_BLOCK_OUTLINE.register(BlockOutlineRenderer::render);
        BlockOutlineRenderer.init();
        GraffitiRenderer.init();
        WaypointRenderer.init();
        VisualEffectsRenderer.init();
        LocalCosmeticsRenderer.init();
        CompassHud.init();

        // media() returns null until this point, after all HUD and overlay modules are
        // initialised.
        mediaController = new WindowsMediaController();
        mediaController.start();

        // On JVM exit the media controller is stopped, then the config is saved and pending writes
        // are flushed.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (mediaController != null) mediaController.stop();
            ConfigManager.save(config);
            ConfigManager.flush();
        }));

        // Registered after all other setup, so SdfRenderer.flush runs after any HudRenderCallback
        // listeners registered earlier in the same phase, since Fabric invokes listeners in
        // registration order.
        HudRenderCallback.EVENT.register((ctx, tickCounter) -> {
            SdfRenderer.flush(ctx);
        });
    }
}
