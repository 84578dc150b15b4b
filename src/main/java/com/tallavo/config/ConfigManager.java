package com.tallavo.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tallavo.TallaVoMod;
import com.tallavo.client.hud.HudManager;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.fabricmc.loader.api.FabricLoader;

public final class ConfigManager {

    /** Bump when TetraConfig gains a field that needs migration logic. */
    public static final int CURRENT_VERSION = 9;
    /** Debounce window for saveDebounced. */
    private static final long DEBOUNCE_MS = 500;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_DIR = FabricLoader.getInstance().getConfigDir();
    /**
     * A single fixed name, so only one config file exists per config directory.
     */
    private static final Path CONFIG_PATH = CONFIG_DIR.resolve("tallavo.json");
    private static final Path BACKUP_PATH = CONFIG_DIR.resolve("tallavo.json.bak");

    /** One-shot flag: the last load() recovered from the backup file. */
    private static volatile boolean restoredFromBackupNotice = false;

    /**
     * Replaced wholesale by load() and switchProfile(); callers holding an older reference keep
     * editing a detached object.
     */
    private static TetraConfig active = new TetraConfig();

    /** Single writer thread: saves happen in order (the last one wins), never in parallel. */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "TallaVo-Config");
        thread.setDaemon(true); // does not block JVM shutdown
        return thread;
    });

    /**
     * Only the most recent submission is tracked; because the executor is single-threaded, waiting
     * on it also waits for every earlier write.
     */
    private static volatile Future<?> lastWrite;
    /**
     * Read and cleared by tick() and flush() with no locking, so saveDebounced, tick and flush are
     * expected to run on one thread.
     */
    private static TetraConfig pending;
    /**
     * A later saveDebounced call pushes this forward, so steady edits keep postponing the write
     * until they pause.
     */
    private static long pendingSince;

    private ConfigManager() {}

    public static TetraConfig config() {
        return active;
    }

    /** One-shot: true if the last load() had to recover from the backup file; reads the flag once. */
    public static boolean consumeRestoredFromBackupNotice() {
        boolean val = restoredFromBackupNotice;
        restoredFromBackupNotice = false;
        return val;
    }

    /**
     * Order of attempts: main file, then backup, then fresh defaults. Every path runs migrate()
     * and sets active, so load() never returns null.
     */
    public static TetraConfig load() {
        if (Files.exists(CONFIG_PATH)) {
            try {
                String json = Files.readString(CONFIG_PATH);
                TetraConfig cfg = GSON.fromJson(json, TetraConfig.class);
                if (cfg != null) {
                    migrate(cfg);
                    active = cfg;
                    return active;
                }
                // Gson returns null for an empty or whitespace-only file. That case falls through
                // to the backup without keeping a broken copy.
                TallaVoMod.LOGGER.error("Config is empty, trying backup");
            } catch (IOException | RuntimeException e) {
                // Corrupt JSON: keep a copy of the broken file aside and try the backup.
                TallaVoMod.LOGGER.error("Failed to read config, trying backup", e);
                // The copy is made before any save() can overwrite the main file with the backup
                // or with defaults.
                backupBroken();
            }
        }
        if (Files.exists(BACKUP_PATH)) {
            try {
                String bakJson = Files.readString(BACKUP_PATH);
                TetraConfig bakCfg = GSON.fromJson(bakJson, TetraConfig.class);
                if (bakCfg != null) {
                    migrate(bakCfg);
                    active = bakCfg;
                    // Set before save() so the notice is raised even if the write fails later.
                    restoredFromBackupNotice = true;
                    // Writing the recovered config makes the main file valid again. The save first
                    // copies the broken main file over .bak, but the parsed backup is already in
                    // memory.
                    save(bakCfg);
                    TallaVoMod.LOGGER.warn("Config restored from tallavo.json.bak");
                    return active;
                }
            } catch (IOException | RuntimeException e) {
                TallaVoMod.LOGGER.warn("Backup config also unreadable: {}", e.toString());
            }
        }
        // Reached when both files are missing, empty or unreadable. Defaults still go through
        // migrate(), which also adds the preset profiles.
        TetraConfig defaults = new TetraConfig();
        migrate(defaults);
        active = defaults;
        save(defaults);
        return active;
    }

    /** Copies a broken config aside for inspection; a .broken-* copy survives unlike .bak rotation. */
    private static void backupBroken() {
        try {
            // Stamp at second resolution, e.g. "20240101-120000"; two failures within one second
            // overwrite the same copy.
            String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"));
            Path backup = CONFIG_DIR.resolve("tallavo.json.broken-" + stamp);
            Files.copy(CONFIG_PATH, backup, StandardCopyOption.REPLACE_EXISTING);
            TallaVoMod.LOGGER.warn("Broken config moved to {}", backup.getFileName());
        } catch (IOException e) {
            TallaVoMod.LOGGER.warn("Could not back up broken config: {}", e.toString());
        }
    }

    /**
     * Serializes the config on the calling thread (reference safety) and writes it
     * off the game thread; the write is atomic (tmp file -> rename).
     */
    public static void save(TetraConfig config) {
        // JSON is built here, before the task is queued, so later edits to the config object
        // cannot change what this save writes.
        String json = GSON.toJson(config);
        lastWrite = IO.submit(() -> {
            try {
                Files.createDirectories(CONFIG_PATH.getParent());
                // Files of 16 bytes or less (empty or near-empty) never overwrite the existing
                // .bak, so a truncated write cannot wipe out the last good copy.
                if (Files.exists(CONFIG_PATH) && Files.size(CONFIG_PATH) > 16L) {
                    try {
                        Files.copy(CONFIG_PATH, BACKUP_PATH, StandardCopyOption.REPLACE_EXISTING);
                    } catch (IOException ignored) {
                        // best-effort
                    }
                }
                // The temp file sits in the same directory so the rename stays on one filesystem
                // and can be atomic.
                Path tmp = CONFIG_DIR.resolve("tallavo.json.tmp");
                Files.writeString(tmp, json);
                try {
                    Files.move(tmp, CONFIG_PATH, StandardCopyOption.REPLACE_EXISTING,
                            StandardCopyOption.ATOMIC_MOVE);
                } catch (AtomicMoveNotSupportedException ignored) {
                    // Fallback for filesystems without atomic rename: still a replace, but a crash
                    // mid-move is not guarded.
                    Files.move(tmp, CONFIG_PATH, StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                TallaVoMod.LOGGER.error("Failed to save config", e);
            }
        });
    }

    /** Versioned migration: each block runs only for a config older than its version. */
    private static void migrate(TetraConfig cfg) {
        // A fresh TetraConfig starts at version 6, so defaults skip every block below 6 and run
        // only the 7, 8 and 9 blocks.
        int from = cfg.version;

        // --- Invariants that must not depend on the version ---
        if (cfg.favorites == null) cfg.favorites = new ArrayList<>();
        if (cfg.profiles == null) cfg.profiles = new ArrayList<>();
        if (cfg.recentModules == null) cfg.recentModules = new ArrayList<>();
        if (cfg.markers == null) cfg.markers = new ArrayList<>();
        if (cfg.customAccentColors == null) cfg.customAccentColors = new ArrayList<>();
        if (cfg.hudLayouts == null) cfg.hudLayouts = new LinkedHashMap<>();
        // Anything other than exactly three loadouts is replaced by the three defaults;
        // user-defined names and colors are lost in that case.
        if (cfg.cosmeticLoadouts == null || cfg.cosmeticLoadouts.size() != 3) {
            cfg.cosmeticLoadouts = new TetraConfig().cosmeticLoadouts;
        }
        if (cfg.activeProfile == null) cfg.activeProfile = "";

        // --- Per-version migrations ---
        if (from < 5) {
            // Empty favorites get the default set.
            if (cfg.favorites.isEmpty()) {
                cfg.favorites.addAll(new TetraConfig().favorites);
            }
        }
        // Blocks run in source order, not version order. A config below version 1 therefore clamps
        // its scale (block 6) before the position fixes (block 1); each block only touches its own
        // fields.
        if (from < 6) {
            // Guard against a NaN / non-positive scale and clamp into 0.7..1.3.
            if (!Float.isFinite(cfg.userUiScale) || cfg.userUiScale <= 0) cfg.userUiScale = 1.0f;
            // For example 1.5 becomes 1.3, 0.5 becomes 0.7, and NaN first becomes 1.0.
            cfg.userUiScale = Math.max(0.7f, Math.min(1.3f, cfg.userUiScale));
        }
        if (from < 1) {
            // Panels still at the old default positions switch to automatic placement (-1).
            if (cfg.keystrokesX == 6 && cfg.keystrokesY == 64) cfg.keystrokesY = -1;
            if (cfg.infoX == 6 && cfg.infoY == 40) cfg.infoY = 6;
            if (cfg.markersX == 6 && cfg.markersY == 164) cfg.markersY = -1;
        }
        if (from < 2) {
            // Markers still using the old default color get the new accent color.
            for (TetraConfig.Marker m : cfg.markers) {
                // Only the exact old ARGB value is rewritten; any other color the user picked is
                // left alone.
                if (m.color == 0xFFA855F7) m.color = 0xFF8B5CF6;
            }
        }
        if (from < 3) {
            // Already guaranteed by the invariant block above; kept as a no-op.
            if (cfg.favorites == null) cfg.favorites = new ArrayList<>();
            if (cfg.profiles == null) cfg.profiles = new ArrayList<>();
        }
        if (from < 4) {
            // Markers without a dimension are bound to the Overworld.
            if (cfg.recentModules == null) cfg.recentModules = new ArrayList<>();
            for (TetraConfig.Marker m : cfg.markers) {
                if (m.dimension == null || m.dimension.isBlank()) m.dimension = "minecraft:overworld";
            }
        }
        if (from < 7) {
            // Menu scanline/halftone/particle effects are opt-in; older configs keep the plain menu.
            cfg.menuScanlines = false;
            cfg.menuHalftone = false;
            cfg.menuParticles = false;
        }
        // Runs after the block-6 clamp, so every config older than 8 ends at a scale of 1.0
        // whatever it held before.
        if (from < 8) {
            // Reset the user scale to neutral and drop the manual HUD overrides.
            cfg.userUiScale = 1.0f;
            if (cfg.hudManual != null) cfg.hudManual.clear();
        }
        if (from < 9) {
            // Fill missing values of the newer display module fields with their defaults.
            if (cfg.mutedCosmeticPlayers == null) cfg.mutedCosmeticPlayers = new ArrayList<>();
            if (cfg.hitColorPreset == null || cfg.hitColorPreset.isBlank()) cfg.hitColorPreset = "ACCENT";
            if (cfg.armorDisplayMode == null || cfg.armorDisplayMode.isBlank()) cfg.armorDisplayMode = "BAR";
            if (cfg.effectsSortMode == null || cfg.effectsSortMode.isBlank()) cfg.effectsSortMode = "DURATION";
            if (cfg.killEffectStyle == null || cfg.killEffectStyle.isBlank()) cfg.killEffectStyle = "SPARKS";
            if (cfg.targetRingStyle == null || cfg.targetRingStyle.isBlank()) cfg.targetRingStyle = "SCANNER";
            // Zero or negative numbers are treated as unset. Numeric values are replaced only when
            // non-positive, and string values only when null or blank.
            if (cfg.maxRenderedCosmeticPlayers <= 0) cfg.maxRenderedCosmeticPlayers = 24;
            if (cfg.particlesFactorPct <= 0) cfg.particlesFactorPct = 150;
            if (cfg.damageNumbersScale <= 0) cfg.damageNumbersScale = 100;
            if (cfg.unfocusedFpsLimit <= 0) cfg.unfocusedFpsLimit = 15;
            // Screenshot mode is forced off for configs migrating from before 9, whatever was
            // stored.
            cfg.screenshotMode = false;
        }
        // Runs on every migrate, including profiles being restored. A profile snapshot has an
        // empty profile list, so it gets the presets again.
        ensureDefaultProfiles(cfg);
        cfg.version = CURRENT_VERSION;
        // from == 0 means no version field (a very old file), so that upgrade is not logged.
        if (from > 0 && from < CURRENT_VERSION) {
            TallaVoMod.LOGGER.info("Config migrated v{} -> v{}", from, CURRENT_VERSION);
        }
    }

    /** Adds the preset profiles when the config has none. */
    public static void ensureDefaultProfiles(TetraConfig cfg) {
        // Fills only an empty list; presets are never added alongside existing profiles.
        if (cfg.profiles != null && !cfg.profiles.isEmpty()) return;
        if (cfg.profiles == null) cfg.profiles = new ArrayList<>();

        // Each preset starts from plain defaults and changes only a few flags; every other setting
        // is stored at its default value.
        TetraConfig pvp = new TetraConfig();
        pvp.targetHud = true;
        pvp.keystrokesHud = true;
        pvp.armorHud = true;
        pvp.effectsHud = true;
        pvp.damageNumbers = true;
        pvp.lowShield = true;
        pvp.pvpCrosshair = true;
        pvp.infoHud = false;
        addPresetProfile(cfg, "PvP", pvp);

        TetraConfig stream = new TetraConfig();
        stream.streamerMode = true;
        stream.infoHud = false;
        stream.serverHud = false;
        addPresetProfile(cfg, "Стрим", stream);

        TetraConfig screen = new TetraConfig();
        screen.screenshotMode = true;
        addPresetProfile(cfg, "Скрин", screen);

        TetraConfig min = new TetraConfig();
        min.infoHud = false;
        min.keystrokesHud = false;
        min.effectsHud = false;
        min.watermarkHud = false;
        min.mediaHud = true;
        min.targetHud = true;
        addPresetProfile(cfg, "Минимум", min);
    }

    /**
     * Stores a JSON snapshot, not a reference, so later edits to the source object do not reach
     * the profile.
     */
    private static void addPresetProfile(TetraConfig target, String name, TetraConfig source) {
        TetraConfig.Profile p = new TetraConfig.Profile();
        p.name = name;
        // Stored at the current version, so restoring the preset does not migrate its flags away.
        source.version = CURRENT_VERSION;
        p.data = snapshot(source);
        target.profiles.add(p);
    }

    // -----------------------------------------------------------------------
    // Delayed save: rapid edits do not hammer the disk
    // -----------------------------------------------------------------------

    public static void saveDebounced(TetraConfig config) {
        pending = config;
        pendingSince = System.currentTimeMillis();
    }

    /** Writes the pending save once the debounce period has elapsed. */
    public static void tick() {
        // Strictly greater than 500 ms: a save marked at t=1000 is written on the first tick at
        // t=1501 or later.
        if (pending != null && System.currentTimeMillis() - pendingSince > DEBOUNCE_MS) {
            TetraConfig cfg = pending;
            pending = null;
            save(cfg);
        }
    }

    /** Writes any pending save and waits for the last write to finish. */
    public static void flush() {
        // Pushes any pending debounced save to the executor right away, so the wait below covers
        // it.
        if (pending != null) {
            TetraConfig cfg = pending;
            pending = null;
            save(cfg);
        }
        Future<?> write = lastWrite;
        if (write != null) {
            try {
                // Blocks the calling thread until the queued write is on disk; intended for
                // shutdown or when the file must be current.
                write.get();
            } catch (ExecutionException e) {
                TallaVoMod.LOGGER.warn("Config write failed: {}", e.getCause().toString());
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it; the write may still be
                // unfinished.
                Thread.currentThread().interrupt();
            }
        }
    }

    // -----------------------------------------------------------------------
    // Profiles: named config snapshots
    // -----------------------------------------------------------------------

    /** Config copy to save into a profile: without profiles (no recursion). */
    private static String snapshot(TetraConfig cfg) {
        // A round-trip through JSON makes a deep copy, so clearing its profiles cannot touch the
        // live list.
        TetraConfig copy = GSON.fromJson(GSON.toJson(cfg), TetraConfig.class);
        // Profiles are dropped so a snapshot never nests other snapshots; each profile's size
        // stays bounded.
        copy.profiles = new ArrayList<>();
        copy.favorites = new ArrayList<>(cfg.favorites);
        return GSON.toJson(copy);
    }

    /**
     * A profile loaded from disk or typed by hand is not trusted input:
     * invalid JSON yields null instead of throwing into the client thread.
     */
    private static TetraConfig restore(String data) {
        try {
            TetraConfig cfg = GSON.fromJson(data, TetraConfig.class);
            if (cfg == null) return null;
            migrate(cfg);
            return cfg;
        } catch (RuntimeException e) {
            TallaVoMod.LOGGER.warn("Invalid profile JSON: {}", e.toString());
            return null;
        }
    }

    /** Saves the current settings into a new profile. Returns false if the name is taken or empty. */
    public static boolean createProfile(String name) {
        TetraConfig cfg = active;
        if (name == null || name.isBlank()) return false;
        // Exact, case-sensitive name match. "pvp" and "PvP" count as different profiles.
        for (TetraConfig.Profile p : cfg.profiles) if (p.name.equals(name)) return false;
        TetraConfig.Profile p = new TetraConfig.Profile();
        p.name = name;
        p.data = snapshot(cfg);
        cfg.profiles.add(p);
        save(cfg);
        return true;
    }

    public static boolean deleteProfile(String name) {
        TetraConfig cfg = active;
        // Removes every profile with that name, not just the first.
        boolean removed = cfg.profiles.removeIf(p -> p.name.equals(name));
        // Clears the active marker only when the active profile itself was deleted.
        if (removed && name.equals(cfg.activeProfile)) cfg.activeProfile = "";
        if (removed) save(cfg);
        return removed;
    }

    public static boolean duplicateProfile(String name, String newName) {
        TetraConfig cfg = active;
        for (TetraConfig.Profile p : cfg.profiles) {
            if (p.name.equals(name)) {
                TetraConfig.Profile copy = new TetraConfig.Profile();
                copy.name = newName;
                // Copies the JSON string; no check is made that newName is free or non-blank.
                copy.data = p.data;
                cfg.profiles.add(copy);
                save(cfg);
                return true;
            }
        }
        return false;
    }

    /** Loads a profile into active, keeping the current profile list; an empty name clears the active profile. */
    public static boolean switchProfile(String name) {
        TetraConfig cfg = active;
        // An empty name only clears the marker; the current settings stay in place.
        if (name == null || name.isEmpty()) {
            cfg.activeProfile = "";
            save(cfg);
            return true;
        }
        for (TetraConfig.Profile p : cfg.profiles) {
            if (p.name.equals(name)) {
                TetraConfig restored = restore(p.data);
                if (restored == null) return false;
                // Keeps the live profile list. The snapshot holds none, and migrate() would
                // otherwise have put the presets there.
                restored.profiles = cfg.profiles;
                restored.activeProfile = name;
                // restore() already set this through migrate(); it is set again here to be
                // explicit.
                restored.version = CURRENT_VERSION;
                // active is swapped before the HUD reloads, so HudManager.load() sees the new
                // settings.
                active = restored;
                TallaVoMod.useConfig(restored);
                HudManager.load();
                save(restored);
                return true;
            }
        }
        return false;
    }

    public static String activeProfile() {
        return active.activeProfile;
    }

    /** A raw profile JSON for export; empty if there is no such profile. */
    public static String exportProfile(String name) {
        for (TetraConfig.Profile p : active.profiles) if (p.name.equals(name)) return p.data;
        return "";
    }

    /** Imports a profile from a raw JSON string; false on invalid input, invalid JSON or a taken name. */
    public static boolean importProfile(String name, String text) {
        if (name == null || name.isBlank() || text == null || text.isBlank()) return false;
        TetraConfig restored = restore(text);
        if (restored == null) return false;
        // Validated before the name check, so bad JSON is reported as false even when the name is
        // free.
        for (TetraConfig.Profile p : active.profiles) if (p.name.equals(name)) return false;
        TetraConfig.Profile p = new TetraConfig.Profile();
        p.name = name;
        // Stored after migration and re-serialization, so imported data is normalized to the
        // current version.
        p.data = GSON.toJson(restored);
        active.profiles.add(p);
        save(active);
        return true;
    }
}
