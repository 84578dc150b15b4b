/*
 * Draws animated cosmetics in world space once per frame, for the local player and for nearby
 * players whose loadouts come from SyncClient. renderWorld shifts the shared matrix stack by the
 * negative camera position, so every draw method works in absolute world coordinates. It then
 * picks cosmetic ids for each player and hands them to renderPlayerCosmetics, which interpolates
 * the player's pose. That method sends "proc:" ids to the built-in geometry builders and all other
 * ids to DeltaCosmeticManager models. The static pet fields carry the local pet's eased position
 * from frame to frame.
 */
package com.tallavo.client.cosmetics;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.tallavo.TallaVoMod;
import com.tallavo.client.net.SyncClient;
import com.tallavo.client.render.WorldRender3D;
import com.tallavo.config.TetraConfig;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_10055;
import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

/** Client-only world-space renderer for animated Delta cosmetics. */
public final class LocalCosmeticsRenderer {
    /**
     * Eased world position of the local player's pet. Both drawPet and drawTexturedPetModel read
     * and write these fields, but only for local calls, so remote pets never disturb them.
     */
    private static double petX, petY, petZ;
    /**
     * While false, the next local pet draw snaps the pet straight to its target instead of easing
     * toward it. It is cleared when there is no player or world, or when the config is missing or
     * cosmetics are disabled.
     */
    private static boolean petInit;

    private LocalCosmeticsRenderer() {
    }

    /**
     * Each call adds another END_MAIN listener, so call this once during client setup or every
     * cosmetic is drawn more than once per frame.
     */
    public static void init() {
        WorldRenderEvents.END_MAIN.register(LocalCosmeticsRenderer::renderWorld);
    }

    public static void render(class_10055 state, class_4587 matrices, class_4597 consumers, int light) {
        // 3D cosmetics are rendered through Fabric's world render event registered in init().
    }

    /**
     * Per-frame entry point. It pushes one matrix-stack entry, draws the local player and then
     * remote players, and pops the entry at the end.
     */
    private static void renderWorld(WorldRenderContext wrc) {
        class_310 client = class_310.method_1551();
        TetraConfig cfg = TallaVoMod.config();
        class_746 p = client.field_1724;
        // Resetting petInit here makes the pet appear at its owner after the next join instead of
        // sliding in from a position in the old world.
        if (p == null || client.field_1687 == null) {
            petInit = false;
            return;
        }
        // td is the interpolation factor used to blend each player's previous and current tick
        // values in renderPlayerCosmetics.
        float td = client.method_61966().method_60637(false);
        class_243 cam = client.field_1773.method_19418().method_71156();
        // Wall-clock milliseconds drive every animation, so speed does not depend on frame or tick
        // rate and all players' cosmetics animate in the same phase.
        long now = System.currentTimeMillis();

        class_4587 ms = wrc.matrices();
        ms.method_22903();
        // After this translation, world coordinates can be passed straight to the vertex builders.
        // drawOrbits and drawCrown depend on it, since they emit absolute positions without
        // pushing a matrix of their own.
        ms.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350);

        // The local player is drawn only when cosmetics are enabled, when the perspective check
        // from the game options is false, and when activeLoadout is a valid index into
        // cosmeticLoadouts.
        if (cfg != null && cfg.cosmeticsEnabled && !client.field_1690.method_31044().method_31034()
                && cfg.activeLoadout >= 0 && cfg.activeLoadout < cfg.cosmeticLoadouts.size()) {
            int color = cfg.cosmeticLoadouts.get(cfg.activeLoadout).color;
            // Flags take precedence over the selected hat, in the order halo, cone hat, crown. For
            // example, with both haloEnabled and crownEnabled set, the result is "proc:halo".
            String hat = cfg.haloEnabled ? "proc:halo" : cfg.coneHatEnabled ? "proc:conehat" : cfg.crownEnabled ? "proc:crown" : orNone(cfg.selectedHat);
            String mask = orNone(cfg.selectedMask);
            String wing = cfg.wingsEnabled ? "proc:wings" : orNone(cfg.selectedWing);
            // The back slot follows the same rule: cape, then orbits, then aura, then the selected
            // backpack.
            String pack = cfg.capeEnabled ? "proc:cape" : cfg.orbitsEnabled ? "proc:orbits" : cfg.auraEnabled ? "proc:aura" : orNone(cfg.selectedBackpack);
            String pet = orNone(cfg.selectedPet);
            renderPlayerCosmetics(ms, p, td, now, color, hat, mask, wing, pack, pet, true, true);
        } else if (cfg == null || !cfg.cosmeticsEnabled) {
            petInit = false;
        }

        if ((cfg == null || !cfg.hideRemoteCosmetics) && SyncClient.isConnected()) {
            int rendered = 0;
            // A missing config or a cap of zero or less falls back to 24 players.
            int maxPlayers = cfg != null && cfg.maxRenderedCosmeticPlayers > 0 ? cfg.maxRenderedCosmeticPlayers : 24;
            for (class_742 other : client.field_1687.method_18456()) {
                // Only players actually drawn count toward the cap. When the cap is reached, which
                // players get cosmetics depends on the order of the world's player list.
                if (rendered >= maxPlayers) break;
                if (other == p || other.method_5767() || other.method_7325()) continue;
                double d2 = other.method_5858(p);
                // Comparing against 48 × 48 = 2304 avoids a square root. Players whose value is
                // above that are skipped.
                if (d2 > 48.0 * 48.0) continue;
                String otherName = other.method_7334().name();
                if (cfg != null && cfg.mutedCosmeticPlayers != null
                        && cfg.mutedCosmeticPlayers.stream().anyMatch(m -> m.equalsIgnoreCase(otherName))) continue;
                SyncClient.RemoteLoadout rl = SyncClient.getRemoteLoadout(otherName);
                if (rl == null || !rl.enabled()) continue;
                rendered++;
                // Within 24 blocks (576 squared) fullLod is true. It only decides whether textured
                // wing models flap.
                boolean fullLod = d2 <= 24.0 * 24.0;
                renderPlayerCosmetics(ms, other, td, now, rl.color(), rl.hat(), rl.mask(), rl.wing(),
                        rl.pack(), rl.pet(), false, fullLod);
            }
        }

        // Pops the entry pushed at the start of renderWorld. Every draw method has to leave the
        // stack balanced for this pop to restore the caller's matrix.
        ms.method_22909();
    }

    /**
     * Maps null, empty and whitespace-only selections to "none", which the textured draw methods
     * treat as nothing to draw.
     */
    private static String orNone(String s) { return s == null || s.isBlank() ? "none" : s; }

    /**
     * Draws one player's loadout. isLocal turns on the ownership checks and the pet easing, while
     * fullLod only affects wing models.
     */
    private static void renderPlayerCosmetics(class_4587 ms, class_742 p, float td, long now,
                                              int color, String hat, String mask, String wing,
                                              String pack, String pet, boolean isLocal, boolean fullLod) {
        // Unpacks a 0xRRGGBB color and ignores any alpha byte. For example, 0x3366FF gives r=0.2,
        // g=0.4, b=1.0.
        float r = ((color >>> 16) & 255) / 255.0f;
        float g = ((color >>> 8) & 255) / 255.0f;
        float b = (color & 255) / 255.0f;
        // Blends the previous tick position with the current one by td, so cosmetics move smoothly
        // between ticks.
        double px = class_3532.method_16436(td, p.field_6014, p.method_23317());
        double py = class_3532.method_16436(td, p.field_6036, p.method_23318());
        double pz = class_3532.method_16436(td, p.field_5969, p.method_23321());
        float bodyYaw = class_3532.method_17821(td, p.field_6220, p.field_6283);
        float headYaw = class_3532.method_17821(td, p.field_6259, p.field_6241);
        float pitch = class_3532.method_16439(td, p.field_6004, p.method_36455());
        // Sneaking lowers every attachment by 0.28, except the aura, which stays at foot level.
        float sneakOff = p.method_18276() ? -0.28f : 0.0f;
        // This speed value feeds the cape's tilt in drawCape.
        double horizSpeed = p.method_18798().method_37267();

        // The halo, like the bulk pet below, needs an OwnershipService check only for the local
        // player. Remote loadouts are drawn as received, and the other procedural cosmetics are
        // not checked at all.
        if ("proc:halo".equals(hat) && (!isLocal || OwnershipService.owns("halo"))) drawHalo(ms, px, py + 2.12 + sneakOff, pz, now, r, g, b);
        else if ("proc:conehat".equals(hat)) drawConeHat(ms, px, py + 1.92 + sneakOff, pz, headYaw, pitch, r, g, b);
        else if ("proc:crown".equals(hat)) drawCrown(ms, px, py + 2.08 + sneakOff, pz, now, r, g, b);

        if ("proc:wings".equals(wing)) drawWings(ms, px, py + 1.32 + sneakOff, pz, bodyYaw, p.method_24828(), now, r, g, b);

        if ("proc:cape".equals(pack)) drawCape(ms, px, py + 1.42 + sneakOff, pz, bodyYaw, horizSpeed, now, r, g, b);
        else if ("proc:orbits".equals(pack)) drawOrbits(ms, px, py + 1.05 + sneakOff, pz, now, r, g, b);
        else if ("proc:aura".equals(pack)) drawRuneAura(ms, px, py + 0.04, pz, now, r, g, b);

        if ("proc:bulk".equals(pet) && (!isLocal || OwnershipService.owns("bulk"))) drawPet(ms, px, py, pz, bodyYaw, sneakOff, now, r, g, b, isLocal);

        // Non-procedural entries are rendered as 3D models.
        drawTexturedHeadModel(ms, DeltaCosmeticManager.find(DeltaCosmeticManager.Category.HATS, hat), px, py, pz, headYaw, pitch, sneakOff, now);
        // Procedural and "none" entries are skipped inside the textured methods, so every slot can
        // be passed here without filtering.
        drawTexturedHeadModel(ms, DeltaCosmeticManager.find(DeltaCosmeticManager.Category.MASKS, mask), px, py, pz, headYaw, pitch, sneakOff, now);
        // Wing models flap only at full detail, while backpack models are always passed false.
        drawTexturedBodyModel(ms, DeltaCosmeticManager.find(DeltaCosmeticManager.Category.WINGS, wing), px, py, pz, bodyYaw, sneakOff, now, fullLod);
        drawTexturedBodyModel(ms, DeltaCosmeticManager.find(DeltaCosmeticManager.Category.BACKPACKS, pack), px, py, pz, bodyYaw, sneakOff, now, false);
        // The pet model shares the pet easing state with drawPet.
        drawTexturedPetModel(ms, DeltaCosmeticManager.find(DeltaCosmeticManager.Category.PETS, pet), px, py, pz, bodyYaw, sneakOff, now, isLocal);
    }

    /**
     * Draws a ring of 37 vertex pairs (i runs to 36 inclusive, which closes the seam). It spins
     * once every 6000 ms and bobs ±0.025 over about 4084 ms. pulse ranges from 0.3 to 1.0 twice
     * around the ring, so the outer edge alpha varies between 0.255 and 0.85.
     */
    private static void drawHalo(class_4587 ms, double x, double y, double z, long now, float r, float g, float b) {
        ms.method_22903(); ms.method_22904(x, y + Math.sin(now / 650.0) * 0.025, z); ms.method_22907(class_7833.field_40716.rotationDegrees(((now % 6000L) / 6000.0f) * 360.0f));
        Matrix4f mat = ms.method_23760().method_23761();
        class_287 buf = class_289.method_1348().method_60827(VertexFormat.class_5596.field_27380, class_290.field_1576);
        int segs = 36; float rIn = 0.23f, rOut = 0.31f;
        for (int i = 0; i <= segs; i++) {
            double a = (double) i / segs * Math.PI * 2.0; float cos = (float) Math.cos(a), sin = (float) Math.sin(a); float pulse = 0.65f + 0.35f * (float) Math.sin(a * 2.0);
            buf.method_22918(mat, cos * rIn, 0, sin * rIn).method_22915(r, g, b, 0.25f * pulse);
            buf.method_22918(mat, cos * rOut, 0, sin * rOut).method_22915(r, g, b, 0.85f * pulse);
        }
        WorldRender3D.draw(WorldRender3D.TRIANGLE_STRIP_ADDITIVE, buf); ms.method_22909();
    }

    /**
     * Each wing has four feather quads that shrink as f grows. Width falls from 0.72 to 0.33 and
     * the top edge from 0.22 to -0.20. On the ground the wings flap ±10° over about 3456 ms; in
     * the air they flap ±26° over about 1382 ms, around a 24° base angle.
     */
    private static void drawWings(class_4587 ms, double x, double y, double z, float bodyYaw, boolean onGround, long now, float r, float g, float b) {
        ms.method_22903(); ms.method_22904(x, y, z); ms.method_22907(class_7833.field_40716.rotationDegrees(-bodyYaw)); ms.method_22904(0, 0, -0.18);
        float speed = onGround ? 550f : 220f; float flap = (float) Math.sin(now / speed) * (onGround ? 10f : 26f);
        for (int side = -1; side <= 1; side += 2) {
            // Multiplying by side mirrors both the 0.10 offset and the rotation, so one loop
            // builds both wings.
            ms.method_22903(); ms.method_46416(side * 0.10f, 0, 0); ms.method_22907(class_7833.field_40716.rotationDegrees(side * (24f + flap)));
            Matrix4f mat = ms.method_23760().method_23761(); class_287 buf = class_289.method_1348().method_60827(VertexFormat.class_5596.field_27382, class_290.field_1576);
            for (int f = 0; f < 4; f++) {
                float w = 0.72f - f * 0.13f, yTop = 0.22f - f * 0.14f, yBot = yTop - 0.11f, xEnd = side * w, zOff = -f * 0.03f;
                buf.method_22918(mat, 0, yTop, 0).method_22915(r, g, b, .65f); buf.method_22918(mat, xEnd, yTop + 0.16f - f * 0.04f, zOff).method_22915(r, g, b, .12f);
                buf.method_22918(mat, xEnd * 0.86f, yBot + 0.08f, zOff).method_22915(r, g, b, .18f); buf.method_22918(mat, 0, yBot, 0).method_22915(r, g, b, .55f);
            }
            WorldRender3D.draw(WorldRender3D.QUADS_ADDITIVE, buf); ms.method_22909();
        }
        // Pops the outer push, after each side has already popped its own.
        ms.method_22909();
    }

    /**
     * Pushes nothing and relies on the camera-offset matrix from renderWorld. Three gems sit 120°
     * apart on a 0.78 radius and circle once about every 5655 ms. Each bobs ±0.22 at twice the
     * orbit frequency, shifted by i.
     */
    private static void drawOrbits(class_4587 ms, double x, double y, double z, long now, float r, float g, float b) {
        Matrix4f mat = ms.method_23760().method_23761(); class_287 buf = class_289.method_1348().method_60827(VertexFormat.class_5596.field_27382, class_290.field_1576);
        for (int i = 0; i < 3; i++) {
            double ang = now / 900.0 + i * (Math.PI * 2.0 / 3.0); float rad = 0.78f;
            float ox = (float) (x + Math.cos(ang) * rad), oz = (float) (z + Math.sin(ang) * rad), oy = (float) (y + Math.sin(ang * 2.0 + i) * 0.22), sz = 0.065f;
            // Each gem is two crossed quads, one in the XY plane and one in the ZY plane, with
            // white tops, so it reads from any side.
            buf.method_22918(mat, ox - sz, oy, oz).method_22915(r, g, b, .9f); buf.method_22918(mat, ox, oy + sz * 1.4f, oz).method_22915(1, 1, 1, .95f);
            buf.method_22918(mat, ox + sz, oy, oz).method_22915(r, g, b, .9f); buf.method_22918(mat, ox, oy - sz * 1.4f, oz).method_22915(r, g, b, .75f);
            buf.method_22918(mat, ox, oy, oz - sz).method_22915(r, g, b, .9f); buf.method_22918(mat, ox, oy + sz * 1.4f, oz).method_22915(1, 1, 1, .95f);
            buf.method_22918(mat, ox, oy, oz + sz).method_22915(r, g, b, .9f); buf.method_22918(mat, ox, oy - sz * 1.4f, oz).method_22915(r, g, b, .75f);
        }
        WorldRender3D.draw(WorldRender3D.QUADS_ADDITIVE, buf);
    }

    /**
     * Builds a triangle fan from an apex 0.28 high and 45 rim vertices (0 to 44 inclusive) at
     * radius 0.62. The head's pitch is applied at 35%, so the hat tips only slightly.
     */
    private static void drawConeHat(class_4587 ms, double x, double y, double z, float yaw, float pitch, float r, float g, float b) {
        ms.method_22903(); ms.method_22904(x, y, z); ms.method_22907(class_7833.field_40716.rotationDegrees(-yaw)); ms.method_22907(class_7833.field_40714.rotationDegrees(pitch * 0.35f));
        Matrix4f mat = ms.method_23760().method_23761(); class_287 buf = class_289.method_1348().method_60827(VertexFormat.class_5596.field_27381, class_290.field_1576);
        buf.method_22918(mat, 0, 0.28f, 0).method_22915(r, g, b, .78f); int segs = 44; float radius = 0.62f;
        for (int i = 0; i <= segs; i++) { double a = (double) i / segs * Math.PI * 2.0; buf.method_22918(mat, (float) Math.cos(a) * radius, 0.02f, (float) Math.sin(a) * radius).method_22915(r, g, b, .22f); }
        WorldRender3D.draw(WorldRender3D.TRIANGLE_FAN_ADDITIVE, buf); ms.method_22909();
    }

    /**
     * Six diamonds on a 0.27 radius circle about every 7540 ms, each bobbing ±0.03. There is no
     * rotation, so every quad lies flat in the world XY plane.
     */
    private static void drawCrown(class_4587 ms, double x, double y, double z, long now, float r, float g, float b) {
        Matrix4f mat = ms.method_23760().method_23761(); class_287 buf = class_289.method_1348().method_60827(VertexFormat.class_5596.field_27382, class_290.field_1576);
        int gems = 6;
        for (int i = 0; i < gems; i++) {
            double ang = now / 1200.0 + i * (Math.PI * 2 / gems); float gx = (float) (x + Math.cos(ang) * 0.27), gz = (float) (z + Math.sin(ang) * 0.27), gy = (float) (y + Math.sin(now / 320.0 + i) * 0.03), s = 0.045f;
            buf.method_22918(mat, gx - s, gy, gz).method_22915(r, g, b, .9f); buf.method_22918(mat, gx, gy + s * 1.5f, gz).method_22915(1, 1, 1, .95f);
            buf.method_22918(mat, gx + s, gy, gz).method_22915(r, g, b, .9f); buf.method_22918(mat, gx, gy - s * 1.5f, gz).method_22915(r, g, b, .75f);
        }
        WorldRender3D.draw(WorldRender3D.QUADS_ADDITIVE, buf);
    }

    /**
     * Draws three ribbons at x = -0.14, 0 and 0.14, each a strip of 11 vertex pairs 0.95 long. The
     * tilt is 16 + min(52, speed × 130): a speed of 0.2 gives 42°, and any speed of 0.4 or more
     * gives the 68° maximum.
     */
    private static void drawCape(class_4587 ms, double x, double y, double z, float bodyYaw, double speed, long now, float r, float g, float b) {
        ms.method_22903(); ms.method_22904(x, y, z); ms.method_22907(class_7833.field_40716.rotationDegrees(-bodyYaw)); ms.method_22904(0, 0, -0.15);
        // The matrix is captured once after the tilt, and all three ribbons reuse it.
        float tilt = 16f + (float) Math.min(52f, speed * 130f); ms.method_22907(class_7833.field_40714.rotationDegrees(tilt)); Matrix4f mat = ms.method_23760().method_23761();
        for (int ribbon = -1; ribbon <= 1; ribbon++) {
            float rx = ribbon * 0.14f; class_287 buf = class_289.method_1348().method_60827(VertexFormat.class_5596.field_27380, class_290.field_1576);
            for (int seg = 0; seg <= 10; seg++) {
                // Along t, the wave amplitude grows from 0 to 0.055 at the tip, the half-width
                // narrows from 0.065 to 0.04, and the alpha fades from 0.65 to about 0.0975.
                float t = seg / 10.0f; float cy = -t * 0.95f, cz = (float) Math.sin(now / 180.0 - seg * 0.45 + ribbon) * 0.055f * t, halfW = 0.065f - t * 0.025f, alpha = (1f - t * 0.85f) * 0.65f;
                buf.method_22918(mat, rx - halfW, cy, cz).method_22915(r, g, b, alpha); buf.method_22918(mat, rx + halfW, cy, cz).method_22915(r, g, b, alpha);
            }
            WorldRender3D.draw(WorldRender3D.TRIANGLE_STRIP_ADDITIVE, buf);
        }
        ms.method_22909();
    }

    /**
     * The outer ring spans radius 0.68 to 0.74 and turns once every 9000 ms. No sneak offset is
     * applied, so it stays 0.04 above the feet.
     */
    private static void drawRuneAura(class_4587 ms, double x, double y, double z, long now, float r, float g, float b) {
        ms.method_22903(); ms.method_22904(x, y, z); float rot = ((now % 9000L) / 9000.0f) * 360f; ms.method_22907(class_7833.field_40716.rotationDegrees(rot));
        Matrix4f mat = ms.method_23760().method_23761(); class_287 buf = class_289.method_1348().method_60827(VertexFormat.class_5596.field_27380, class_290.field_1576);
        int segs = 36; for (int i = 0; i <= segs; i++) { double a = (double) i / segs * Math.PI * 2; float cos = (float)Math.cos(a), sin=(float)Math.sin(a); buf.method_22918(mat, cos*0.68f,0,sin*0.68f).method_22915(r,g,b,.10f); buf.method_22918(mat, cos*0.74f,0,sin*0.74f).method_22915(r,g,b,.65f); }
        WorldRender3D.draw(WorldRender3D.TRIANGLE_STRIP_ADDITIVE, buf);
        // Rotations stack, so rot − 2·rot gives a net −rot. The inner ring therefore spins the
        // other way at the same speed.
        ms.method_22907(class_7833.field_40716.rotationDegrees(-rot * 2f)); mat = ms.method_23760().method_23761(); buf = class_289.method_1348().method_60827(VertexFormat.class_5596.field_27380, class_290.field_1576);
        // Only 6 segments make the inner ring a hexagon. Its y of 0.01 lifts it just above the
        // outer ring.
        for (int i = 0; i <= 6; i++) { double a = i / 6.0 * Math.PI * 2; float cos = (float)Math.cos(a), sin=(float)Math.sin(a); buf.method_22918(mat, cos*0.48f,0.01f,sin*0.48f).method_22915(r,g,b,.15f); buf.method_22918(mat, cos*0.54f,0.01f,sin*0.54f).method_22915(r,g,b,.55f); }
        WorldRender3D.draw(WorldRender3D.TRIANGLE_STRIP_ADDITIVE, buf); ms.method_22909();
    }

    /**
     * The model pivots at 1.50 above the feet, turning by 180 − headYaw and by −pitch. It is then
     * moved down 1.5, so its coordinates stay relative to the feet while it rotates about the
     * head.
     */
    private static void drawTexturedHeadModel(class_4587 ms, DeltaCosmeticManager.CosmeticEntry entry, double px, double py, double pz, float headYaw, float pitch, float sneakOff, long now) {
        if (entry == null || entry.procedural() || "none".equals(entry.id())) return;
        ms.method_22903();
        ms.method_22904(px, py + 1.50 + sneakOff, pz);
        ms.method_22907(class_7833.field_40716.rotationDegrees(180.0f - headYaw));
        ms.method_22907(class_7833.field_40714.rotationDegrees(-pitch));
        ms.method_46416(0.0f, -1.5f, 0.0f);
        DeltaCosmeticManager.renderModelWorld(ms, entry, now, false);
        ms.method_22909();
    }

    /**
     * Turns with the body but not the head pitch, and passes flap on to the model renderer.
     */
    private static void drawTexturedBodyModel(class_4587 ms, DeltaCosmeticManager.CosmeticEntry entry, double px, double py, double pz, float bodyYaw, float sneakOff, long now, boolean flap) {
        if (entry == null || entry.procedural() || "none".equals(entry.id())) return;
        ms.method_22903();
        ms.method_22904(px, py + sneakOff, pz);
        ms.method_22907(class_7833.field_40716.rotationDegrees(180.0f - bodyYaw));
        DeltaCosmeticManager.renderModelWorld(ms, entry, now, flap);
        ms.method_22909();
    }

    private static void drawTexturedPetModel(class_4587 ms, DeltaCosmeticManager.CosmeticEntry entry, double px, double py, double pz, float bodyYaw, float sneakOff, long now, boolean isLocal) {
        if (entry == null || entry.procedural() || "none".equals(entry.id())) return;
        // The target is 0.72 along (cos, sin) of the body yaw and 0.12 to the side, at height
        // 0.78. It bobs ±0.055 over about 2639 ms.
        double yawRad = Math.toRadians(bodyYaw);
        double tx = px - Math.cos(yawRad) * 0.72 - Math.sin(yawRad) * 0.12;
        double tz = pz - Math.sin(yawRad) * 0.72 + Math.cos(yawRad) * 0.12;
        double ty = py + 0.78 + sneakOff + Math.sin(now / 420.0) * 0.055;
        double rx = tx, ry = ty, rz = tz;
        if (isLocal) {
            if (!petInit) { petX = tx; petY = ty; petZ = tz; petInit = true; }
            else { petX += (tx - petX) * 0.18; petY += (ty - petY) * 0.18; petZ += (tz - petZ) * 0.18; }
            rx = petX; ry = petY; rz = petZ;
        }
        ms.method_22903();
        ms.method_22904(rx, ry, rz);
        ms.method_22907(class_7833.field_40716.rotationDegrees(180.0f - bodyYaw));
        // Scales the model to 0.68. The −0.75 shift that follows is in scaled units, which is
        // −0.51 in world space.
        ms.method_22905(0.68f, 0.68f, 0.68f);
        ms.method_46416(0.0f, -0.75f, 0.0f);
        DeltaCosmeticManager.renderModelWorld(ms, entry, now, false);
        ms.method_22909();
    }

    /**
     * Uses the same follow and easing logic as drawTexturedPetModel, but with a 0.62 offset and
     * 1.56 height. At scale 0.17 the 2-unit body box is 0.34 wide in the world.
     */
    private static void drawPet(class_4587 ms, double px, double py, double pz, float bodyYaw, float sneakOff, long now, float r, float g, float b, boolean isLocal) {
        double yawRad = Math.toRadians(bodyYaw); double tx = px - Math.cos(yawRad)*0.62 - Math.sin(yawRad)*0.12, tz = pz - Math.sin(yawRad)*0.62 + Math.cos(yawRad)*0.12, ty = py + 1.56 + sneakOff + Math.sin(now / 420.0) * 0.055;
        double rx=tx, ry=ty, rz=tz; if (isLocal) { if (!petInit) { petX=tx; petY=ty; petZ=tz; petInit=true; } else { petX += (tx-petX)*0.18; petY += (ty-petY)*0.18; petZ += (tz-petZ)*0.18; } rx=petX; ry=petY; rz=petZ; }
        ms.method_22903(); ms.method_22904(rx, ry, rz); ms.method_22907(class_7833.field_40716.rotationDegrees(-bodyYaw)); ms.method_22905(0.17f,0.17f,0.17f);
        class_287 buf = class_289.method_1348().method_60827(VertexFormat.class_5596.field_27382, class_290.field_1576); Matrix4f mat = ms.method_23760().method_23761();
        box(mat, buf, -1f,-0.95f,-1f, 1f,0.95f,1f, r, g, b, 0.92f);
        box(mat, buf, -0.78f,0.95f,-0.25f, -0.38f,1.38f,0.25f, r*0.85f,g*0.85f,b*0.85f,0.95f);
        box(mat, buf, 0.38f,0.95f,-0.25f, 0.78f,1.38f,0.25f, r*0.85f,g*0.85f,b*0.85f,0.95f);
        // now % 4200 goes above 3990 for the last 209 ms of each 4.2-second cycle. During that
        // time eyeH shrinks from 0.34 to 0.10 and the highlights are skipped.
        boolean blink = (now % 4200L) > 3990L; float eyeH = blink ? 0.10f : 0.34f;
        box(mat, buf, -0.52f,0.10f,0.96f, -0.22f,0.10f+eyeH,1.04f, 0.07f,0.07f,0.10f,1f);
        box(mat, buf, 0.22f,0.10f,0.96f, 0.52f,0.10f+eyeH,1.04f, 0.07f,0.07f,0.10f,1f);
        if (!blink) { box(mat, buf, -0.45f,0.24f,1.02f, -0.32f,0.36f,1.06f, 1f,1f,1f,0.9f); box(mat, buf, 0.29f,0.24f,1.02f, 0.42f,0.36f,1.06f, 1f,1f,1f,0.9f); }
        box(mat, buf, -0.18f,-0.28f,0.96f, 0.18f,-0.18f,1.03f, 0.18f,0.10f,0.24f,1f);
        // Unlike the other procedural cosmetics, this one uses translucent rather than additive
        // blending, so its dark boxes stay dark.
        WorldRender3D.draw(WorldRender3D.QUADS_TRANSLUCENT, buf); ms.method_22909();
    }

    /**
     * Emits the six faces of an axis-aligned box with fixed shading. The front uses the full
     * color, the back 0.85, the sides 0.9, the top 1.1 capped at 1, and the bottom 0.75.
     */
    private static void box(Matrix4f mat, class_287 buf, float x1, float y1, float z1, float x2, float y2, float z2, float r, float g, float b, float a) {
        quad(mat, buf,x1,y1,z2,x2,y1,z2,x2,y2,z2,x1,y2,z2, r,g,b,a); quad(mat, buf,x2,y1,z1,x1,y1,z1,x1,y2,z1,x2,y2,z1, r*0.85f,g*0.85f,b*0.85f,a);
        quad(mat, buf,x1,y1,z1,x1,y1,z2,x1,y2,z2,x1,y2,z1, r*0.9f,g*0.9f,b*0.9f,a); quad(mat, buf,x2,y1,z2,x2,y1,z1,x2,y2,z1,x2,y2,z2, r*0.9f,g*0.9f,b*0.9f,a);
        quad(mat, buf,x1,y2,z2,x2,y2,z2,x2,y2,z1,x1,y2,z1, Math.min(1,r*1.1f),Math.min(1,g*1.1f),Math.min(1,b*1.1f),a); quad(mat, buf,x1,y1,z1,x2,y1,z1,x2,y1,z2,x1,y1,z2, r*0.75f,g*0.75f,b*0.75f,a);
    }
    /**
     * Emits four vertices in the given order with one color. All callers pass a buffer opened in
     * the same quad mode as drawPet's.
     */
    private static void quad(Matrix4f mat, class_287 buf, float x1,float y1,float z1,float x2,float y2,float z2,float x3,float y3,float z3,float x4,float y4,float z4,float r,float g,float b,float a){ buf.method_22918(mat,x1,y1,z1).method_22915(r,g,b,a); buf.method_22918(mat,x2,y2,z2).method_22915(r,g,b,a); buf.method_22918(mat,x3,y3,z3).method_22915(r,g,b,a); buf.method_22918(mat,x4,y4,z4).method_22915(r,g,b,a); }
}
