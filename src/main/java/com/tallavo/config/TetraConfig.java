package com.tallavo.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TetraConfig {

    /**
     * Default stays at 6 rather than CURRENT_VERSION. A field missing from JSON keeps this value,
     * so even new configs go through the 7 to 9 migrations.
     */
    public int version = 6;
    /** Recent command-palette selections. */
    public List<String> recentModules = new ArrayList<>();
    public float radiusScale = 1.0f;
    public float glassAlpha = 0.92f; // frosted glass transparency
    public float interfaceScale = 1.0f; // UI scale of the menus
    /** User UI scale multiplier. */
    public float userUiScale = 1.0f;
    public boolean reducedAnimations = false;
    public boolean infiniteScroll = true;
    public boolean menuDim = true;
    // Menu effects: scanlines, glow, particles, halftone
    public boolean menuScanlines = false;
    public boolean menuGlow = true;
    public boolean menuParticles = false;
    public boolean menuHalftone = false;
    /** Favorites & profiles. */
    public List<String> favorites = new ArrayList<>(List.of("mediaHud", "statsHud", "infoHud",
            "armorHud", "effectsHud", "keystrokes", "itemCounterHud", "sessionHud",
            "blockOutline", "deathCoords"));
    public List<Profile> profiles = new ArrayList<>();
    public String activeProfile = "";
    public boolean blockOutline = true;
    public boolean graffiti = true;
    public String graffitiStyle = "tetra_cat";
    public int graffitiSize = 95;
    /** Tint the graffiti motif with the accent color. */
    public boolean graffitiUseAccent = true;
    public boolean mediaHud = true;
    public boolean statsHud = true;
    public int statsX = 6;
    public int statsY = 6;
    // Environment
    public boolean purpleWorldTint = false; // tint the world with the accent color
    public boolean purpleFog = false; // accent-colored fog
    public boolean jumpParticles = true;
    public boolean targetRing = true;
    public boolean hitParticles = true;      // particles on every hit
    public boolean trails = false;           // trail behind a sprinting player
    public boolean hitMarker = true;
    public boolean worldParticles = true;
    public boolean predictions = true;     // projectile trajectory prediction
    public boolean compassHud = true;
    public boolean targetHud = true;
    public boolean keystrokesHud = true;
    public int keystrokesX = 6;
    /** -1 = automatic placement. */
    public int keystrokesY = -1;
    /** FullBright: gamma to maximum. */
    public boolean fullbright = false;
    /** Zoom FOV divisor. */
    public int zoomFactor = 4;

    public boolean armorHud = true;
    public boolean effectsHud = true;
    public boolean infoHud = true;
    public int infoX = 6;
    public int infoY = 6;
    public boolean heldItemHud = true; // held item + durability
    public boolean comboCounter = true; // the combo counter
    public boolean autoSprint = false;
    public boolean toggleSneak = false;
    /**
     * Runtime state, yet it is a public field and so is serialized and saved with the rest.
     */
    public boolean toggleSneakState = false; // runtime: the current state of the sneak toggle
    public boolean noAutoJump = true;
    public boolean durabilityAlert = true;
    public int durabilityThreshold = 15;     // warning threshold for the durability left
    public boolean deathCoords = true;
    public boolean chatTimestamps = true;
    public boolean noHurtCam = false;
    public boolean noFireOverlay = false;
    public boolean noPumpkinOverlay = false;
    public boolean noVignette = false;
    public boolean noCameraBob = false;
    public float outlineWidth = 1.6f;        // the thickness of the block/target outline
    public boolean hitSound = true;          // a sound on hit
    public boolean smoothZoom = true;        // animated zoom FOV
    public boolean clearWater = false;
    /** Local weather/time override; DEFAULT keeps the server's. */
    public String weatherMode = "DEFAULT";
    public String timeMode = "DEFAULT";
    public boolean hotkeysHud = true;        // the active keybinds list
    public int hotkeysX = -1, hotkeysY = -1; // -1 = automatic placement
    public boolean cooldownsHud = true;      // item cooldowns
    public int cooldownsX = -1, cooldownsY = -1; // -1 = automatic placement
    public boolean toggleNotifications = true;
    public boolean itemCounterHud = true;
    public boolean sessionHud = true;        // play session + kills since its start
    /**
     * 0 means no start recorded.
     */
    public long sessionStartedAt = 0L;
    public boolean watermarkHud = true;      // logo / title
    public boolean moduleListHud = false;    // active modules as a HUD list
    public boolean killStreakHud = true;     // kill streak
    public boolean clockHud = false;         // real-world time
    public boolean dayHud = false;           // in-game day counter
    public boolean memoryHud = false;        // used/max JVM memory
    public boolean playtimeHud = false;      // playtime
    public boolean stopwatchHud = false;     // stopwatch
    public boolean serverHud = false;        // current server info
    public long stopwatchStartedAt = 0L;     // stopwatch start time
    public boolean cosmeticsEnabled = true;  // the master switch for all cosmetics
    public boolean petEnabled = true, haloEnabled = false;
    public boolean wingsEnabled = true, orbitsEnabled = false;
    public boolean coneHatEnabled = false, auraEnabled = false;
    public boolean capeEnabled = false, crownEnabled = false;
    public int islandPetSpecies = 0;         // pet species index
    public boolean footstepRipples = true;   // footstep ripples
    public boolean smoothHotbar = true;      // the hotbar selection slides between slots
    public boolean inventoryHud = true;      // a mini-grid of the player's inventory
    public boolean freeLook = true;          // look around while keeping the movement direction
    public boolean itemScroller = true;      // shift+scroll moves stacks in a container
    public boolean itemSwap = false;         // hotkey swap with the offhand/totem
    public String swapMode = "SPHERE_TOTEM";
    public int swapDelayTicks = 1;           // delay between the two slot clicks (ticks)
    public boolean commandFix = true;
    public boolean pvpSafe = true;
    public boolean lowShield = true;         // a lowered shield
    public boolean customHand = false;       // offsets + scale of the held items
    /**
     * handScale is a percentage; 100 means unscaled.
     */
    public int shieldOffset = 24, handOffsetY = 0, handOffsetZ = 10, handScale = 100;
    public boolean itemHighlighter = true;
    public boolean autoRespawn = false;      // respawn automatically on the death screen
    public boolean pvpCrosshair = true;
    public boolean totemAlert = true;          // totem pop alert
    public boolean fpsPingHud = true;          // the FPS + ping HUD panel
    public boolean streamerMode = false;
    public boolean tapeMouse = false;          // a periodic click / key hold
    public String tapeMouseMode = "LMB";
    public int tapeMouseDelayMs = 100;         // ms between clicks
    /** Swing animations and their mode. */
    public boolean swingAnimations = true;
    public String swingMode = "SMOOTH";
    public boolean killEffect = true; // particles at the point of death
    public String selectedHat = "angel_halo";
    public String selectedMask = "none";
    public String selectedWing = "angel";
    public String selectedBackpack = "none";
    public String selectedPet = "capybara";
    public int activeLoadout = 0;
    /**
     * migrate() requires exactly three entries and restores these defaults otherwise.
     */
    public List<CosmeticLoadout> cosmeticLoadouts = new ArrayList<>(List.of(
            new CosmeticLoadout("Аметист", 0xFF8B5CF6),
            new CosmeticLoadout("Океан", 0xFF3B82F6),
            new CosmeticLoadout("Лайм", 0xFF84CC16)));
    /** Per-element manual HUD placement by id. */
    public Map<String, int[]> hudManual = new LinkedHashMap<>();
    /** Structured HUD layouts by id. */
    public Map<String, HudLayout> hudLayouts = new LinkedHashMap<>();
    /** The accent color used across the UI. */
    public int accentColor = 0xFF8B5CF6;
    public boolean useSdf = true;           // SDF text rendering
    public int accentColor2 = 0xFF8B5CF6; // the second gradient color (used with gradientAccent)
    public boolean gradientAccent = false; // a gradient accentColor → accentColor2
    /** Menu background blur strength (1.0 = the baseline). */
    public float blurStrength = 1.0f;
    /**
     * Stored as ARGB ints in the same format as accentColor.
     */
    public List<Integer> customAccentColors = new ArrayList<>(); // the user's custom palette colors
    /** Menu background tint alpha. */
    public int tintAlpha = 56;
    /** Fog start/end, a percentage of the render distance. */
    public int fogStartPct = 35;
    public int fogEndPct = 55;
    public int jumpParticleCount = 26;
    public int targetRange = 30;
    /** The MarkersHUD: named waypoints. */
    public boolean markersHud = true;
    public int markersX = 6;
    /** -1 = automatic placement. */
    public int markersY = -1;
    public List<Marker> markers = new ArrayList<>();
    /** Custom crosshair (off by default). */
    public boolean customCrosshair = false;
    public String crosshairType = "CROSS";
    public int crossLength = 7;
    public int crossThickness = 2;
    public int crossGap = 3;
    public int circleRadius = 10;
    /** Crosshair color. */
    public int crossR = 155, crossG = 89, crossB = 182;
    public int crossA = 220;
    public boolean crossDynamic = true;
    public boolean safeMode = false;
    public boolean showRiskyModules = false;
    public boolean screenshotMode = false;
    public boolean updateNotifier = true;
    /** Never render remote players' cosmetics. */
    public boolean hideRemoteCosmetics = false;
    /** Players whose remote cosmetics are muted locally. */
    public List<String> mutedCosmeticPlayers = new ArrayList<>();
    /** Cap on how many remote cosmetic players are rendered. */
    public int maxRenderedCosmeticPlayers = 24;
    /** HitColor: hurt players get a tint. */
    public boolean hitColor = false;
    public String hitColorPreset = "ACCENT";
    public int hitColorAlpha = 140;
    /** Floating damage numbers. */
    public boolean damageNumbers = true;
    /**
     * Values of 0 or less are reset to 100 by migration.
     */
    public int damageNumbersScale = 100;     // percent
    public boolean damageNumbersCritColor = true;
    /** Keystrokes CPS graph. */
    public boolean keystrokesShowCpsGraph = true;
    /** ArmorHUD display mode. */
    public String armorDisplayMode = "BAR";
    public boolean armorShowOffhand = true;
    public boolean effectsHideVanilla = true; // hide the vanilla effect icons
    public String effectsSortMode = "DURATION";
    public boolean zoomScrollEnabled = true;  // zoom with the mouse wheel
    /** Scales particle amounts. */
    public boolean particlesMultiplier = false;
    /**
     * Values of 0 or less are reset to 150 by migration.
     */
    public int particlesFactorPct = 150;      // percent
    public int hurtCamStrengthPct = 0;        // percent
    public int lowFirePct = 100;              // fire overlay alpha, percent
    /** A red vignette below a health threshold. */
    public boolean lowHpVignette = false;
    public int lowHpThreshold = 6;
    /** A translucent block outline fill. */
    public boolean blockOutlineFill = true;
    public int blockOutlineFillAlpha = 36;
    public boolean blockOutlineRainbow = false; // rainbow outline color
    /** Pulsing outline color. */
    public boolean blockOutlinePulse = false;
    public boolean crossTargetColor = true;
    public boolean crossOutline = true;       // dark crosshair outline
    public boolean chatCompact = true;
    public boolean chatHighlightNick = true;  // highlight the local player's name in chat
    public boolean scoreboardTweaks = false;
    public boolean scoreboardHideNumbers = true; // hide the score numbers
    public int scoreboardOffsetY = 0;
    /** Cap FPS while the window is unfocused. */
    public boolean unfocusedFps = true;
    /**
     * Values of 0 or less are reset to 15 by migration.
     */
    public int unfocusedFpsLimit = 15;
    /** Show the 1% low FPS. */
    public boolean show1PercentLowFps = true;
    public String killEffectStyle = "SPARKS";
    public String targetRingStyle = "SCANNER";
    public boolean targetRingHpColor = false;  // ring color from the target's health
    public boolean speedometerHud = false;

    /** A named config snapshot. */
    public static class Profile {
        public String name = "";
        /**
         * Restored through migrate(), so older snapshot versions still load. An empty or invalid
         * string makes restore() return null.
         */
        public String data = ""; // TetraConfig as JSON, without profiles
    }
    /** A cosmetic loadout. */
    public static class CosmeticLoadout {
        public String name;
        public int color;
        /**
         * No-argument constructor used by Gson; a loadout missing from JSON gets these values.
         */
        public CosmeticLoadout() { this("Набор", 0xFF8B5CF6); }
        public CosmeticLoadout(String name, int color) { this.name = name; this.color = color; }
    }

    /** A HUD element layout. */
    public static class HudLayout {
        public String anchor = "TOP_LEFT";
        public float x, y, scale = 1.0f;
        public boolean visible = true;
    }

    /** A named waypoint in the world. */
    public static class Marker {
        public String name = "Метка";
        public double x, y, z;
        /** Dimension id of the marker. */
        public String dimension = "minecraft:overworld";
        public boolean enabled = true;
        /**
         * Default matches the accent set by the version 2 migration.
         */
        public int color = 0xFF8B5CF6;
    }

}
