package com.tallavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.tallavo.client.cosmetics.CosmeticRegistry;
import com.tallavo.client.cosmetics.DeltaCosmeticManager;
import com.tallavo.client.cosmetics.OwnershipService;
import com.tallavo.client.net.AuthManager;
import com.tallavo.client.net.SyncClient;
import com.tallavo.client.overlay.GraffitiRenderer;
import com.tallavo.client.overlay.JumpCircleRenderer;
import com.tallavo.client.render.WorldRender3D;
import com.tallavo.config.TetraConfig;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10799;
import net.minecraft.class_11244;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_310;
import net.minecraft.class_5498;
import net.minecraft.class_742;
import net.minecraft.class_746;

import org.joml.Vector3f;
import org.joml.Vector4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** W1-W6: what the world renderers draw, read from the draws the render layers receive. */
class WorldJobsTest {
    /**
     * Serialises the config to JSON in setUp and reads that JSON back in tearDown.
     */
    private static final Gson GSON = new Gson();

    /** One draw: its layer and its vertices in world coordinates (the camera offset added back). */
    record Draw(class_1921 layer, List<Vector3f> pos, List<Vector4f> col) {
        /**
         * Vertex count; tests tell effects that share a layer apart by this number, for example
         * 320 for a jump ring and 50 for a footstep ripple.
         */
        int n() { return pos.size(); }
        /**
         * Component-wise minimum over all vertices. With no vertices it stays at Float.MAX_VALUE,
         * and max() stays at its negative.
         */
        Vector3f min() { Vector3f m = new Vector3f(Float.MAX_VALUE); pos.forEach(p -> m.min(p)); return m; }
        Vector3f max() { Vector3f m = new Vector3f(-Float.MAX_VALUE); pos.forEach(p -> m.max(p)); return m; }
        /**
         * Midpoint of the bounding box. A fill spanning (-0.002, 62.998, -0.002) to (1.002,
         * 64.002, 1.002) has its centre at (0.5, 63.5, 0.5).
         */
        Vector3f center() { return min().add(max()).mul(0.5f); }
    }

    private class_310 client;
    private class_746 player;
    private TetraConfig cfg;
    /**
     * The config as JSON before this test changed it.
     */
    private String savedConfig;
    /**
     * Saved in the order x, y, z, yaw, pitch, health; tearDown reads the entries by these indexes.
     */
    private double[] savedPlayer;
    private class_1799 savedHand;
    /**
     * Entities a test adds to the world; tearDown removes each one so later tests start with an
     * empty scene.
     */
    private final List<class_1297> added = new ArrayList<>();

    @BeforeEach
    void setUp() {
        client = TestClient.client();
        // Closes any open screen, so key and mouse input reach the world instead of a menu.
        client.method_1507(null);
        player = client.field_1724;
        cfg = TallaVoMod.config();
        // Taken before any flag below changes, so tearDown can restore the values the previous
        // test left behind.
        savedConfig = GSON.toJson(cfg);
        savedPlayer = new double[] {player.method_23317(), player.method_23318(), player.method_23321(),
                player.method_36454(), player.method_36455(), player.method_6032()};
        savedHand = player.method_6047();
        // Every world effect off: each test turns on what it shows.
        cfg.blockOutline = cfg.jumpParticles = cfg.graffiti = cfg.hitParticles = cfg.hitMarker = false;
        cfg.damageNumbers = cfg.trails = cfg.worldParticles = cfg.footstepRipples = cfg.targetRing = false;
        cfg.killEffect = cfg.predictions = cfg.cosmeticsEnabled = cfg.screenshotMode = false;
        // A fresh empty list; the markers the config held before stay in savedConfig.
        cfg.markers = new ArrayList<>();
        player.teleport(0.5, 64, 0.5);
        player.setVelocity(0, 0, 0);
        // Marks the player as standing on the floor, which the jump test needs so the space key
        // makes it jump.
        player.onGround = true;
        player.setHealth(20);
        // Empty main hand, so no item arc is drawn unless a test gives the player an item.
        player.setStackInHand(class_1268.field_5808, class_1799.EMPTY);
        look(0, 90); // at the floor block (0, 63, 0)
        // First-person view; the cosmetics tests switch to field_26665 and show that nothing is
        // drawn in this mode.
        client.field_1690.method_31043(class_5498.field_26664);
        // Two ticks let the teleport, look and hand changes take effect before the first recorded
        // frame.
        TestClient.ticks(2);
    }

    @AfterEach
    void tearDown() throws Exception {
        // Cleared again in case a test failed between setting the listener and framed's own
        // cleanup.
        class_1921.drawListener = null;
        // Removing the added entities first keeps a dummy or another player from drawing into the
        // next test's frames.
        added.forEach(client.field_1687::removeEntity);
        client.method_1507(null);
        client.field_1690.method_31043(class_5498.field_26664);
        player.teleport(savedPlayer[0], savedPlayer[1], savedPlayer[2]);
        player.setVelocity(0, 0, 0);
        look((float) savedPlayer[3], (float) savedPlayer[4]);
        player.setHealth((float) savedPlayer[5]);
        player.setStackInHand(class_1268.field_5808, savedHand);
        // Deserialised into a separate object, whose field values are then copied onto cfg.
        TetraConfig old = GSON.fromJson(savedConfig, TetraConfig.class);
        // Copies field by field instead of swapping the object, because cfg is the same instance
        // TallaVoMod.config() returns and the mod keeps reading it. Static and final fields are
        // skipped.
        for (Field f : TetraConfig.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) f.set(cfg, f.get(old));
        }
    }

    /**
     * Writes the angle into both prevYaw and field_6004 as well as the current yaw and pitch, so
     * the current and the stored previous values agree on the new angle.
     */
    private void look(float yaw, float pitch) {
        player.setYaw(yaw);
        player.setPitch(pitch);
        player.prevYaw = yaw;
        player.field_6004 = pitch;
    }

    /** Draws one frame and returns the world draws made in it. */
    private List<Draw> frame() {
        // A throwaway one-slot array: the HUD is drawn but ignored.
        return framed(new RecordingDrawContext[1]);
    }

    /** One frame with both the world draws and the HUD (into hud[0]) recorded. */
    private List<Draw> framed(RecordingDrawContext[] hud) {
        // Filled by the listener during the frame; it is empty if the frame draws nothing in the
        // world.
        List<Draw> draws = new ArrayList<>();
        class_1921.drawListener = (layer, buf) -> {
            // The camera position is read at each draw and added to every buffer position. A
            // vertex at (0, -1.5, 0) with the camera at (0.5, 65.5, 0.5) is recorded as (0.5, 64,
            // 0.5).
            class_243 cam = client.field_1773.method_19418().method_71156();
            Vector3f c = new Vector3f((float) cam.field_1352, (float) cam.field_1351, (float) cam.field_1350);
            // Positions are copied into new vectors and colours into an immutable list at the
            // moment of the draw.
            draws.add(new Draw(layer, buf.positions.stream().map(p -> new Vector3f(p).add(c)).toList(), List.copyOf(buf.colors)));
        };
        // The finally block clears the listener even if the frame throws, so draws made outside
        // this call are never recorded.
        try {
            // Draws one full frame and stores the HUD it recorded in the caller's slot.
            hud[0] = RecordingDrawContext.frame();
        } finally {
            class_1921.drawListener = null;
        }
        return draws;
    }

    /**
     * Layers are compared by identity. The decal and hat tests therefore rely on
     * texturedQuadsTranslucent giving back the same layer instance for the same texture.
     */
    private static List<Draw> on(List<Draw> draws, class_1921 layer, Predicate<Draw> p) {
        return draws.stream().filter(d -> d.layer() == layer && p.test(d)).toList();
    }

    private static void near(double expected, double actual, String what) {
        // Default tolerance of 0.003, so an expected 64.006 accepts anything from 64.003 to
        // 64.009.
        near(expected, actual, 0.003, what);
    }

    private static void near(double expected, double actual, double tol, String what) {
        assertEquals(expected, actual, tol, what);
    }

    /** Lets short-lived effects left by earlier tests (jump rings, sparks: under a second) run out. */
    private void letEarlierEffectsEnd() throws InterruptedException {
        // With every effect off after setUp, any draw here is left over from an earlier test. 700
        // ms is longer than the 620 ms ring life and the 650 ms spark life the tests check.
        if (!frame().isEmpty()) Thread.sleep(700);
    }

    private class_1309 dummyAhead() {
        // A bare living entity two blocks ahead of the player along z, the direction yaw 0 faces
        // here, as the crosshair check in the combat test shows.
        class_1309 dummy = new class_1309(client.field_1687);
        dummy.teleport(0.5, 64, 2.5);
        client.field_1687.addEntity(dummy);
        added.add(dummy);
        // A level look, so the crosshair points at the dummy and not at the floor.
        look(0, 0);
        // One tick updates the crosshair target that the combat test checks through field_1692.
        TestClient.ticks(1);
        return dummy;
    }

    /**
     * A left-button press and release through the mouse handler, as the window callback would
     * deliver them; the tick after it lets the client act on the click.
     */
    private void attack() {
        long h = client.method_22683().method_4490();
        client.field_1729.onMouseButton(h, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        client.field_1729.onMouseButton(h, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
        TestClient.ticks(1);
    }

    // ---- W1 ----

    @Test
    void blockOutlineDrawsOnTheTargetedBlockInsteadOfTheVanillaOne() throws Exception {
        // Fill on, with no rainbow or pulse, so every colour and alpha below is fixed and can be
        // compared exactly.
        cfg.blockOutline = cfg.blockOutlineFill = true;
        cfg.blockOutlineFillAlpha = 60;
        cfg.outlineWidth = 1.6f;
        cfg.blockOutlineRainbow = cfg.blockOutlinePulse = false;
        List<Draw> d = on(frame(), WorldRender3D.QUADS_TRANSLUCENT, x -> true);
        // The renderer records whether the vanilla outline was drawn; with the mod's outline on,
        // it must be suppressed.
        assertEquals(Boolean.FALSE, client.field_1773.lastVanillaOutline, "the vanilla outline is cancelled");
        assertEquals(2, d.size(), "fill and edges");
        Draw fill = d.get(0), edges = d.get(1);
        // Six faces of four vertices each.
        assertEquals(24, fill.n());
        // The targeted block spans (0, 63, 0) to (1, 64, 1) and the fill is grown by 0.002 on each
        // side, giving -0.002, 62.998, 64.002 and 1.002.
        near(-0.002, fill.min().x, "fill min x");
        near(62.998, fill.min().y, "fill min y");
        near(64.002, fill.max().y, "fill max y");
        near(1.002, fill.max().z, "fill max z");
        // A fill alpha of 60 on the 0-255 scale becomes 60 / 255 ≈ 0.235.
        near(60 / 255.0, fill.col().get(0).w, "fill alpha");
        // Twelve edges, each drawn as a 24-vertex box.
        assertEquals(12 * 24, edges.n(), "twelve edge boxes");
        // Edges reach 0.004 per unit of width past the fill: 1.002 + 1.6 × 0.004 = 1.0084.
        near(1.002 + 1.6 * 0.004, edges.max().x, "edge width");

        cfg.outlineWidth = 5f;
        cfg.blockOutlineFill = false;
        d = on(frame(), WorldRender3D.QUADS_TRANSLUCENT, x -> true);
        assertEquals(1, d.size(), "no fill");
        // At width 5 the edges reach 1.002 + 5 × 0.004 = 1.022.
        near(1.002 + 5 * 0.004, d.get(0).max().x, "wider edges");
        near(1.0, d.get(0).col().get(0).w, "full alpha without pulse");

        // Rainbow and pulse: the colour and the alpha change over time.
        cfg.blockOutlineRainbow = cfg.blockOutlinePulse = true;
        // Three colour samples taken 250 ms apart, so both the hue and the pulse have time to
        // move.
        List<Vector4f> seen = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            seen.add(on(frame(), WorldRender3D.QUADS_TRANSLUCENT, x -> true).get(0).col().get(0));
            Thread.sleep(250);
        }
        for (Vector4f c : seen) {
            // A largest channel of 1 and a smallest of 0.3 is a colour with value 1 and saturation
            // 0.7, whatever the hue.
            near(1.0, Math.max(c.x, Math.max(c.y, c.z)), "rainbow value");
            near(0.3, Math.min(c.x, Math.min(c.y, c.z)), "rainbow saturation");
            // The pulse keeps alpha between about 0.45 and 1.
            assertTrue(c.w >= 0.449 && c.w <= 1.0, "pulse alpha " + c.w);
        }
        assertFalse(seen.get(0).x == seen.get(1).x && seen.get(0).y == seen.get(1).y && seen.get(0).z == seen.get(1).z, "hue moves");
        // Fails only if all three alphas are equal, which allows two of the samples to land on the
        // same value.
        assertFalse(seen.get(0).w == seen.get(1).w && seen.get(1).w == seen.get(2).w, "alpha breathes");

        cfg.blockOutline = false;
        assertTrue(on(frame(), WorldRender3D.QUADS_TRANSLUCENT, x -> true).isEmpty());
        // Turning the effect off also hands the outline back to vanilla.
        assertEquals(Boolean.TRUE, client.field_1773.lastVanillaOutline, "vanilla outline back when off");
    }

    // ---- W2 ----

    @Test
    void jumpKeyDrawsARingAtTheFeet() throws Exception {
        cfg.jumpParticles = true;
        // Cleared first, so a ring left by the earlier jump test is not counted as this jump's
        // ring.
        letEarlierEffectsEnd();
        // Space is held through one tick and released in a finally block, so a failing tick cannot
        // leave the key pressed.
        TestClient.key(GLFW.GLFW_KEY_SPACE, GLFW.GLFW_PRESS);
        try {
            TestClient.ticks(1);
        } finally {
            TestClient.key(GLFW.GLFW_KEY_SPACE, GLFW.GLFW_RELEASE);
        }
        assertTrue(player.method_18798().field_1351 > 0, "the player jumped");
        List<Draw> d = frame();
        // 320 vertices on the additive quad layer identify a ring.
        List<Draw> rings = on(d, WorldRender3D.QUADS_ADDITIVE, x -> x.n() == 320);
        assertEquals(1, rings.size());
        Draw ring = rings.get(0);
        // 0.02 above the floor's top face at y 64, and flat, since the minimum and maximum heights
        // match.
        near(64.02, ring.min().y, "ring height");
        near(64.02, ring.max().y, "flat ring");
        near(0.5, ring.center().x, "ring centre x");
        near(0.5, ring.center().z, "ring centre z");
        assertTrue(ring.max().x - 0.5 > 0.2 && ring.max().x - 0.5 < 1.1, "ring radius");
        // A 42-vertex triangle fan on the additive layer is the flash at the centre of the ring.
        assertEquals(1, on(d, WorldRender3D.TRIANGLE_FAN_ADDITIVE, x -> x.n() == 42).size(), "centre flash");
    }

    @Test
    void jumpRingsExpireAreCappedAndComeOnlyFromTheLocalPlayer() throws Exception {
        cfg.jumpParticles = true;
        // Ten jumps in a row, of which the renderer keeps eight.
        for (int i = 0; i < 10; i++) JumpCircleRenderer.onJump(0.5, 64, 0.5);
        assertEquals(8, on(frame(), WorldRender3D.QUADS_ADDITIVE, x -> x.n() == 320).size(), "at most 8 rings");
        // 650 ms is just past the 620 ms life of a ring.
        Thread.sleep(650);
        assertTrue(on(frame(), WorldRender3D.QUADS_ADDITIVE, x -> x.n() == 320).isEmpty(), "rings last 620 ms");

        class_742 other = new class_742(client.field_1687, GameProfile.offline("Jumper"));
        other.teleport(2.5, 64, 0.5);
        client.field_1687.addEntity(other);
        added.add(other);
        // Another player's jump must add no ring; rings come only from the local player.
        other.method_6043();
        assertTrue(on(frame(), WorldRender3D.QUADS_ADDITIVE, x -> x.n() == 320).isEmpty(), "another player's jump");

        // The local player jumps while the effect is off. Turning the effect back on before the
        // frame shows that rings are created at jump time, not at draw time.
        cfg.jumpParticles = false;
        player.method_6043();
        cfg.jumpParticles = true;
        assertTrue(on(frame(), WorldRender3D.QUADS_ADDITIVE, x -> x.n() == 320).isEmpty(), "jump while the effect is off");
    }

    // ---- W3 ----

    private List<Draw> decals(List<Draw> d, String style) {
        // Each graffiti style draws with its own texture, so its decals are found on that
        // texture's translucent layer.
        return on(d, WorldRender3D.texturedQuadsTranslucent(GraffitiRenderer.findStyle(style).texture()), x -> true);
    }

    @Test
    void quickSprayKeyPressPlacesTheStyleOnTheFaceAndClearEmptiesIt() {
        cfg.graffiti = true;
        cfg.graffitiStyle = "crown";
        cfg.graffitiSize = 100;
        cfg.graffitiUseAccent = false;
        // Decals persist across tests, so the list starts empty.
        GraffitiRenderer.clearAll();
        // Y is pressed through a real X event, so the mod's direct GLFW key poll sees it, not only
        // the window callback.
        TestClient.holdRealKey(KeyEvent.VK_Y, GLFW.GLFW_KEY_Y, true);
        try {
            TestClient.ticks(1);
        } finally {
            TestClient.holdRealKey(KeyEvent.VK_Y, GLFW.GLFW_KEY_Y, false);
        }
        TestClient.ticks(1);
        // A press held for a single tick places a decal directly; no selection screen opens.
        assertNull(client.field_1755, "a quick press opens no wheel");
        List<Draw> d = decals(frame(), "crown");
        assertEquals(1, d.size());
        Draw decal = d.get(0);
        // One quad.
        assertEquals(4, decal.n());
        // 0.006 above the top face of the floor block the player is looking down at.
        near(64.006, decal.min().y, "on the top face");
        near(64.006, decal.max().y, "flat on the face");
        near(0.5, decal.center().x, "at the hit point x");
        // The decal width must stay between 0.5 and 0.961 block at a graffiti size of 100.
        assertTrue(decal.max().x - decal.min().x > 0.5 && decal.max().x - decal.min().x <= 0.961, "size");
        // With the accent off, the red channel of the tint is full white.
        near(1.0, decal.col().get(0).x, "white without accent");

        // "Очистить" on the menu's graffiti page.
        TestClient.tapKey(GLFW.GLFW_KEY_RIGHT_SHIFT);
        TestClient.ticks(1);
        // Walks the menu path by label. Each label is searched for in up to 20 frames, and the
        // click lands 3 px inside the text's top-left corner.
        for (String label : new String[] {"Косметика", "Граффити", "Очистить"}) {
            RecordingDrawContext.Text t = null;
            for (int i = 0; i < 20 && t == null; i++) t = RecordingDrawContext.frame().text(label);
            assertNotNull(t, label);
            TestClient.click(t.x() + 3, t.y() + 3, 0);
            TestClient.ticks(1);
        }
        // The menu is closed before the frame, so only world draws are checked.
        client.method_1507(null);
        assertTrue(decals(frame(), "crown").isEmpty(), "cleared");
    }

    @Test
    void decalsAreCappedExpireAndNeedABlockFace() throws Exception {
        cfg.graffiti = true;
        cfg.graffitiStyle = "skull";
        GraffitiRenderer.clearAll();
        // Thirty placement attempts at the same spot, six more than the 24 decals that are kept.
        for (int i = 0; i < 30; i++) GraffitiRenderer.tryPlace(client);
        assertEquals(24, decals(frame(), "skull").size(), "at most 24 decals");

        // Age the oldest decal past its 90 s life and one into its last 2.5 s.
        Field listField = GraffitiRenderer.class.getDeclaredField("DECALS");
        listField.setAccessible(true);
        List<?> list = (List<?>) listField.get(null);
        Field born = list.get(0).getClass().getDeclaredField("born");
        born.setAccessible(true);
        long now = System.currentTimeMillis();
        // 90 001 ms old, just past the 90 s life, so this decal is dropped at the next frame.
        born.setLong(list.get(0), now - 90_001);
        // 89 000 ms old leaves 1 s, inside the last 2.5 s in which a decal fades.
        born.setLong(list.get(1), now - 89_000);
        List<Draw> d = decals(frame(), "skull");
        assertEquals(23, d.size(), "the expired decal is gone");
        // After the first decal is dropped, the first draw is the aged one; the test expects draws
        // in list order. Its alpha must be under half of the 0.92 a young decal has.
        assertTrue(d.get(0).col().get(0).w < 0.92f * 0.5f, "a decal near its end fades");
        near(0.92, d.get(1).col().get(0).w, "a young decal");

        GraffitiRenderer.clearAll();
        // Looking straight up there is no block face under the crosshair.
        look(0, -90); // at the sky
        TestClient.ticks(1);
        GraffitiRenderer.tryPlace(client);
        assertTrue(decals(frame(), "skull").isEmpty(), "no face, no decal");
        GraffitiRenderer.clearAll();
    }

    // ---- W4 ----

    private static TetraConfig.Marker marker(String name, double x, String dim) {
        TetraConfig.Marker m = new TetraConfig.Marker();
        m.name = name;
        m.x = x;
        m.y = 64;
        m.z = 0.5;
        m.dimension = dim;
        return m;
    }

    @Test
    void markersOfThisDimensionGetABeamAndADistanceLabel() {
        cfg.markers.add(marker("Дом", 5.5, "minecraft:overworld"));
        cfg.markers.add(marker("Портал", -9.5, "minecraft:the_nether"));
        // A marker in this dimension that is disabled, to show the enabled flag is honoured.
        TetraConfig.Marker off = marker("Выкл", 3.5, "minecraft:overworld");
        off.enabled = false;
        cfg.markers.add(off);
        RecordingDrawContext[] hudRef = new RecordingDrawContext[1];
        // A beam is a 16-vertex draw on the translucent quad layer.
        List<Draw> beams = on(framed(hudRef), WorldRender3D.QUADS_TRANSLUCENT, x -> x.n() == 16);
        RecordingDrawContext hud = hudRef[0];
        assertEquals(1, beams.size(), "one beam: the other marker is in the nether, the third is off");
        near(5.5, beams.get(0).center().x, "beam x");
        // The beam runs from y 63 to y 160.
        near(63, beams.get(0).min().y, "beam foot");
        near(160, beams.get(0).max().y, "beam top");
        // The player at x 0.5 and the marker at x 5.5 are 5 blocks apart, so the label reads "Дом
        // · 5 м".
        assertNotNull(hud.text("Дом · 5 м"), () -> "label in " + hud.strings());
        assertNull(hud.textContaining("Портал ·"), "no label for the nether marker");
        assertNull(hud.textContaining("Выкл ·"), "no label for a disabled marker");

        // Twenty more markers with an empty dimension; with the first one that makes 21, above the
        // cap of 16.
        for (int i = 0; i < 20; i++) cfg.markers.add(marker("M" + i, i, ""));
        assertEquals(16, on(frame(), WorldRender3D.QUADS_TRANSLUCENT, x -> x.n() == 16).size(), "at most 16 beams");
    }

    // ---- W5 ----

    @Test
    void combatEffectsShowOnHitsAndKills() throws Exception {
        // All combat effects on, with fixed kill and ring styles so the vertex counts below are
        // known.
        cfg.hitParticles = cfg.hitMarker = cfg.comboCounter = cfg.damageNumbers = true;
        cfg.targetRing = cfg.targetHud = cfg.killEffect = true;
        cfg.killEffectStyle = "SPARKS";
        cfg.targetRingStyle = "CIRCLE";
        letEarlierEffectsEnd();
        class_1309 dummy = dummyAhead();
        // Confirms the crosshair is on the dummy before attacking.
        assertEquals(dummy, client.field_1692, "the dummy is under the crosshair");

        attack();
        RecordingDrawContext[] hud = new RecordingDrawContext[1];
        List<Draw> d = framed(hud);
        // 14 sparks of 8 vertices each, drawn as one additive draw.
        List<Draw> sparks = on(d, WorldRender3D.QUADS_ADDITIVE, x -> x.n() == 14 * 8);
        assertEquals(1, sparks.size(), "14 hit sparks");
        // The sparks' centre must be within 0.5 of the target's z of 2.5.
        near(2.5, sparks.get(0).center().z, 0.5, "sparks at the target");
        int cx = hud[0].method_51421() / 2, cy = hud[0].method_51443() / 2;
        // Hit-marker pixels are 1-px-wide white fills on the diagonals through the screen centre,
        // between 3 and 7 px out. Four arms of five pixels make 20.
        long marks = hud[0].fills.stream().filter(f -> f.x2() - f.x1() == 1 && Math.abs(f.x1() - cx) == Math.abs(f.y1() - cy)
                && Math.abs(f.x1() - cx) >= 3 && Math.abs(f.x1() - cx) <= 7 && (f.color() & 0xFFFFFF) == 0xFFFFFF).count();
        assertEquals(20, marks, "hit marker: four arms of five pixels");

        // A second hit: the health drop shows as a damage number; the ring circles the target.
        TestClient.ticks(3);
        float before = dummy.method_6032();
        attack();
        // Formats the health lost with one decimal in the root locale, so the separator is a dot:
        // a drop from 20 to 18.5 gives "-1.5".
        String number = String.format(java.util.Locale.ROOT, "-%.1f", before - dummy.method_6032());
        RecordingDrawContext.Text pop = null;
        List<Draw> ring = List.of();
        // Up to ten frames, in case the damage number and the ring do not both appear in the same
        // frame.
        for (int i = 0; i < 10 && (pop == null || ring.isEmpty()); i++) {
            List<Draw> f = framed(hud);
            if (pop == null) pop = hud[0].texts.stream().filter(t -> t.text().equals(number)).findFirst().orElse(null);
            // The target ring is an 82-vertex additive triangle strip.
            if (ring.isEmpty()) ring = on(f, WorldRender3D.TRIANGLE_STRIP_ADDITIVE, x -> x.n() == 82);
        }
        assertNotNull(pop, "damage number " + number);
        assertEquals(1, ring.size(), "target ring");
        near(0.5, ring.get(0).center().x, "ring around the target x");
        near(2.5, ring.get(0).center().z, "ring around the target z");
        // The ring's radius around the target's centre at x 0.5 is 0.552.
        near(0.552, ring.get(0).max().x - 0.5, "ring radius");

        // The kill: a 32-spark burst where it died.
        Thread.sleep(700);
        dummy.setHealth(0);
        TestClient.ticks(1);
        // The kill burst is 32 sparks of 8 vertices each.
        List<Draw> burst = on(frame(), WorldRender3D.QUADS_ADDITIVE, x -> x.n() == 32 * 8);
        assertEquals(1, burst.size(), "kill burst");
        near(2.5, burst.get(0).center().z, 0.5, "burst at the target");
    }

    @Test
    void movementEffectsTrailFirefliesRipplesAndProjectileArc() {
        // Trails, fireflies, ripples and the projectile arc are all turned on at once; vertex
        // counts and layers tell them apart.
        cfg.trails = cfg.worldParticles = cfg.footstepRipples = cfg.predictions = true;
        look(0, 0);
        // Ten ticks of walking forward leave a path and footsteps behind the player.
        walk(GLFW.GLFW_KEY_W, 10);
        assertTrue(player.method_23321() > 2, "walked forward");
        look(0, 20);
        // A stack of 16 of the item that the arc assertion treats as a snowball; holding it makes
        // the arc appear.
        player.setStackInHand(class_1268.field_5808, new class_1799(class_1802.field_8543, 16));
        List<Draw> d = frame();

        // On the additive strip layer the ripple has 50 vertices, so any other count there is the
        // trail.
        List<Draw> trail = on(d, WorldRender3D.TRIANGLE_STRIP_ADDITIVE, x -> x.n() != 50);
        assertEquals(1, trail.size(), "trail ribbon");
        // The trail must cover more than 1.5 blocks of the walked path along z.
        assertTrue(trail.get(0).max().z - trail.get(0).min().z > 1.5, "the trail follows the path");
        List<Draw> ripples = on(d, WorldRender3D.TRIANGLE_STRIP_ADDITIVE, x -> x.n() == 50);
        assertFalse(ripples.isEmpty(), "footstep ripple");
        // The ripple lies 0.03 above the floor.
        near(64.03, ripples.get(0).min().y, "ripple on the ground");
        // 28 fireflies of 4 vertices each, in one draw.
        List<Draw> fireflies = on(d, WorldRender3D.QUADS_ADDITIVE, x -> x.n() == 28 * 4);
        assertEquals(1, fireflies.size(), "28 fireflies");
        assertTrue(Math.abs(fireflies.get(0).center().x - 0.5) < 9.5, "around the player");
        List<Draw> arc = on(d, WorldRender3D.LINE_STRIP_ADDITIVE, x -> true);
        assertEquals(1, arc.size(), "snowball arc");
        List<Vector3f> pts = arc.get(0).pos();
        // The arc starts at 65.52, eye height above the feet at 64, and ends on the floor's top
        // face.
        near(65.52, pts.get(0).y, "starts at the eyes");
        near(64.0, pts.get(pts.size() - 1).y, "ends where it hits the floor");
    }

    /**
     * The key is released in a finally block so it cannot stay held if a tick throws. Velocity is
     * zeroed afterwards so the player stops where the walk ended.
     */
    private void walk(int key, int ticks) {
        TestClient.key(key, GLFW.GLFW_PRESS);
        try {
            TestClient.ticks(ticks);
        } finally {
            TestClient.key(key, GLFW.GLFW_RELEASE);
        }
        player.setVelocity(0, 0, 0);
    }

    @Test
    void effectsAreCappedAndExpire() throws Exception {
        cfg.hitParticles = cfg.trails = cfg.footstepRipples = true;
        class_1309 dummy = dummyAhead();
        // Eleven hits at 14 sparks each would make 154, above the 140-spark cap.
        for (int i = 0; i < 11; i++) client.field_1761.method_2918(player, dummy);
        // Sixty ticks of walking backwards give more than the 48 points a trail keeps.
        walk(GLFW.GLFW_KEY_S, 60);
        List<Draw> d = frame();
        assertEquals(1, on(d, WorldRender3D.QUADS_ADDITIVE, x -> x.n() == 140 * 8).size(), "at most 140 sparks");
        // A trail of 48 points draws 96 vertices, two per point.
        assertEquals(1, on(d, WorldRender3D.TRIANGLE_STRIP_ADDITIVE, x -> x.n() == 48 * 2).size(), "at most 48 trail points");

        // 700 ms outlasts the 650 ms spark life, and the trail and ripples have faded by then too.
        Thread.sleep(700);
        d = frame();
        assertTrue(on(d, WorldRender3D.QUADS_ADDITIVE, x -> true).isEmpty(), "sparks last 650 ms");
        assertTrue(on(d, WorldRender3D.TRIANGLE_STRIP_ADDITIVE, x -> true).isEmpty(), "trail and ripples fade");
    }

    // ---- W6 ----

    private void wearOnly() {
        // Turns cosmetics on but clears every procedural flag and every selected item, so each
        // test enables only what it checks. Loadout 0 is the one the colour check reads.
        cfg.cosmeticsEnabled = true;
        cfg.activeLoadout = 0;
        cfg.haloEnabled = cfg.coneHatEnabled = cfg.crownEnabled = cfg.wingsEnabled = false;
        cfg.capeEnabled = cfg.orbitsEnabled = cfg.auraEnabled = false;
        cfg.selectedHat = cfg.selectedMask = cfg.selectedWing = cfg.selectedBackpack = cfg.selectedPet = "none";
        look(0, 0);
    }

    @Test
    void ownProceduralCosmeticsShowInThirdPerson() {
        wearOnly();
        cfg.coneHatEnabled = cfg.wingsEnabled = cfg.capeEnabled = true;
        // Third-person view (field_26665), in which the player's own cosmetics are drawn.
        client.field_1690.method_31043(class_5498.field_26665);
        List<Draw> d = frame();
        // A 46-vertex additive triangle fan is the cone hat.
        List<Draw> hat = on(d, WorldRender3D.TRIANGLE_FAN_ADDITIVE, x -> x.n() == 46);
        assertEquals(1, hat.size(), "cone hat");
        near(0.5, hat.get(0).center().x, "on the head x");
        // Tip at 64 + 1.92 + 0.28 = 66.2.
        near(64 + 1.92 + 0.28, hat.get(0).max().y, "cone tip");
        // Red channel 0x8B / 255 ≈ 0.545.
        near(0x8B / 255.0, hat.get(0).col().get(0).x, "loadout colour");
        assertEquals(2, on(d, WorldRender3D.QUADS_ADDITIVE, x -> x.n() == 16).size(), "two wings");
        assertEquals(3, on(d, WorldRender3D.TRIANGLE_STRIP_ADDITIVE, x -> x.n() == 22).size(), "three cape ribbons");

        client.field_1690.method_31043(class_5498.field_26664);
        // setUp turned every world effect off, so in first person nothing at all is drawn.
        assertTrue(frame().isEmpty(), "nothing in first person");
    }

    /** Issue 15: a file-backed hat picked in the Косметика tab is drawn from its model on the own player. */
    @Test
    void fileBackedHatPickedInTheTabIsDrawnInThirdPerson() {
        // Every entry that is not procedural must have its model and texture present in the
        // resources, or it could not be drawn.
        for (DeltaCosmeticManager.Category cat : DeltaCosmeticManager.Category.values()) {
            for (DeltaCosmeticManager.CosmeticEntry e : DeltaCosmeticManager.byCategory(cat)) {
                if (e.procedural()) continue;
                assertTrue(client.method_1478().method_14486(e.modelId()).isPresent(), e.modelId().toString());
                assertTrue(client.method_1478().method_14486(e.textureId()).isPresent(), e.textureId().toString());
            }
        }
        wearOnly();
        // Reduced animations are turned on, presumably so the menu can be clicked without waiting
        // for animations.
        cfg.reducedAnimations = true;
        MenuScreensJobsTest.openMenu();
        MenuScreensJobsTest.clickText("Косметика");
        MenuScreensJobsTest.clickText("Шапка лягушки");
        // Picking the hat in the tab stores its id in the config.
        assertEquals("frog", cfg.selectedHat);
        client.method_1507(null);
        client.field_1690.method_31043(class_5498.field_26665);
        class_1921 layer = WorldRender3D.texturedQuadsTranslucent(DeltaCosmeticManager.find(DeltaCosmeticManager.Category.HATS, "frog").textureId());
        // A single 24-vertex draw on the hat texture's layer is one cube of six faces.
        List<Draw> hat = on(frame(), layer, x -> x.n() == 24);
        assertEquals(1, hat.size(), "one cube of six faces");
        near(0.5, hat.get(0).center().x, "over the head x");
        // The bottom of the cube is at 64 + 2 = 66.
        near(64 + 2, hat.get(0).min().y, "on top of the head");
    }

    @Test
    void fileBackedHatTurnsInTheTabsPreview() {
        cfg.reducedAnimations = true;
        cfg.selectedHat = "frog";
        MenuScreensJobsTest.openMenu();
        MenuScreensJobsTest.clickText("Косметика");
        class_287 textured = new class_287();
        // Replays the recorded GUI elements that use pipeline field_56883 into one buffer and
        // counts the vertices.
        for (class_11244 e : RecordingDrawContext.frame().field_59826.elements) {
            if (e.comp_4055() == class_10799.field_56883) e.method_70917(textured);
        }
        assertEquals(24, textured.vertexCount(), "the hat's six faces");
    }

    private static List<Draw> halo(List<Draw> d, double x) {
        // A halo is a 74-vertex additive strip. The x check within 0.05 tells the own player's
        // halo at 0.5 from the friend's at 3.5.
        return on(d, WorldRender3D.TRIANGLE_STRIP_ADDITIVE, h -> h.n() == 74 && Math.abs(h.center().x - x) < 0.05);
    }

    private static List<Draw> bulk(List<Draw> d) {
        // The pet is drawn as one draw of either 8 or 6 boxes of 24 vertices.
        return on(d, WorldRender3D.QUADS_TRANSLUCENT, b -> b.n() == 8 * 24 || b.n() == 6 * 24);
    }

    /**
     * Issue 5 and the gate: a first run grants the local items only; the halo and the Bulk pet are
     * drawn on the own player only once the server grants them; other players show their loadouts.
     */
    @Test
    void haloAndBulkOnlyWhenTheServerGrantsThemAndOthersShowTheirLoadouts() throws Exception {
        Path dir = FabricLoader.getInstance().getConfigDir();
        Path owned = dir.resolve("tallavo-cosmetics.json"), auth = dir.resolve("tallavo-auth.json");
        // Saves the ownership and auth files, so the finally block can restore them whatever the
        // test changes.
        String ownedBefore = Files.exists(owned) ? Files.readString(owned) : null;
        String authBefore = Files.readString(auth);
        try {
            // With no ownership file, the next load behaves as a first run.
            Files.deleteIfExists(owned);
            CosmeticRegistry.load();
            OwnershipService.load();
            assertTrue(CosmeticRegistry.all().size() > 2);
            for (CosmeticRegistry.CosmeticDefinition def : CosmeticRegistry.all()) {
                // On a first run exactly the local definitions are owned.
                assertEquals(def.local(), OwnershipService.owns(def.id()), def.id());
            }
            assertFalse(OwnershipService.owns("halo") || OwnershipService.owns("bulk"));
            assertTrue(Files.exists(owned), "first run saved");
            // A corrupt ownership file must not grant anything beyond the local items.
            Files.writeString(owned, "{broken");
            OwnershipService.load();
            assertTrue(OwnershipService.owns("frog") && !OwnershipService.owns("halo"), "a broken file keeps local items only");

            wearOnly();
            cfg.haloEnabled = true;
            cfg.selectedPet = "proc:bulk";
            client.field_1690.method_31043(class_5498.field_26665);
            List<Draw> d = frame();
            assertTrue(halo(d, 0.5).isEmpty() && bulk(d).isEmpty(), "not owned: not drawn");

            TestClient.server().grant("worldjobs", "halo");
            assertTrue(AuthManager.registerAsync("worldjobs", "pw-worldjobs").get(10, TimeUnit.SECONDS).ok());
            assertTrue(OwnershipService.owns("halo"));
            d = frame();
            assertEquals(1, halo(d, 0.5).size(), "granted halo drawn");
            // Halo centre 2.12 above the feet, with a wider tolerance of 0.03.
            near(64 + 2.12, halo(d, 0.5).get(0).center().y, 0.03, "halo above the head");
            assertTrue(bulk(d).isEmpty(), "bulk still not owned");

            // Another player's loadout from the sync server, drawn on that player.
            for (int i = 0; i < 300 && !SyncClient.isConnected(); i++) { Thread.sleep(10); TestClient.ticks(1); }
            assertTrue(SyncClient.isConnected());
            TestClient.ticks(2);
            // A second player entity named like the sync client's nick, so the remote loadout is
            // matched to it.
            class_742 friend = new class_742(client.field_1687, GameProfile.offline("Friend"));
            friend.teleport(3.5, 64, 0.5);
            client.field_1687.addEntity(friend);
            added.add(friend);
            try (FriendSocket ws = new FriendSocket("Friend", "proc:halo", "proc:bulk")) {
                // Ticks until the friend's loadout arrives, for up to 300 rounds.
                for (int i = 0; i < 300 && SyncClient.getRemoteLoadout("Friend") == null; i++) { Thread.sleep(10); TestClient.ticks(1); }
                d = frame();
                assertEquals(1, halo(d, 3.5).size(), "the friend's halo");
                assertEquals(1, bulk(d).size(), "the friend's pet");
            }
        } finally {
            // Logs out, disconnects and writes back both files before reloading ownership, so
            // later tests see the state from before this one.
            AuthManager.logout();
            SyncClient.disconnect();
            Files.writeString(auth, authBefore);
            if (ownedBefore == null) Files.deleteIfExists(owned); else Files.writeString(owned, ownedBefore);
            OwnershipService.load();
        }
    }

    /** A second sync client: registers, joins the local player's room and sends its loadout. */
    private static final class FriendSocket implements AutoCloseable {
        private final WebSocket ws;

        FriendSocket(String nick, String hat, String pet) throws Exception {
            // The account name is the nick with "-acc" added; the token is read from the JSON the
            // register endpoint returns.
            HttpClient http = HttpClient.newHttpClient();
            String base = "http://127.0.0.1:" + TestClient.server().port();
            String body = "{\"username\":\"" + nick + "-acc\",\"password\":\"pw\",\"mcNick\":\"" + nick + "\"}";
            String token = JsonParser.parseString(http.send(HttpRequest.newBuilder(URI.create(base + "/api/v1/auth/register"))
                    .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body())
                    .getAsJsonObject().get("token").getAsString();
            // The WebSocket address is the same base with "http" replaced by "ws", carrying the
            // token as a query parameter. The listener does nothing, since only sending matters.
            ws = http.newWebSocketBuilder().buildAsync(URI.create(base.replace("http", "ws") + "/ws?token=" + token),
                    new WebSocket.Listener() {}).get(5, TimeUnit.SECONDS);
            // HELLO with the singleplayer server id and the overworld, matching the local player,
            // so both clients share a room.
            ws.sendText("{\"type\":\"HELLO\",\"serverIp\":\"singleplayer\",\"dimension\":\"minecraft:overworld\",\"mcNick\":\"" + nick + "\"}", true).get();
            // Sends the hat and pet ids given to the constructor, with the loadout enabled.
            ws.sendText("{\"type\":\"LOADOUT_UPDATE\",\"enabled\":true,\"hat\":\"" + hat + "\",\"pet\":\"" + pet + "\",\"color\":3900150}", true).get();
        }

        @Override
        public void close() {
            // Sends a normal close frame; it does not wait for the reply.
            ws.sendClose(WebSocket.NORMAL_CLOSURE, "bye");
        }
    }
}
