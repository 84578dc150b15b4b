/*
 * Collects short-lived world-space effects from client events and draws them every frame, along
 * with a 2D hit-marker flash and floating damage numbers. The attack callback and the end-of-tick
 * handler fill static lists and a fixed pool of damage pops. The END_MAIN world-render hook ages
 * and draws those lists, and it also projects each damage pop to screen coordinates. The HUD
 * callback then reads those coordinates to draw the labels. All state is static and shared between
 * these callbacks without locking. init must run before anything is spawned or drawn.
 */
package com.tallavo.client.overlay;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.tallavo.TallaVoMod;
import com.tallavo.client.hud.TargetHud;
import com.tallavo.client.render.WorldRender3D;
import com.tallavo.config.TetraConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_9801;

import org.joml.Matrix4f;

/**
 * Tüm "live" 3D efektler:
 *  - HIT SPARKS: Vuruşlarda hedef etrafında patlama parçacıkları
 *  - MOTION TRAIL: Hareket şeritli iz
 *  - WORLD PARTICLES: Etrafta süzülen ışık tozları
 *  - FOOTSTEP RIPPLES: Yürürken yerde genişleyen halkalar
 *  - TARGET RING: Hedef etrafında halka
 *  - PROJECTILE PREDICTION: Elde yay veya fırlatılabilir eşya varken yörünge + çarpma noktası
 *  - KILL EFFECT: Hedef ölünce style'a göre (NOVA / SPARKS / SOUL_BURST / LIGHTNING_VISUAL)
 * Ayrıca hit-marker flash'ini ve hasar rakamlarını 2D overlay'de gösterir.
 */
public final class VisualEffectsRenderer {

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private VisualEffectsRenderer() {}

    // ── STATE ──
    private static final class Spark {
        /**
         * Velocity is added to the position once per drawn frame, not once per tick, so travel
         * speed follows the frame rate. The born value is wall-clock milliseconds and is compared
         * against the *_LIFE_MS constants.
         */
        double x, y, z, vx, vy, vz; long born;
        Spark(double x,double y,double z,double vx,double vy,double vz,long b){this.x=x;this.y=y;this.z=z;this.vx=vx;this.vy=vy;this.vz=vz;born=b;}
    }
    /**
     * Holds an immutable point with a birth time, shared by the motion trail and the footstep
     * ripples.
     */
    private static final class TrailPoint { final double x,y,z; final long born;
        TrailPoint(double x,double y,double z,long b){this.x=x;this.y=y;this.z=z;born=b;} }

    /**
     * Holds both hit sparks and kill-burst sparks. The spawn methods cap the list at 140 or 180 by
     * dropping from the front. Entries leave by age only when drawSparks runs.
     */
    private static final List<Spark> SPARKS = new ArrayList<>();
    /**
     * Oldest point first, so drawTrail can prune expired points from the front. The tick handler
     * caps it at 48 points.
     */
    private static final ArrayDeque<TrailPoint> TRAIL = new ArrayDeque<>();
    /**
     * The tick handler refills this to 28 drifting motes around the player whenever world
     * particles are enabled.
     */
    private static final List<Spark> AMBIENT = new ArrayList<>();
    /**
     * Keeps at most 16 ripples; the oldest is removed from index 0.
     */
    private static final List<TrailPoint> FOOTSTEPS = new ArrayList<>();
    /**
     * Kill-effect light columns, capped at 6 in spawnKillBurst.
     */
    private static final List<LightningBolt> BOLTS = new ArrayList<>();

    /**
     * Both values start at 0, so the first on-ground tick far from the world origin records a step
     * at once.
     */
    private static double lastStepX, lastStepZ; // ayak yeri takibi

    /**
     * Shared by every spawn path for jitter, directions and speeds.
     */
    private static final Random RNG = new Random();

    // ── DAMAGE NUMBERS ──
    // Vurulan hedefin üstünde yükselen hasar rakamları. Sayı ve start pozisyonu
    // client tick'inde hesaplanır; perspektif projeksiyon ise render'da (kamera karesiyle).
    private static final class DamagePop {
        /**
         * sx and sy are screen pixels written by render. onScreen gates drawing in
         * renderHudOverlays, so a pop stays hidden until a world frame has projected it.
         */
        boolean active; double x,y,z; String text = ""; boolean crit; long born; float sx, sy; boolean onScreen;
    }
    /**
     * A fixed pool of 16 reusable slots, so a hit allocates no new pop; when every slot is live,
     * the oldest is overwritten.
     */
    private static final int DAMAGE_MAX = 16;
    private static final DamagePop[] DAMAGE_POOL = new DamagePop[DAMAGE_MAX];
    static { for (int i = 0; i < DAMAGE_POOL.length; i++) DAMAGE_POOL[i] = new DamagePop(); }
    /**
     * These are scratch objects reused by every render call. Their contents are only meaningful
     * within one call.
     */
    private static final org.joml.Matrix4f VP = new org.joml.Matrix4f();
    private static final org.joml.Vector4f VEC = new org.joml.Vector4f();
    /**
     * Together these remember the target and health from the previous tick. A health of -1 marks
     * "no reading", so the first tick on a target only records a value and shows no number.
     */
    private static class_1309 lastDmgTarget;
    private static float lastDmgHealth = -1;

    // ── Kill effect: hedef canlıkken yakalayıp, öldüğünde efekti oraya oynat ──
    private static class_1309 lastTrackedTarget;

    /**
     * Lifetimes in milliseconds, measured against System.currentTimeMillis in both the tick and
     * render paths.
     */
    private static final long SPARK_LIFE_MS = 650;
    private static final long TRAIL_LIFE_MS = 600;
    private static final long AMBIENT_LIFE_MS = 4200;
    private static final long STEP_LIFE_MS = 480;
    private static final long DMG_LIFE_MS = 700;
    private static final long BOLT_LIFE_MS = 420;

    /**
     * A lightning bolt is only a position and birth time; drawBolts derives height and fade from
     * these.
     */
    private static final class LightningBolt {
        final double x, y, z;
        final long born;
        LightningBolt(double x, double y, double z, long b){this.x=x;this.y=y;this.z=z;this.born=b;}
    }

    /** Hit marker için flash timer. */
    private static long hitMarkerUntil = 0;

    /**
     * Sets a deadline 180 ms ahead. renderHudOverlays fades the marker linearly toward that
     * deadline.
     */
    public static void triggerHitMarker() {
        hitMarkerUntil = System.currentTimeMillis() + 180;
    }

    /**
     * Each call registers the four handlers again. The tick handler feeds the state that the two
     * render handlers consume.
     */
    public static void init() {
        // Kendi attığımız saldırı → hit spark spawn
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Sparks spawn only when world.method_8608() holds, the config exists, hit particles
            // are on, and there is an entity. The spawn point is lifted by half of method_17682.
            TetraConfig cfg = TallaVoMod.config();
            if (world.method_8608() && cfg != null && cfg.hitParticles && entity != null) {
                spawnHitSparks(entity.method_23317(), entity.method_23318() + entity.method_17682() * 0.5, entity.method_23321());
            }
            // The same class_1269 value is returned for every attack, whether or not sparks
            // spawned.
            return class_1269.field_5811;
        });

        // Her client tick
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // With no config or no field_1724, the trail and damage tracking are reset so that a
            // later session neither draws an old trail nor diffs against an old health value.
            TetraConfig cfg = TallaVoMod.config();
            if (cfg == null || client.field_1724 == null) {
                // Menüde veya disconnect → trail / hasar state'ini temizle
                if (!TRAIL.isEmpty()) TRAIL.clear();
                lastDmgTarget = null; lastDmgHealth = -1f;
                return;
            }
            // ── DAMAGE NUMBERS — saldırılan hedefin HP düşüşünü hasar rakamı olarak göster ──
            if (cfg.damageNumbers) {
                // A number is produced only for the TargetHud.attackedTarget that passes both
                // visibility checks. Losing the target resets tracking, so reacquiring it starts a
                // fresh baseline.
                class_1309 atk = TargetHud.attackedTarget();
                if (atk != null && TargetHud.isVisibleTarget(client, atk) && client.field_1724.method_6057(atk)) {
                    float hp = atk.method_6032();
                    // The drop must come from the same target and exceed 0.05. For example,
                    // lastDmgHealth 20 and hp 14.5 give diff 5.5, shown as "-5.5".
                    if (atk == lastDmgTarget && lastDmgHealth > hp + 0.05f) {
                        float diff = lastDmgHealth - hp;
                        boolean crit = client.field_1724.field_6017 > 0 && !client.field_1724.method_24828()
                                && !client.field_1724.method_6101() && !client.field_1724.method_5799();
                        // Each pop starts above the entity top, at method_17682 plus 0.15, with up
                        // to ±0.2 of random offset on x and z so repeated hits don't stack
                        // exactly.
                        spawnDamagePop(atk.method_23317() + (RNG.nextDouble() - 0.5) * 0.4,
                                atk.method_23318() + atk.method_17682() + 0.15,
                                atk.method_23321() + (RNG.nextDouble() - 0.5) * 0.4, diff, crit);
                    }
                    // The baseline is updated every tick, including ticks with no drop, so healing
                    // raises it and only later losses count.
                    lastDmgTarget = atk; lastDmgHealth = hp;
                } else { lastDmgTarget = null; lastDmgHealth = -1; }
            }
            // ── TRAIL ──
            class_243 p = client.field_1724.method_73189();
            if (cfg.trails) {
                TrailPoint last = TRAIL.peekLast();
                // A point is added only when method_1028 against the last point exceeds 0.015, so
                // standing still adds nothing and the 48-point cap covers recent movement.
                if (last == null || p.method_1028(last.x, last.y, last.z) > 0.015) {
                    TRAIL.addLast(new TrailPoint(p.field_1352, p.field_1351 + 0.08, p.field_1350, System.currentTimeMillis()));
                    while (TRAIL.size() > 48) TRAIL.pollFirst();
                }
            } else if (!TRAIL.isEmpty()) {
                // Disabling trails drops the stored points at once instead of waiting for them to
                // age out.
                TRAIL.clear();
            }

            // ── AMBIENT WORLD PARTICLES ──
            if (cfg.worldParticles) {
                long now = System.currentTimeMillis();
                // Pruning here as well as in drawAmbient lets the refill loop replace expired
                // motes.
                AMBIENT.removeIf(s -> now - s.born > AMBIENT_LIFE_MS);
                // Motes spawn within ±9 on x and z and between 0 and 6 above the player's y. They
                // drift slowly, with sideways velocity within ±0.0075 per frame and upward
                // velocity of 0.004 to 0.014 per frame.
                while (AMBIENT.size() < 28) {
                    double ox = (RNG.nextDouble() - 0.5) * 18;
                    double oy = (RNG.nextDouble()) * 6 - 1;
                    double oz = (RNG.nextDouble() - 0.5) * 18;
                    AMBIENT.add(new Spark(p.field_1352 + ox, p.field_1351 + 1 + oy, p.field_1350 + oz,
                            (RNG.nextDouble() - 0.5) * 0.015, 0.004 + RNG.nextDouble() * 0.01,
                            (RNG.nextDouble() - 0.5) * 0.015, now));
                }
            } else if (!AMBIENT.isEmpty()) {
                // Clearing on disable means re-enabling starts with a fresh full set of 28.
                AMBIENT.clear();
            }

            // ── FOOTSTEP RIPPLES ──
            if (cfg.footstepRipples && client.field_1724.method_24828()) {
                // Only horizontal distance counts, and only while method_24828 holds. Jumping or
                // falling in place therefore adds no ripple.
                double dx = p.field_1352 - lastStepX, dz = p.field_1350 - lastStepZ;
                if (dx * dx + dz * dz > 1.35) { // ~1.16 blok adım
                    lastStepX = p.field_1352; lastStepZ = p.field_1350;
                    // The ripple sits 0.03 above the sampled y.
                    FOOTSTEPS.add(new TrailPoint(p.field_1352, p.field_1351 + 0.03, p.field_1350, System.currentTimeMillis()));
                    while (FOOTSTEPS.size() > 16) FOOTSTEPS.remove(0);
                }
            }

            // ── KILL EFFECT TARGET TRACK ──
            if (cfg.killEffect) {
                // A null currentTarget leaves the previous target tracked rather than clearing it.
                class_1309 cur = TargetHud.currentTarget();
                if (cur != null) lastTrackedTarget = cur;
                // Once the tracked target reports method_29504, one burst plays at its mid-height
                // and tracking is cleared, so the effect fires once per death.
                if (lastTrackedTarget != null && lastTrackedTarget.method_29504()) {
                    spawnKillBurst(lastTrackedTarget.method_23317(), lastTrackedTarget.method_23318() + lastTrackedTarget.method_17682() * 0.5,
                            lastTrackedTarget.method_23321(), cfg.killEffectStyle);
                    lastTrackedTarget = null;
                }
            } else {
                // Clearing while disabled stops a stale target from bursting after the setting is
                // turned back on.
                lastTrackedTarget = null;
            }
        });

        // 3D render callback
        WorldRenderEvents.END_MAIN.register(VisualEffectsRenderer::render);
        // 2D hit marker + hasar rakamları overlay
        HudRenderCallback.EVENT.register(VisualEffectsRenderer::renderHudOverlays);
    }

    /**
     * Takes the first slot that is inactive or past DMG_LIFE_MS. If none exists, it takes the slot
     * with the smallest born, which is the oldest live pop.
     */
    private static void spawnDamagePop(double x, double y, double z, float amount, boolean crit) {
        long now = System.currentTimeMillis();
        DamagePop slot = DAMAGE_POOL[0]; long oldest = Long.MAX_VALUE;
        for (DamagePop p : DAMAGE_POOL) { if (!p.active || now - p.born > DMG_LIFE_MS) { slot = p; break; } if (p.born < oldest) { oldest = p.born; slot = p; } }
        slot.active = true; slot.x = x; slot.y = y; slot.z = z;
        // Locale.ROOT keeps a dot as the decimal separator, so 5.5 always reads "5.5". Crits get a
        // star prefix instead of the minus sign.
        slot.text = (crit ? "★ " : "-") + String.format(java.util.Locale.ROOT, "%.1f", amount);
        // onScreen is reset so the pop waits for render to compute fresh sx and sy instead of
        // reusing the previous occupant's position.
        slot.crit = crit; slot.born = now; slot.onScreen = false;
    }

    // ── 2D OVERLAYS (hit marker + DAMAGE NUMBERS — world-to-screen projected) ──
    private static void renderHudOverlays(net.minecraft.class_332 ctx, net.minecraft.class_9779 tc) {
        TetraConfig cfg = TallaVoMod.config();
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        // Nothing is drawn when field_1690.field_1842 is set or there is no field_1724.
        if (cfg == null || client.field_1690.field_1842 || client.field_1724 == null) return;
        // Hit marker
        if (cfg.hitMarker) {
            long rem = hitMarkerUntil - System.currentTimeMillis();
            if (rem > 0) {
                // Alpha scales with the remaining time. For example, rem 90 gives 255 × 0.5, which
                // rounds to 128.
                int alpha = Math.min(255, Math.round(255f * (rem / 180f)));
                // The color is white in ARGB, with alpha in the top byte.
                int color = (alpha << 24) | 0xFFFFFF;
                int cx = ctx.method_51421() / 2, cy = ctx.method_51443() / 2;
                // Draws 1-pixel squares 3 to 7 pixels out along each diagonal, forming an X with
                // an empty 5×5 centre so the crosshair stays visible.
                for (int i = 3; i <= 7; i++) {
                    ctx.method_25294(cx - i, cy - i, cx - i + 1, cy - i + 1, color);
                    ctx.method_25294(cx + i, cy - i, cx + i + 1, cy - i + 1, color);
                    ctx.method_25294(cx - i, cy + i, cx - i + 1, cy + i + 1, color);
                    ctx.method_25294(cx + i, cy + i, cx + i + 1, cy + i + 1, color);
                }
            }
        }
        // ── DAMAGE NUMBERS ──
        if (cfg.damageNumbers && !cfg.screenshotMode) {
            long now = System.currentTimeMillis();
            // The finally block guarantees endUi pairs with beginUi even if a draw call throws.
            com.tallavo.core.theme.Theme.beginUi(ctx);
            try {
                for (DamagePop p : DAMAGE_POOL) {
                    if (!p.active) continue;
                    long age = now - p.born;
                    // Expiry is checked here as well as in render, so pops also deactivate when no
                    // world frame runs.
                    if (age > DMG_LIFE_MS) { p.active = false; continue; }
                    if (!p.onScreen) continue;
                    float frac = age / (float) DMG_LIFE_MS;                      // 0→1 yaşam oranı
                    // Alpha falls off quadratically. At frac 0.5 it is 1 − 0.25, which gives 191.
                    int alpha = Math.max(0, Math.min(255, Math.round(255f * (1f - frac * frac)))); // quad easeOut
                    int baseCol = (p.crit && cfg.damageNumbersCritColor) ? 0xFFFACC15 : 0xFFFF7A93; // crit altın / normal pembe
                    int col = com.tallavo.client.render.RenderUtils.withAlpha(baseCol, alpha);
                    int bg  = com.tallavo.client.render.RenderUtils.withAlpha(0xC010121A, alpha);
                    int tw = com.tallavo.client.render.RenderUtils.textWidth(p.text, com.tallavo.client.render.Fonts.Size.BODY);
                    // The box is centred on sx with 4 px padding on each side and rises 22 px over
                    // the pop's life.
                    int bx = Math.round(p.sx - tw / 2f) - 4, by = Math.round(p.sy - frac * 22);
                    com.tallavo.client.render.RenderUtils.fillRoundRect(ctx, bx, by, tw + 8, 14, 4, bg);
                    com.tallavo.client.render.RenderUtils.text(ctx, p.text, bx + 4, by + 2, col, com.tallavo.client.render.Fonts.Size.BODY);
                }
            } finally { com.tallavo.core.theme.Theme.endUi(ctx); }
        }
    }

    // ── PARTICLE SPAWNS ──
    private static void spawnHitSparks(double x, double y, double z) {
        long now = System.currentTimeMillis();
        // Creates 14 sparks, each with a random horizontal direction, a horizontal speed of 0.04
        // to 0.13 and an upward speed of 0.02 to 0.10 per frame.
        for (int i = 0; i < 14; i++) {
            double angle = RNG.nextDouble() * Math.PI * 2;
            double speed = 0.04 + RNG.nextDouble() * 0.09;
            double vy = 0.02 + RNG.nextDouble() * 0.08;
            SPARKS.add(new Spark(x, y, z, Math.cos(angle) * speed, vy, Math.sin(angle) * speed, now));
        }
        while (SPARKS.size() > 140) SPARKS.remove(0);
    }

    private static void spawnKillBurst(double x, double y, double z, String style) {
        long now = System.currentTimeMillis();
        // A null style behaves as SPARKS. Any unrecognised string also takes the 32-spark,
        // fast-speed branch.
        String s = style == null ? "SPARKS" : style;
        // LIGHTNING_VISUAL adds a bolt and still emits the 32-spark ring below.
        if ("LIGHTNING_VISUAL".equals(s)) {
            BOLTS.add(new LightningBolt(x, y, z, now));
            while (BOLTS.size() > 6) BOLTS.remove(0);
        }
        int count = "NOVA".equals(s) ? 46 : "SOUL_BURST".equals(s) ? 24 : 32;
        for (int i = 0; i < count; i++) {
            // Angles are evenly spaced rather than random, so the burst expands as a regular ring.
            // With count 32, the steps are 11.25° apart.
            double angle = (i / (double) count) * Math.PI * 2;
            // SOUL_BURST trades outward speed for lift, moving 0.03 to 0.07 sideways and 0.09 to
            // 0.18 upward, so it rises more than it spreads.
            double speed = "SOUL_BURST".equals(s) ? (0.03 + RNG.nextDouble() * 0.04) : (0.09 + RNG.nextDouble() * 0.09);
            double vy = "SOUL_BURST".equals(s) ? (0.09 + RNG.nextDouble() * 0.09) : (0.04 + RNG.nextDouble() * 0.12);
            SPARKS.add(new Spark(x, y, z, Math.cos(angle) * speed, vy, Math.sin(angle) * speed, now));
        }
        while (SPARKS.size() > 180) SPARKS.remove(0);
    }

    // ── RENDER ──
    private static void render(WorldRenderContext wrc) {
        TetraConfig cfg = TallaVoMod.config();
        class_310 client = class_310.method_1551();
        if (cfg == null || client.field_1724 == null) return;

        long now = System.currentTimeMillis();
        class_4184 cam = client.field_1773.method_19418();
        class_243 camPos = cam.method_71156();

        // ── DAMAGE NUMBERS — her kare dünya→ekran projeksiyonu + behind-cam/off-screen culled ──
        if (cfg.damageNumbers) {
            // VP is projection times camera rotation only. Positions are made camera-relative
            // first, so no translation is needed.
            float fov = client.field_1690.method_41808().method_41753();
            org.joml.Matrix4f proj = client.field_1773.method_22973(fov);
            org.joml.Matrix4f view = new org.joml.Matrix4f()
                    .rotation(cam.method_23767().conjugate(new org.joml.Quaternionf()));
            VP.set(proj).mul(view);
            int sw = com.tallavo.core.theme.Theme.screenW(), sh = com.tallavo.core.theme.Theme.screenH();
            for (DamagePop dp : DAMAGE_POOL) {
                if (!dp.active) continue;
                if (now - dp.born > DMG_LIFE_MS) { dp.active = false; continue; }
                VEC.set((float) (dp.x - camPos.field_1352), (float) (dp.y - camPos.field_1351), (float) (dp.z - camPos.field_1350), 1f).mul(VP);
                // A w at or below 0.05 means the point is behind or almost level with the camera,
                // so it is hidden rather than mirrored onto the screen.
                if (VEC.w > 0.05f) {
                    // This maps clip space to 0–1 with y flipped for screen rows. For example, x/w
                    // 0 lands at ix 0.5, which is the horizontal centre.
                    float ix = 0.5f + 0.5f * VEC.x / VEC.w, iy = 0.5f - 0.5f * VEC.y / VEC.w;
                    dp.sx = ix * sw; dp.sy = iy * sh;
                    // A 10-pixel margin hides pops whose label would sit on the screen edge.
                    dp.onScreen = dp.sx >= 10 && dp.sx <= sw - 10 && dp.sy >= 10 && dp.sy <= sh - 10;
                } else { dp.onScreen = false; }
            }
        }

        class_1309 target = cfg.targetRing ? TargetHud.currentTarget() : null;
        boolean hasSparks = (cfg.hitParticles || cfg.killEffect) && !SPARKS.isEmpty();
        boolean hasBolts = cfg.killEffect && !BOLTS.isEmpty();
        boolean hasTrail = cfg.trails && TRAIL.size() >= 2;
        boolean hasAmbient = cfg.worldParticles && !AMBIENT.isEmpty();
        boolean hasSteps = cfg.footstepRipples && !FOOTSTEPS.isEmpty();
        boolean hasPred = cfg.predictions && shouldPredict(client);

        // Returns before pushing the matrix stack when there is nothing to draw.
        if (target == null && !hasSparks && !hasBolts && !hasTrail && !hasAmbient && !hasSteps && !hasPred) return;

        int accent = cfg.accentColor;
        // The accent's alpha byte is ignored. For example, 0xFF7A93 gives r 1.0, g ≈ 0.48 and b ≈
        // 0.58.
        float r = ((accent >>> 16) & 0xFF) / 255f, g = ((accent >>> 8) & 0xFF) / 255f, b = (accent & 0xFF) / 255f;

        class_4587 ms = wrc.matrices();
        // The push and translate let every draw method use world coordinates directly. The pop on
        // the last line must stay paired with this push.
        ms.method_22903();
        ms.method_22904(-camPos.field_1352, -camPos.field_1351, -camPos.field_1350);

        // td is the frame fraction passed to the ring and prediction helpers.
        float td = client.method_61966().method_60637(false);

        if (target != null) drawTargetRing(ms, cfg, target, td, now, r, g, b);
        if (hasBolts) drawBolts(ms, now, r, g, b);
        if (hasSparks) drawSparks(ms, now, r, g, b);
        if (hasTrail) drawTrail(ms, now, r, g, b);
        if (hasAmbient) drawAmbient(ms, now, r, g, b);
        if (hasSteps) drawFootsteps(ms, now, r, g, b);
        if (hasPred) drawPrediction(ms, client, td, r, g, b);

        ms.method_22909();
    }

    /** Target ring — PULSE (±0.12 yarıçap), DOUBLE (zıt fazlı ikinci ring), CIRCLE (altta sabit), HP renk lerp */
    private static void drawTargetRing(class_4587 ms, TetraConfig cfg, class_1309 target, float td, long now, float r, float g, float b) {
        // HP linked color — kırmızı (can ~0) → yeşil (can max)
        if (cfg.targetRingHpColor) {
            // Max health is floored at 1 to avoid dividing by zero. For example, 10 of 20 health
            // gives hpFrac 0.5, so r is 0.65 and g is 0.6.
            float hpFrac = Math.max(0f, Math.min(1f, target.method_6032() / Math.max(1f, target.method_6063())));
            r = 1f - hpFrac * 0.7f; g = 0.25f + hpFrac * 0.7f; b = 0.3f; // can tam → yeşile, düşük → kırmızıya
        }
        double tx = class_3532.method_16436(td, target.field_6014, target.method_23317());
        double ty = class_3532.method_16436(td, target.field_6036, target.method_23318());
        double tz = class_3532.method_16436(td, target.field_5969, target.method_23321());
        float h = target.method_17682();
        // The radius grows with method_17681, plus a 0.12 margin so the ring clears the entity.
        float baseRad = target.method_17681() * 0.72f + 0.12f;
        String style = cfg.targetRingStyle == null ? "SCANNER" : cfg.targetRingStyle;
        // Phase cycles from 0 to 1 every 1.6 s. For example, now % 1600 = 400 gives 0.25.
        float phase = (now % 1600L) / 1600f; // 0→1, 1.6s döngü

        // PULSE: ±0.12 yarıçap dalgalaması
        if ("PULSE".equals(style)) baseRad += class_3532.method_15374(phase * (float)(Math.PI * 2)) * 0.12f;

        // Y yüksekliği: CIRCLE altta sabit, diğer style'lar scanline
        float yOff = "CIRCLE".equals(style) ? 0.08f
                   : (0.5f - 0.5f * class_3532.method_15362(phase * (float)(Math.PI * 2))) * h; // scanline cos döngüsü (0→h→0)

        drawSingleRing(ms, tx, ty + yOff, tz, baseRad, r, g, b);
        // DOUBLE: ikinci ring scanline ile zıt faz
        if ("DOUBLE".equals(style)) {
            // Using +cos where the first ring uses −cos puts this ring at the top while the first
            // is at the bottom. At phase 0 the rings sit at 0 and h.
            float yOff2 = (0.5f + 0.5f * class_3532.method_15362(phase * (float)(Math.PI * 2))) * h;
            drawSingleRing(ms, tx, ty + yOff2, tz, baseRad * 0.92f, r, g, b);
        }
    }

    /** Tek ring — soft edge dikey strip */
    private static void drawSingleRing(class_4587 ms, double tx, double y, double tz, float radius, float r, float g, float b) {
        // Builds 41 vertex pairs: i runs to segs inclusive, so the last pair repeats angle 0 and
        // closes the band. Each pair rises from a transparent point 0.14 below y to one 0.04 above
        // it at alpha 0.72.
        Matrix4f mat = ms.method_23760().method_23761();
        class_287 buf = class_289.method_1348().method_60827(VertexFormat.class_5596.field_27380, class_290.field_1576);
        int segs = 40;
        for (int i = 0; i <= segs; i++) {
            double angle = (i / (double) segs) * Math.PI * 2;
            float cx = (float) (tx + Math.cos(angle) * radius);
            float cz = (float) (tz + Math.sin(angle) * radius);
            // Alt kenar (saydam), üst kenar (parlak)
            buf.method_22918(mat, cx, (float) y - 0.14f, cz).method_22915(r, g, b, 0f);
            buf.method_22918(mat, cx, (float) y + 0.04f, cz).method_22915(r, g, b, 0.72f);
        }
        WorldRender3D.draw(WorldRender3D.TRIANGLE_STRIP_ADDITIVE, buf);
    }

    /** LIGHTNING VISUAL kill: hedeften yukarı uzanan dikey ışık şeridi. */
    private static void drawBolts(class_4587 ms, long now, float r, float g, float b) {
        // Expired bolts are pruned only here, so they age only while this runs.
        BOLTS.removeIf(old -> now - old.born > BOLT_LIFE_MS);
        if (BOLTS.isEmpty()) return;
        Matrix4f mat = ms.method_23760().method_23761();
        class_287 buf = class_289.method_1348().method_60827(VertexFormat.class_5596.field_27382, class_290.field_1576);
        for (LightningBolt bolt : BOLTS) {
            // Alpha fades linearly from 0.85 to 0 over 420 ms.
            float a = Math.max(0f, 1f - (now - bolt.born) / (float) BOLT_LIFE_MS) * 0.85f;
            // Each bolt is a flat quad 0.16 wide in x, starting 0.5 below the burst point and
            // reaching 18 blocks up.
            float x = (float) bolt.x, y0 = (float) bolt.y - 0.5f, z = (float) bolt.z, hw = 0.08f;
            // Alt kenar accent renkte, üst kenar soluk beyaz
            buf.method_22918(mat, x - hw, y0, z).method_22915(r, g, b, a);
            buf.method_22918(mat, x + hw, y0, z).method_22915(r, g, b, a);
            buf.method_22918(mat, x + hw,  y0 + 18, z).method_22915(1f, 1f, 1f, 0.15f * a);
            buf.method_22918(mat, x - hw, y0 + 18, z).method_22915(1f, 1f, 1f, 0.15f * a);
        }
        WorldRender3D.draw(WorldRender3D.QUADS_ADDITIVE, buf);
    }

    /** Yürüme izi ripples — kompakt flat ring disc'ler. */
    private static void drawFootsteps(class_4587 ms, long now, float r, float g, float b) {
        FOOTSTEPS.removeIf(s -> now - s.born > STEP_LIFE_MS);
        if (FOOTSTEPS.isEmpty()) return;
        Matrix4f mat = ms.method_23760().method_23761();
        for (TrailPoint pt : FOOTSTEPS) {
            // Each ripple goes in its own strip and draw call. At t 0.5 the radius is 0.24 and
            // alpha is 0.275, and the band is 0.04 wide at every age.
            float t = (now - pt.born) / (float) STEP_LIFE_MS;
            float rad = 0.10f + t * 0.28f;
            float a = (1f - t) * 0.55f;
            class_287 buf = class_289.method_1348().method_60827(VertexFormat.class_5596.field_27380, class_290.field_1576);
            int segs = 24;
            for (int i = 0; i <= segs; i++) {
                double ang = (i / (double) segs) * Math.PI * 2;
                float cx = (float) Math.cos(ang), cz = (float) Math.sin(ang);
                // İç kenar saydam, dış kenar parlak (soft kenar)
                buf.method_22918(mat, (float) pt.x + cx * (rad - 0.04f), (float) pt.y, (float) pt.z + cz * (rad - 0.04f)).method_22915(r, g, b, 0f);
                buf.method_22918(mat, (float) pt.x + cx * rad, (float) pt.y, (float) pt.z + cz * rad).method_22915(r, g, b, a);
            }
            WorldRender3D.draw(WorldRender3D.TRIANGLE_STRIP_ADDITIVE, buf);
        }
    }

    private static void drawSparks(class_4587 ms, long now, float r, float g, float b) {
        // Sparks move one step per drawn frame and lose 0.003 of upward speed each frame. Alpha
        // fades from 0.9, and size shrinks from 0.045 to half that.
        SPARKS.removeIf(s -> now - s.born > SPARK_LIFE_MS);
        if (SPARKS.isEmpty()) return;
        Matrix4f mat = ms.method_23760().method_23761();
        class_287 buf = class_289.method_1348().method_60827(VertexFormat.class_5596.field_27382, class_290.field_1576);
        for (Spark s : SPARKS) {
            long age = now - s.born;
            s.x += s.vx; s.y += s.vy; s.z += s.vz;
            s.vy -= 0.003; // yer çekimi
            float a = (1f - age / (float) SPARK_LIFE_MS) * 0.9f;
            float sz = 0.045f * (1f - age / (float) SPARK_LIFE_MS * 0.5f);
            float x = (float) s.x, y = (float) s.y, z = (float) s.z;
            // Birbirine dik iki quad
            buf.method_22918(mat, x - sz, y - sz, z).method_22915(r, g, b, a);
            buf.method_22918(mat, x + sz, y - sz, z).method_22915(r, g, b, a);
            buf.method_22918(mat, x + sz, y + sz, z).method_22915(r, g, b, a);
            buf.method_22918(mat, x - sz, y + sz, z).method_22915(r, g, b, a);
            buf.method_22918(mat, x, y - sz, z - sz).method_22915(r, g, b, a);
            buf.method_22918(mat, x, y - sz, z + sz).method_22915(r, g, b, a);
            buf.method_22918(mat, x, y + sz, z + sz).method_22915(r, g, b, a);
            buf.method_22918(mat, x, y + sz, z - sz).method_22915(r, g, b, a);
        }
        WorldRender3D.draw(WorldRender3D.QUADS_ADDITIVE, buf);
    }

    private static void drawTrail(class_4587 ms, long now, float r, float g, float b) {
        while (!TRAIL.isEmpty() && now - TRAIL.peekFirst().born > TRAIL_LIFE_MS) TRAIL.pollFirst();
        // A strip needs at least two point pairs to form any quad.
        if (TRAIL.size() < 2) return;
        Matrix4f mat = ms.method_23760().method_23761();
        class_287 buf = class_289.method_1348().method_60827(VertexFormat.class_5596.field_27380, class_290.field_1576);
        // Kalın şerit: her nokta için altta/üstte değişen opacity
        for (TrailPoint pt : TRAIL) {
            float life = 1f - Math.min(1f, (now - pt.born) / (float) TRAIL_LIFE_MS);
            float a = life * 0.55f;
            // The ribbon rises from each point by 0.55 × life, so older segments shrink toward the
            // ground as well as fading.
            buf.method_22918(mat, (float) pt.x, (float) pt.y, (float) pt.z).method_22915(r, g, b, a * 0.2f);
            buf.method_22918(mat, (float) pt.x, (float) pt.y + 0.55f * life, (float) pt.z).method_22915(r, g, b, a);
        }
        WorldRender3D.draw(WorldRender3D.TRIANGLE_STRIP_ADDITIVE, buf);
    }

    private static void drawAmbient(class_4587 ms, long now, float r, float g, float b) {
        AMBIENT.removeIf(s -> now - s.born > AMBIENT_LIFE_MS);
        if (AMBIENT.isEmpty()) return;
        Matrix4f mat = ms.method_23760().method_23761();
        class_287 buf = class_289.method_1348().method_60827(VertexFormat.class_5596.field_27382, class_290.field_1576);
        for (Spark s : AMBIENT) {
            long age = now - s.born;
            s.x += s.vx; s.y += s.vy; s.z += s.vz;
            // Sinüs opacity: yumuşak belirip kaybolma
            float t = age / (float) AMBIENT_LIFE_MS;
            // sin(t·π) fades a mote in and back out, peaking at 0.55 when t is 0.5, halfway
            // through its 4.2 s life.
            float a = class_3532.method_15374(t * (float) Math.PI) * 0.55f;
            float sz = 0.04f;
            float x = (float) s.x, y = (float) s.y, z = (float) s.z;
            // A single quad in the x–y plane, so motes look thin when viewed along the x axis.
            buf.method_22918(mat, x - sz, y - sz, z).method_22915(r, g, b, a);
            buf.method_22918(mat, x + sz, y - sz, z).method_22915(r, g, b, a);
            buf.method_22918(mat, x + sz, y + sz, z).method_22915(r, g, b, a);
            buf.method_22918(mat, x - sz, y + sz, z).method_22915(r, g, b, a);
        }
        WorldRender3D.draw(WorldRender3D.QUADS_ADDITIVE, buf);
    }

    // ── PROJECTILE PREDICTION ──
    private static boolean shouldPredict(class_310 client) {
        if (client.field_1724 == null) return false;
        class_1799 st = client.field_1724.method_6047();
        if (st.method_7960()) return false;
        class_1792 item = st.method_7909();
        // field_8102 qualifies only while method_6115 holds. The other five items listed below
        // qualify whenever held.
        if (item == class_1802.field_8102 && client.field_1724.method_6115()) return true; // yay pullback
        return item == class_1802.field_8634 || item == class_1802.field_8543 || item == class_1802.field_8803
                || item == class_1802.field_8436 || item == class_1802.field_8150;
    }

    private static void drawPrediction(class_4587 ms, class_310 client, float td, float r, float g, float b) {
        net.minecraft.class_746 p = client.field_1724;
        class_1792 item = p.method_6047().method_7909();
        // Other predicted items use these defaults; field_8102 and the two items in the next
        // branch override them.
        float power = 1.5f; float gravity = 0.03f;
        if (item == class_1802.field_8102) {
            int used = p.method_6048(); // pull ticks
            // For example, 10 ticks gives 0.5, then (0.25 + 1) / 3 ≈ 0.42, so power ≈ 1.25. Three
            // ticks give about 0.11, which is the first value that clears the 0.1 cutoff.
            float f = used / 20f; f = (f * f + f * 2f) / 3f;
            if (f > 1f) f = 1f; if (f < 0.1f) return;
            power = f * 3f; gravity = 0.05f;
        } else if (item == class_1802.field_8436 || item == class_1802.field_8150) {
            power = 0.5f; gravity = 0.05f;
        }
        double x = class_3532.method_16436(td, p.field_6014, p.method_23317());
        // The arc starts at the interpolated position raised by method_5751 minus 0.1.
        double y = class_3532.method_16436(td, p.field_6036, p.method_23318()) + p.method_5751() - 0.1;
        double z = class_3532.method_16436(td, p.field_5969, p.method_23321());
        float yawRad = (float) Math.toRadians(p.method_5705(td));
        float pitchRad = (float) Math.toRadians(p.method_5695(td));
        // The direction comes from yaw and pitch scaled by power. For example, yaw 0 and pitch 0
        // give (0, 0, power).
        double vx = -Math.sin(yawRad) * Math.cos(pitchRad) * power;
        double vy = -Math.sin(pitchRad) * power;
        double vz =  Math.cos(yawRad) * Math.cos(pitchRad) * power;

        Matrix4f mat = ms.method_23760().method_23761();
        class_287 buf = class_289.method_1348().method_60827(VertexFormat.class_5596.field_29345, class_290.field_1576);

        int steps = 0;
        // Simulates at most 90 steps. Each step ray-casts the segment to the next point and stops
        // at the first hit, whose exact point becomes the final vertex.
        for (int i = 0; i < 90; i++) {
            // Alpha drops by 0.008 per step from 0.85 and never goes below 0.15.
            buf.method_22918(mat, (float) x, (float) y, (float) z).method_22915(r, g, b, Math.max(0.15f, 0.85f - i * 0.008f));
            steps++;
            class_243 from = new class_243(x, y, z);
            class_243 to = new class_243(x + vx, y + vy, z + vz);
            net.minecraft.class_3965 hit = client.field_1687.method_17742(new net.minecraft.class_3959(
                    from, to, net.minecraft.class_3959.class_3960.field_17558,
                    net.minecraft.class_3959.class_242.field_1348, p));
            if (hit.method_17783() != net.minecraft.class_239.class_240.field_1333) {
                // Çarpma noktası vertex'i
                class_243 hp = hit.method_17784();
                buf.method_22918(mat, (float) hp.field_1352, (float) hp.field_1351, (float) hp.field_1350).method_22915(r, g, b, 0.95f);
                steps++;
                break;
            }
            x += vx; y += vy; z += vz;
            // Drag of 0.99 applies to all three axes, and gravity is subtracted from vy after the
            // drag.
            vx *= 0.99; vy = vy * 0.99 - gravity; vz *= 0.99;
        }
        // A line strip needs two vertices. With fewer, the buffer is built and any result is
        // closed instead of drawn.
        if (steps >= 2) WorldRender3D.draw(WorldRender3D.LINE_STRIP_ADDITIVE, buf);
        else { class_9801 built = buf.method_60794(); if (built != null) built.close(); }
    }
}
