/*
 * Checks each client tweak the mod's mixins apply, by setting config options, driving the test
 * client through frames, ticks or input callbacks, and reading the counters, poses, pixels and
 * lists those hooked game methods record. setUp copies every public non-static, non-final config
 * field into a spare TetraConfig and snapshots the inventory array, then puts the player at a
 * fixed spot with yaw and pitch 0. tearDown copies the config back, restores the inventory, health
 * and player, window and world flags, and draws one frame. Each feature has an x-numbered test
 * showing it on, plus one or two rules tests for the off switch, clamps and boundaries.
 */
package com.tallavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallavo.client.hud.KillStreakWidget;
import com.tallavo.client.hud.TargetHud;
import com.tallavo.client.render.CrosshairRenderer;
import com.tallavo.config.TetraConfig;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2394;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_338;
import net.minecraft.class_3417;
import net.minecraft.class_4603;
import net.minecraft.class_465;
import net.minecraft.class_5250;
import net.minecraft.class_702;
import net.minecraft.class_703;
import net.minecraft.class_746;
import net.minecraft.class_757;
import net.minecraft.class_758;
import net.minecraft.class_9020;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** X1-X11: the mixin tweaks, each seen in the result or the calls of the stand-in method it targets. */
class MixinTweaksJobsTest {
    /**
     * Tolerance for float checks on poses, fog distances and text positions.
     */
    private static final float EPS = 1e-4f;
    /**
     * A spare instance used only to hold the values copied out in setUp.
     */
    private final TetraConfig saved = new TetraConfig();
    /**
     * A copy of the inventory's stack array, whose entries tearDown copies back into it, undoing
     * setStack and Arrays.fill.
     */
    private class_1799[] savedInventory;
    private class_310 client;
    private class_746 player;

    @BeforeEach
    void setUp() throws Exception {
        client = TestClient.client();
        player = client.field_1724;
        copyConfig(TallaVoMod.config(), saved);
        // clone() copies the array; the stacks themselves are shared.
        savedInventory = player.method_31548().stacks.clone();
        // From (0.5, 64, 0.5) facing yaw 0, targetInFront's entity at z 2.0 is straight ahead.
        player.teleport(0.5, 64, 0.5);
        player.setYaw(0);
        player.setPitch(0);
        // Previous-frame rotation is zeroed too, so no leftover turn feeds into the first frame.
        player.prevYaw = 0;
        player.field_6004 = 0;
    }

    @AfterEach
    void tearDown() throws Exception {
        client.method_1507(null);
        copyConfig(saved, TallaVoMod.config());
        System.arraycopy(savedInventory, 0, player.method_31548().stacks, 0, savedInventory.length);
        // Back to the value method_6063 gives, undoing damage() and hudFrame's setHealth(3).
        player.setHealth(player.method_6063());
        // Clears the per-test player, swing, window-focus and sidebar state that the tests below
        // set.
        player.field_6235 = 0;
        player.fireTicks = 0;
        player.submergedInWater = false;
        client.handSwingTicks = -1;
        client.method_22683().focused = true;
        client.field_1687.sidebarObjective = null;
        TestClient.frames(1); // hit colour back to the restored config
    }

    private static void copyConfig(TetraConfig from, TetraConfig to) throws IllegalAccessException {
        // getFields lists public fields only; static and final ones are skipped, because Field.set
        // on a final instance field throws without setAccessible.
        for (Field f : TetraConfig.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) f.set(to, f.get(from));
        }
    }

    private static TetraConfig cfg() {
        return TallaVoMod.config();
    }

    private class_757 renderer() {
        return client.field_1773;
    }

    // ---- X1 fog ----

    @Test
    void x1FogTurnsPurpleAndNearerAndWaterClears() {
        class_758 fog = renderer().fogRenderer;
        cfg().purpleFog = false;
        cfg().clearWater = false;
        // Baseline distances with purple fog off, used as the base for the percentage checks.
        TestClient.frames(1);
        float rdStart = fog.renderDistanceStart, rdEnd = fog.renderDistanceEnd;

        cfg().purpleFog = true;
        // Start and end become percentages of the baseline: 50 halves the start, 25 quarters the
        // end.
        cfg().fogStartPct = 50;
        cfg().fogEndPct = 25;
        TestClient.frames(1);
        // Colour channels 46, 8 and 84 of 255 at full alpha, expected both as the computed fog
        // colour and as the value handed on to the fog renderer.
        org.joml.Vector4f purple = new org.joml.Vector4f(46f / 255f, 8f / 255f, 84f / 255f, 1f);
        assertEquals(purple, renderer().fogColor, "method_3211 returns the purple colour");
        assertEquals(purple, fog.color, "method_71110 is handed the purple colour");
        assertEquals(rdStart * 0.5f, fog.renderDistanceStart, EPS);
        assertEquals(rdEnd * 0.25f, fog.renderDistanceEnd, EPS);

        cfg().clearWater = true;
        player.submergedInWater = true;
        // Underwater with clear water, environmental fog becomes −4 to 128. The render-distance
        // start drops to −4 and its end rises to at least 128.
        TestClient.frames(1);
        assertEquals(-4f, fog.environmentalStart);
        assertEquals(128f, fog.environmentalEnd, "the stand-in's 96 in water is pushed to 128");
        assertEquals(-4f, fog.renderDistanceStart);
        assertEquals(Math.max(rdEnd, 128f), fog.renderDistanceEnd);
        // Underwater, clear water takes precedence over purple fog.
        assertNotEquals(purple, renderer().fogColor, "clear water wins over purple fog underwater");
    }

    @Test
    void fogRulesOffIsVanillaFloorsHoldAndClearWaterOnlyUnderwater() {
        class_758 fog = renderer().fogRenderer;
        cfg().purpleFog = false;
        cfg().clearWater = false;
        player.submergedInWater = true;
        TestClient.frames(1);
        // With both options off, the water values −8 and 96 pass through unchanged.
        assertEquals(-8f, fog.environmentalStart, "both off: the stand-in's water fog");
        assertEquals(96f, fog.environmentalEnd);
        // A copy, so a later change to the colour object cannot make the comparison pass.
        org.joml.Vector4f water = new org.joml.Vector4f(renderer().fogColor);

        cfg().purpleFog = true;
        TestClient.frames(1);
        assertNotEquals(water, renderer().fogColor, "purple fog applies underwater without clear water");

        player.submergedInWater = false;
        cfg().purpleFog = false;
        cfg().clearWater = true;
        TestClient.frames(1);
        float rdStart = fog.renderDistanceStart;
        // Float.MAX_VALUE as the environmental start means no environmental fog on land.
        assertEquals(Float.MAX_VALUE, fog.environmentalStart, "clear water alone leaves fog on land");

        cfg().purpleFog = true;
        // 0% would put both distances at 0; they floor at 1 and 8 instead.
        cfg().fogStartPct = 0;
        cfg().fogEndPct = 0;
        TestClient.frames(1);
        assertEquals(1f, fog.renderDistanceStart, "a 0% start floors at 1");
        assertEquals(8f, fog.renderDistanceEnd, "a 0% end floors at 8");
        // A baseline above 1 shows the value 1 comes from the floor, not from the baseline.
        assertTrue(rdStart > 1f);
    }

    // ---- X2 chat ----

    private class_338 chat() {
        return client.field_1705.method_1743();
    }

    @Test
    void x2ChatStampsCollapsesRepeatsAndMasksForStreamers() {
        cfg().chatTimestamps = true;
        cfg().chatCompact = true;
        cfg().streamerMode = true;
        String nick = client.method_1548().method_1676();
        // The message holds an IP:port and the nick. With all three options on, it gains an
        // [hh:mm] prefix, the address becomes [hidden-ip] and the nick is replaced by a fixed
        // name.
        chat().method_1812(class_2561.method_43470("x2 joined 10.0.0.7:25565 as " + nick));
        assertTrue(chat().visibleLines.get(0).matches("\\[\\d\\d:\\d\\d] x2 joined \\[hidden-ip] as TetraPlayer"),
                chat().visibleLines.get(0));

        // The size of the message list field_2061, taken before the repeats.
        int size = chat().field_2061.size();
        chat().method_1812(class_2561.method_43470("x2 spam"));
        chat().method_1812(class_2561.method_43470("x2 spam"));
        chat().method_1812(class_2561.method_43470("x2 spam"));
        // Three identical messages add one entry: the first adds it, and the next two replace it,
        // bumping a count shown as [×3].
        assertEquals(size + 1, chat().field_2061.size(), "repeats replace the last line");
        assertTrue(chat().visibleLines.get(0).matches("\\[\\d\\d:\\d\\d] x2 spam \\[×3]"), chat().visibleLines.get(0));
        assertTrue(chat().visibleLines.get(1).contains("x2 joined"), "the earlier line stays");
    }

    @Test
    void chatRulesAllOffUntouchedRepeatCountRestartsAndNickMaskedWithoutAnIp() {
        cfg().chatTimestamps = false;
        cfg().chatCompact = false;
        cfg().streamerMode = false;
        String nick = client.method_1548().method_1676();
        chat().method_1812(class_2561.method_43470("r2 at 1.2.3.4 " + nick));
        chat().method_1812(class_2561.method_43470("r2 at 1.2.3.4 " + nick));
        // visibleLines lists newest first. With everything off, both identical lines are kept as
        // typed, IP and nick included.
        assertEquals(List.of("r2 at 1.2.3.4 " + nick, "r2 at 1.2.3.4 " + nick), chat().visibleLines.subList(0, 2));

        cfg().chatCompact = true;
        chat().method_1812(class_2561.method_43470("r2 a"));
        chat().method_1812(class_2561.method_43470("r2 a"));
        chat().method_1812(class_2561.method_43470("r2 b"));
        chat().method_1812(class_2561.method_43470("r2 a"));
        // a, a collapse into "r2 a [×2]"; b breaks the run; the last a starts a new count of 1,
        // with no suffix.
        assertEquals(List.of("r2 a", "r2 b", "r2 a [×2]"), chat().visibleLines.subList(0, 3), "a new line restarts the count");

        cfg().streamerMode = true;
        chat().method_1812(class_2561.method_43470("<" + nick + "> " + nick + " here"));
        // Streamer mode masks the nick both in the sender tag and in the body, even with no IP
        // present.
        assertEquals("<TetraPlayer> TetraPlayer here", chat().visibleLines.get(0), "the nick is masked without an IP");
        chat().method_1812(class_2561.method_43470("r2 plain").method_27692(class_124.field_1063));
        // The stored content keeps the formatting it was sent with, so the line was not rebuilt.
        assertEquals(List.of(class_124.field_1063), ((class_5250) chat().field_2061.get(0).content()).formatting,
                "a line with neither an IP nor the nick stays as it came");
    }

    // ---- X3 attack, X10 particles ----

    private class_1309 targetInFront() {
        // A living entity two blocks along +z at the player's height, straight ahead of yaw 0.
        class_1309 target = new class_1309(client.field_1687);
        target.teleport(0.5, 64, 2.0);
        client.field_1687.addEntity(target);
        return target;
    }

    private void pressAttack() {
        // A full left click through the mouse callback, then one tick so the attack is processed.
        long h = client.method_22683().method_4490();
        client.field_1729.onMouseButton(h, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        client.field_1729.onMouseButton(h, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
        TestClient.ticks(1);
    }

    /**
     * Reads a private int field; pass null as owner for a static one.
     */
    private static int privateInt(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(owner);
    }

    @Test
    void x3AttackPlaysHitSoundCountsComboAndStreakAndMarksTheTarget() throws Exception {
        cfg().hitSound = true;
        cfg().comboCounter = true;
        class_1309 target = targetInFront();
        try {
            // The streak lives on KillStreakWidget's INSTANCE, while TargetHud's combo is static.
            Object streakWidget = staticField(KillStreakWidget.class, "INSTANCE");
            int combo = privateInt(TargetHud.class, null, "combo");
            int streak = privateInt(KillStreakWidget.class, streakWidget, "streak");
            int sounds = player.playedSounds.size();
            pressAttack();
            pressAttack();
            // The last two attacked entries must both be this target.
            assertEquals(List.of(target, target), client.field_1761.attacked.subList(client.field_1761.attacked.size() - 2,
                    client.field_1761.attacked.size()));
            // One sound per attack: two plays of the same sound id, appended after the earlier
            // count.
            assertEquals(List.of(class_3417.field_14622.comp_349(), class_3417.field_14622.comp_349()),
                    player.playedSounds.subList(sounds, player.playedSounds.size()));
            assertEquals(combo + 2, privateInt(TargetHud.class, null, "combo"));
            assertEquals(streak + 2, privateInt(KillStreakWidget.class, streakWidget, "streak"));
            assertSame(target, TargetHud.attackedTarget(), "the damage-number target");
        } finally {
            // The entity is removed even if an assertion fails, so later tests see no extra
            // entity.
            client.field_1687.removeEntity(target);
        }
    }

    private static Object staticField(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    void attackRulesOptionsOffKeepSilenceAndComboButStillMarkTheTarget() throws Exception {
        cfg().hitSound = false;
        cfg().comboCounter = false;
        class_1309 target = targetInFront();
        try {
            int combo = privateInt(TargetHud.class, null, "combo");
            int sounds = player.playedSounds.size();
            pressAttack();
            // With both options off, an attack plays no sound and leaves the combo count
            // unchanged.
            assertEquals(sounds, player.playedSounds.size());
            assertEquals(combo, privateInt(TargetHud.class, null, "combo"));
            // Even with both options off, the attack still marks the damage-number target.
            assertSame(target, TargetHud.attackedTarget());
        } finally {
            client.field_1687.removeEntity(target);
        }
    }

    /**
     * Spawns n particles at (1, 65, 1) with upward speed 0.1 and returns only the new ones,
     * slicing from the old list size; List.copyOf freezes the slice.
     */
    private List<class_703> spawn(int n) {
        class_702 pm = client.particleManager;
        int before = pm.particles.size();
        for (int i = 0; i < n; i++) client.field_1687.addParticle(class_2394.CRIT, 1, 65, 1, 0.0, 0.1, 0.0);
        return List.copyOf(pm.particles.subList(before, pm.particles.size()));
    }

    @Test
    void x10ParticleMultiplierTriplesParticles() {
        cfg().particlesMultiplier = true;
        cfg().particlesFactorPct = 300;
        List<class_703> made = spawn(1);
        // 300% turns one particle into three; the two extras are not passed through the multiplier
        // again, which would give more.
        assertEquals(3, made.size(), "two extras, not re-multiplied");
        // The extras may differ from the original's 0.1 upward speed by at most 0.02.
        for (class_703 p : made) assertEquals(0.1, p.velocityY, 0.02 + 1e-9);
    }

    @Test
    void particleRulesOffZeroClampAndFraction() {
        cfg().particlesMultiplier = false;
        cfg().particlesFactorPct = 300;
        assertEquals(1, spawn(1).size(), "off: as the stand-in spawns");
        cfg().particlesMultiplier = true;
        cfg().particlesFactorPct = 0;
        // 0% drops all five.
        assertEquals(0, spawn(5).size());
        cfg().particlesFactorPct = 1000;
        // 1000% is clamped to 300%, so one particle still gives three.
        assertEquals(3, spawn(1).size(), "clamped to 300%");
        cfg().particlesFactorPct = 250;
        int n = spawn(200).size();
        // At 250% each spawn gives 2 or 3, averaging 2.5, so about 500 of 200; the 400..600 band
        // absorbs the randomness.
        assertTrue(n > 400 && n < 600, "2 or 3 each, about 2.5: " + n);
        cfg().particlesFactorPct = 40;
        n = spawn(500).size();
        // At 40% about 200 of 500 survive; 120..280 is the accepted band.
        assertTrue(n > 120 && n < 280, "about 40% kept: " + n);
    }

    // ---- X4 ----

    @Test
    void x4NoEntityFireNoHurtTiltNoBobAndHitColour() {
        cfg().noFireOverlay = true;
        cfg().noHurtCam = true;
        cfg().hurtCamStrengthPct = 0;
        cfg().noCameraBob = true;
        cfg().hitColor = true;
        cfg().hitColorPreset = "GREEN";
        cfg().hitColorAlpha = 255;
        // Damage starts the hurt effects that the options below must suppress.
        player.damage(1);
        class_757 r = renderer();
        // The counters are taken before drawing; if they are unchanged after two frames, the fire
        // overlay, hurt tilt and view bob were all skipped.
        int fire = r.entityRenderManager.fireOverlayRenderCount, tilt = r.hurtTiltCount, bob = r.viewBobCount;
        TestClient.frames(2);
        assertEquals(fire, r.entityRenderManager.fireOverlayRenderCount);
        assertEquals(tilt, r.hurtTiltCount);
        assertEquals(bob, r.viewBobCount);
        // The overlay texture is 16 pixels wide: index 7·16 + 15 is row 7's last pixel and 8·16 is
        // row 8's first.
        int[] pixels = r.overlayTexture.field_21013.method_4525().pixels;
        // Alpha byte 0xF0 is 240, the upper clamp of the 0..255 setting.
        assertEquals(0xF03DDC84, pixels[0], "alpha 255 clamps to 240");
        assertEquals(0xF03DDC84, pixels[7 * 16 + 15]);
        assertEquals(0, pixels[8 * 16], "only the top 8 rows are the hurt tint");
    }

    @Test
    void x4RulesOffKeepsVanillaStrongHurtCamTiltsAndHitColourReverts() {
        cfg().noFireOverlay = false;
        cfg().noHurtCam = true;
        cfg().hurtCamStrengthPct = 80;
        cfg().noCameraBob = false;
        cfg().hitColor = true;
        cfg().hitColorPreset = "WHITE";
        cfg().hitColorAlpha = 0;
        player.damage(1);
        class_757 r = renderer();
        int fire = r.entityRenderManager.fireOverlayRenderCount, tilt = r.hurtTiltCount, bob = r.viewBobCount;
        TestClient.frames(1);
        // Each counter goes up by exactly one after one frame: all three steps ran.
        assertEquals(fire + 1, r.entityRenderManager.fireOverlayRenderCount);
        assertEquals(tilt + 1, r.hurtTiltCount, "above 50% the hurt tilt stays");
        assertEquals(bob + 1, r.viewBobCount);
        int[] pixels = r.overlayTexture.field_21013.method_4525().pixels;
        // Alpha byte 0x14 is 20, the lower clamp.
        assertEquals(0x14FFFFFF, pixels[0], "alpha 0 clamps to 20");
        cfg().hitColor = false;
        TestClient.frames(1);
        // The same pixels array is read after the frame, so the texture is rewritten in place.
        assertEquals(0xB2FF0000, pixels[0], "off: the vanilla red again");
    }

    // ---- X5 containers ----

    private class_465<?> openInventory() {
        // E opens the inventory; a tick later it must be a handled screen.
        TestClient.tapKey(GLFW.GLFW_KEY_E);
        TestClient.ticks(1);
        assertTrue(client.field_1755 instanceof class_465<?>);
        return (class_465<?>) client.field_1755;
    }

    private void hover(class_465<?> screen, class_1735 slot) {
        // Slot positions are GUI pixels; the cursor callback takes window pixels, so both are
        // multiplied by the window scale.
        int scale = client.method_22683().method_4495();
        // +8 reaches the centre of a 16-pixel slot; a null slot aims 20 left of and above the
        // screen's origin, outside every slot.
        client.field_1729.onCursorPos(client.method_22683().method_4490(),
                (screen.field_2776 + (slot == null ? -20 : slot.field_7873 + 8)) * scale,
                (screen.field_2800 + (slot == null ? -20 : slot.field_7872 + 8)) * scale);
    }

    @Test
    void x5HighlighterMarksTotemsAndScrollerMovesStacksUnderHeldShiftClick() throws Exception {
        cfg().itemHighlighter = true;
        cfg().itemScroller = true;
        class_1661 inv = player.method_31548();
        Arrays.fill(inv.stacks, class_1799.EMPTY);
        // Slots 9 and 10 are inventory rows above the hotbar; the hotbar slots 0 and 1 start empty
        // after the fill.
        inv.setStack(9, new class_1799(class_1802.field_8288));
        inv.setStack(10, new class_1799(class_1802.field_8634, 8));
        class_465<?> screen = openInventory();
        class_1735 totem = screen.handler.field_7761.get(9), pearls = screen.handler.field_7761.get(10);

        RecordingDrawContext r = RecordingDrawContext.frame();
        int x = screen.field_2776 + totem.field_7873, y = screen.field_2800 + totem.field_7872;
        // The highlight is a fill exactly covering the 16×16 slot in colour 0x2EEAB308.
        assertTrue(r.fills.contains(new RecordingDrawContext.Fill(x, y, x + 16, y + 16, 0x2EEAB308)), "totem highlighted");

        // Real key and button state are held because the scroller reads them directly, not through
        // events. Shift is held first, with the cursor off every slot, so the button press does
        // not land on a slot.
        TestClient.holdRealKey(KeyEvent.VK_SHIFT, GLFW.GLFW_KEY_LEFT_SHIFT, true);
        try {
            hover(screen, null);
            TestClient.frames(1);
            TestClient.holdRealButton(TestClient.leftButtonMask(), GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
            try {
                // With shift and the left button held, dragging over the totem and then the pearls
                // moves each stack, one frame per slot.
                hover(screen, totem);
                TestClient.frames(1);
                Thread.sleep(20);
                hover(screen, pearls);
                TestClient.frames(1);
            } finally {
                TestClient.holdRealButton(TestClient.leftButtonMask(), GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
            }
        } finally {
            TestClient.holdRealKey(KeyEvent.VK_SHIFT, GLFW.GLFW_KEY_LEFT_SHIFT, false);
        }
        // Both stacks left their slots and landed in hotbar slots 0 and 1, the pearls keeping all
        // 8.
        assertTrue(inv.method_5438(9).method_7960() && inv.method_5438(10).method_7960(), "both stacks moved out");
        assertTrue(inv.method_5438(0).method_31574(class_1802.field_8288), "totem to the hotbar");
        assertEquals(8, inv.method_5438(1).method_7947(), "pearls to the hotbar");
    }

    @Test
    void containerRulesOnlyListedItemsGlowAndTheScrollerNeedsItsOptionAndShift() throws Exception {
        cfg().itemHighlighter = true;
        class_1661 inv = player.method_31548();
        Arrays.fill(inv.stacks, class_1799.EMPTY);
        inv.setStack(9, new class_1799(class_1802.field_8802));
        inv.setStack(10, new class_1799(class_1802.field_8634, 8));
        class_465<?> screen = openInventory();
        class_1735 sword = screen.handler.field_7761.get(9), pearls = screen.handler.field_7761.get(10);
        RecordingDrawContext r = RecordingDrawContext.frame();
        int x = screen.field_2776 + sword.field_7873, y = screen.field_2800 + sword.field_7872;
        // A sword slot gets no fill at its corner.
        assertFalse(r.fills.stream().anyMatch(f -> f.x1() == x && f.y1() == y), "a sword is not highlighted");
        cfg().itemHighlighter = false;
        int px = screen.field_2776 + pearls.field_7873, py = screen.field_2800 + pearls.field_7872;
        // With the highlighter off, even the pearls get no fill.
        assertFalse(RecordingDrawContext.frame().fills.stream().anyMatch(f -> f.x1() == px && f.y1() == py), "highlighter off");

        // Left button held over the pearls: without shift, or with the scroller off, nothing moves.
        hover(screen, null);
        TestClient.frames(1);
        TestClient.holdRealButton(TestClient.leftButtonMask(), GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
        try {
            cfg().itemScroller = true;
            hover(screen, pearls);
            TestClient.frames(2);
            // The scroller is on but shift is up: the pearls stay at 8.
            assertEquals(8, inv.method_5438(10).method_7947(), "no shift: no move");
            cfg().itemScroller = false;
            TestClient.holdRealKey(KeyEvent.VK_SHIFT, GLFW.GLFW_KEY_LEFT_SHIFT, true);
            try {
                TestClient.frames(2);
                // Shift is down but the scroller is off: still 8.
                assertEquals(8, inv.method_5438(10).method_7947(), "scroller off: no move");
            } finally {
                TestClient.holdRealKey(KeyEvent.VK_SHIFT, GLFW.GLFW_KEY_LEFT_SHIFT, false);
            }
        } finally {
            TestClient.holdRealButton(TestClient.leftButtonMask(), GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
        }
    }

    // ---- X6 hands, X8 first-person fire ----

    private static Vector3f translation(Matrix4f m) {
        return m.getTranslation(new Vector3f());
    }

    private Matrix4f pose(class_1268 hand) {
        // The last pose the held-item renderer recorded for that hand.
        return renderer().heldItemRenderer.lastPose.get(hand);
    }

    @Test
    void x6ShieldLowersHandMovesAndScalesAndSwingAnimates() {
        cfg().lowShield = true;
        // Offsets are hundredths of a unit: the shield drops 0.30, the hand rises 0.10 and moves
        // 0.20 along −z, and scale 80 gives 0.8. So the off hand's y is −0.30 + 0.10 = −0.20.
        cfg().shieldOffset = 30;
        cfg().customHand = true;
        cfg().handScale = 80;
        cfg().handOffsetY = 10;
        cfg().handOffsetZ = 20;
        cfg().swingAnimations = true;
        cfg().swingMode = "SMOOTH";
        player.setStackInHand(class_1268.field_5810, new class_1799(class_1802.field_8255));
        pressAttack(); // nothing targeted: the hand only swings
        TestClient.frames(1);
        Matrix4f off = pose(class_1268.field_5810), main = pose(class_1268.field_5808);
        Vector3f t = translation(off);
        assertEquals(-0.30f + 0.10f, t.y, EPS, "shield lowered, hand raised");
        assertEquals(-0.20f, t.z, EPS);
        assertEquals(0.8f, off.m00(), EPS, "scaled to 80%");
        // p = sin(progress·π) is above 0 in mid-swing.
        float p = (float) Math.sin(client.handSwingProgress(client.renderTickCounter.method_60637(true)) * Math.PI);
        assertTrue(p > 0);
        // The lift is 0.05·p times the hand scale, on top of the 0.10 raise; a nonzero swing also
        // rotates, which changes m00 from 0.8.
        assertEquals(0.10f + 0.8f * 0.05f * p, translation(main).y, EPS, "the swing lifts the hand");
        assertNotEquals(0.8f, main.m00(), EPS, "and turns it");
    }

    @Test
    void handRulesOffIsTheGivenPoseShieldOnlyInTheOffHandAndSpin() {
        cfg().lowShield = false;
        cfg().customHand = false;
        cfg().swingAnimations = false;
        player.setStackInHand(class_1268.field_5810, new class_1799(class_1802.field_8255));
        pressAttack();
        TestClient.frames(1);
        // With all three off, both hands keep the identity pose.
        assertEquals(new Matrix4f(), pose(class_1268.field_5808));
        assertEquals(new Matrix4f(), pose(class_1268.field_5810));

        cfg().lowShield = true;
        player.setStackInHand(class_1268.field_5810, class_1799.EMPTY);
        player.setStackInHand(class_1268.field_5808, new class_1799(class_1802.field_8255));
        // −1 ends the swing left by pressAttack, so this frame shows only the shield rule.
        client.handSwingTicks = -1;
        TestClient.frames(1);
        assertEquals(new Matrix4f(), pose(class_1268.field_5808), "a shield in the main hand stays");

        cfg().swingAnimations = true;
        cfg().swingMode = "SPIN";
        // Swing tick 3 gives a progress partway through a swing.
        client.handSwingTicks = 3;
        TestClient.frames(1);
        float progress = client.handSwingProgress(client.renderTickCounter.method_60637(true));
        // SPIN rotates the main hand about z by 360° × progress, matching the identity rotated by
        // that angle.
        assertTrue(new Matrix4f().rotateZ((float) Math.toRadians(360f * progress)).equals(pose(class_1268.field_5808), EPS),
                "one turn per swing: " + pose(class_1268.field_5808));
        assertEquals(new Matrix4f(), pose(class_1268.field_5810), "the off hand never swings");
    }

    @Test
    void x8FirstPersonFireIsLowered() {
        cfg().lowFirePct = 50;
        player.fireTicks = 100;
        // Cleared so that a pose read after the frame was recorded in this frame.
        class_4603.lastFirePose = null;
        TestClient.frames(1);
        // Full lowering is 0.45 at 0%, and y = −0.45 × (1 − pct/100), so 50% gives −0.225.
        assertEquals(-0.225f, translation(class_4603.lastFirePose).y, EPS);
    }

    @Test
    void fireRulesFullHeightIsVanillaAndBelowZeroClamps() {
        player.fireTicks = 100;
        cfg().lowFirePct = 100;
        TestClient.frames(1);
        // 100% leaves the fire pose untouched.
        assertEquals(new Matrix4f(), class_4603.lastFirePose);
        cfg().lowFirePct = -40;
        TestClient.frames(1);
        // −40% is clamped to 0, the full −0.45.
        assertEquals(-0.45f, translation(class_4603.lastFirePose).y, EPS);
    }

    // ---- X7 HUD ----

    private static final class_1792 CARVED_PUMPKIN = new class_1792("carved_pumpkin", "Carved Pumpkin", 64, 0);

    /**
     * Sets up what each HUD step reacts to: a head item for the pumpkin overlay, an effect for the
     * effect bar, health 3 for the low-HP edges, and a sidebar with one score of 7. It then
     * applies the options and draws.
     */
    private RecordingDrawContext hudFrame(Consumer<TetraConfig> options) {
        player.equipStack(class_1304.field_6169, new class_1799(CARVED_PUMPKIN));
        player.addStatusEffect(new class_1293(class_1294.field_5924, 600));
        player.setHealth(3);
        class_266 sidebar = new class_266("x7", "X7");
        sidebar.scores.put("Alice", 7);
        client.field_1687.sidebarObjective = sidebar;
        options.accept(cfg());
        try {
            return RecordingDrawContext.frame();
        } finally {
            // Only the effect and head item are undone here; health and sidebar are reset in
            // tearDown.
            player.removeStatusEffect(class_1294.field_5924);
            player.equipStack(class_1304.field_6169, class_1799.EMPTY);
        }
    }

    private static boolean drew(RecordingDrawContext r, net.minecraft.class_2960 texture) {
        return r.textures.stream().anyMatch(t -> t.id().equals(texture));
    }

    private static long edgeFills(RecordingDrawContext r) {
        // Matches the edge colour in the low 24 bits, whatever its alpha.
        return r.fills.stream().filter(f -> (f.color() & 0xFFFFFF) == 0xD92638).count();
    }

    @Test
    void x7HudTweaksReplaceTintHideAndMoveTheVanillaSteps() {
        RecordingDrawContext r = hudFrame(c -> {
            c.customCrosshair = true;
            c.crosshairType = "DOT";
            c.crossThickness = 4;
            c.purpleWorldTint = true;
            c.tintAlpha = 56;
            c.lowHpVignette = true;
            c.lowHpThreshold = 6;
            c.screenshotMode = false;
            c.noPumpkinOverlay = true;
            c.noVignette = true;
            c.effectsHud = true;
            c.effectsHideVanilla = true;
            c.scoreboardTweaks = true;
            c.scoreboardOffsetY = 20;
            c.scoreboardHideNumbers = true;
        });
        int w = r.method_51421(), h = r.method_51443(), cx = w / 2, cy = h / 2;
        assertFalse(drew(r, class_329.CROSSHAIR), "vanilla crosshair replaced");
        // Thickness 4 gives a dot from the centre −2 to +2.
        assertTrue(r.fills.contains(new RecordingDrawContext.Fill(cx - 2, cy - 2, cx + 2, cy + 2, CrosshairRenderer.color(cfg()))),
                "custom dot at the centre");
        // A full-screen fill whose alpha byte is tintAlpha, 56.
        assertTrue(r.fills.stream().anyMatch(f -> f.x1() == 0 && f.y1() == 0 && f.x2() == w && f.y2() == h
                && f.color() >>> 24 == 56), "world tint");
        // One fill per screen edge, four in all, since health 3 is under 6.
        assertEquals(4, edgeFills(r), "low-HP edges");
        assertFalse(drew(r, class_329.PUMPKIN_BLUR));
        assertFalse(drew(r, class_329.VIGNETTE));
        assertFalse(drew(r, class_329.EFFECT_BACKGROUND));
        // The sidebar entry, normally at h/2, is drawn 20 lower.
        assertEquals(h / 2 + 20, r.text("Alice").y(), EPS, "sidebar moved down");
        assertNull(r.text("7"), "numbers hidden");
        // The sidebar was last drawn with the number format class_9020.field_47557.
        assertSame(class_9020.field_47557, client.field_1705.lastSidebarFormat);
        // The pose stack is back to identity after the frame: the offset was pushed and popped.
        assertTrue(r.method_51448().equals(new org.joml.Matrix3x2f(), EPS), "the offset is popped again");
    }

    @Test
    void hudRulesAllOffDrawsTheVanillaSteps() {
        RecordingDrawContext r = hudFrame(c -> {
            c.customCrosshair = false;
            c.purpleWorldTint = false;
            c.lowHpVignette = false;
            c.noFireOverlay = false;
            c.noPumpkinOverlay = false;
            c.noVignette = false;
            c.effectsHud = false;
            c.scoreboardTweaks = false;
            c.scoreboardHideNumbers = true;
            c.scoreboardOffsetY = 20;
        });
        assertTrue(drew(r, class_329.CROSSHAIR) && drew(r, class_329.PUMPKIN_BLUR) && drew(r, class_329.VIGNETTE)
                && drew(r, class_329.EFFECT_BACKGROUND));
        assertEquals(0, edgeFills(r));
        // Hide-numbers and offset are set but ignored while scoreboardTweaks is off.
        assertEquals(r.method_51443() / 2, r.text("Alice").y(), EPS, "hide/offset need scoreboardTweaks");
        assertTrue(r.text("7") != null);
    }

    @Test
    void hudRulesVignetteOnlyUnderTheThresholdAndEffectsBarKeptInScreenshotMode() {
        RecordingDrawContext r = hudFrame(c -> {
            c.lowHpVignette = true;
            c.lowHpThreshold = 2;
            c.effectsHud = true;
            c.effectsHideVanilla = true;
            c.screenshotMode = true;
            c.noFireOverlay = true;
            c.noPumpkinOverlay = false;
        });
        // The threshold is compared with health 3; at 2 no edge is drawn.
        assertEquals(0, edgeFills(r), "health 3 is above 2");
        assertTrue(drew(r, class_329.EFFECT_BACKGROUND), "screenshot mode keeps the vanilla bar");
        assertTrue(drew(r, class_329.PUMPKIN_BLUR), "no-fire does not hide the pumpkin");
        cfg().screenshotMode = false;
        cfg().lowHpThreshold = 3;
        cfg().effectsHideVanilla = false;
        r = hudFrame(c -> { });
        // Health equal to the threshold counts as low: all four edges appear.
        assertEquals(4, edgeFills(r), "at the threshold");
        assertTrue(drew(r, class_329.EFFECT_BACKGROUND), "kept when the mod's widget does not hide it");
    }

    // ---- X9, X11 ----

    @Test
    void x9UnfocusedWindowLimitsTheFrameRate() {
        cfg().unfocusedFps = true;
        cfg().unfocusedFpsLimit = 15;
        client.field_1690.maxFps = 120;
        client.method_22683().focused = false;
        // frame() returns the frame limit; unfocused with the option on, it becomes the configured
        // 15.
        assertEquals(15, client.frame());
    }

    @Test
    void fpsRulesFocusedOrOffUntouchedLimitClampedAndNeverRaised() {
        int maxFps = client.field_1690.maxFps;
        try {
            client.field_1690.maxFps = 120;
            cfg().unfocusedFps = true;
            cfg().unfocusedFpsLimit = 15;
            assertEquals(120, client.frame(), "focused");
            client.method_22683().focused = false;
            cfg().unfocusedFps = false;
            assertEquals(120, client.frame(), "off");
            cfg().unfocusedFps = true;
            cfg().unfocusedFpsLimit = 1;
            // A limit of 1 is raised to 5.
            assertEquals(5, client.frame());
            cfg().unfocusedFpsLimit = 144;
            // A limit of 144 is capped at 60.
            assertEquals(60, client.frame());
            client.field_1690.maxFps = 10;
            cfg().unfocusedFpsLimit = 30;
            // The limit never exceeds the game's own cap: 30 against maxFps 10 gives 10.
            assertEquals(10, client.frame());
        } finally {
            client.field_1690.maxFps = maxFps;
        }
    }

    @Test
    void x11WeatherModeOverridesTheRainGradient() {
        client.field_1687.setRainGradient(0.4f);
        try {
            cfg().weatherMode = "STORM";
            TestClient.frames(1);
            // STORM forces the renderer's rain gradient to 1, whatever the world's 0.4; CLEAR
            // forces 0.
            assertEquals(1f, client.field_1773.rainGradient);
            cfg().weatherMode = "CLEAR";
            TestClient.frames(1);
            assertEquals(0f, client.field_1773.rainGradient);
        } finally {
            // The world's rain gradient is reset to 0 even if an assertion fails.
            client.field_1687.setRainGradient(0f);
        }
    }

    @Test
    void weatherRulesOtherModesKeepTheVanillaGradient() {
        client.field_1687.setRainGradient(0.4f);
        try {
            // Any mode but the exact uppercase STORM and CLEAR keeps the world's 0.4: "DEFAULT",
            // lowercase "storm" and null alike.
            for (String vanilla : new String[] {"DEFAULT", "storm", null}) {
                cfg().weatherMode = vanilla;
                assertEquals(0.4f, client.field_1687.method_8430(0.5f), EPS, "mode " + vanilla);
            }
        } finally {
            client.field_1687.setRainGradient(0f);
        }
    }
}
