package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Stand-in for Minecraft's GameRenderer (class_757): each frame places the camera, runs the
 * world's render steps (which draw nothing) and the world render events, then the HUD and the
 * open screen.
 */
public class class_757 {
    /** Full brightness packed light. */
    public static final int FULL_LIGHT = 0xF000F0;

    public final class_310 client;
    public final class_4184 camera = new class_4184();
    public final class_4608 overlayTexture = new class_4608();
    public final class_758 fogRenderer = new class_758();
    public final class_765 lightmap;
    public final class_759 heldItemRenderer = new class_759();
    public final class_11685 entityRenderManager = new class_11685();
    public final class_897<class_1297, class_10017> entityRenderer = new class_897<>();
    public final class_1058 fireSprite = new class_1058();
    /** The fog colour of the last frame. */
    public Vector4f fogColor = new Vector4f();
    /** The world's rain gradient this frame, as the weather rendering reads it. */
    public float rainGradient;
    /** Times the hurt tilt and the view bob were applied. */
    public int hurtTiltCount;
    public int viewBobCount;
    /** Whether the last BEFORE_BLOCK_OUTLINE left the vanilla outline on (null when not fired). */
    public Boolean lastVanillaOutline;
    /** The draw context of the last frame. */
    public class_332 lastDrawContext;
    /** Makes each frame's draw context from the scaled size (a test may hand in one that records its calls). */
    public java.util.function.BiFunction<Integer, Integer, class_332> drawContextFactory;

    public class_757(class_310 client) {
        this.client = client;
        this.lightmap = new class_765(client);
    }

    /** The camera. */
    public class_4184 method_19418() {
        return camera;
    }

    /** The overlay texture (hurt tint). */
    public class_4608 method_22975() {
        return overlayTexture;
    }

    /** Projection matrix for a field of view in degrees. */
    public Matrix4f method_22973(float fov) {
        class_1041 w = client.method_22683();
        float aspect = w == null ? 16.0F / 9.0F : (float) w.method_4489() / Math.max(1, w.method_4506());
        return new Matrix4f().perspective((float) Math.toRadians(fov), aspect, 0.05F, client.field_1690.viewDistance * 64.0F);
    }

    public void tick() {
        lightmap.tick();
    }

    /** Draws one frame: the world (when there is one), the HUD, then the open screen. */
    public void method_3192(class_9779 tickCounter, boolean tick) {
        float tickDelta = tickCounter.method_60637(true);
        if (client.field_1687 != null && client.field_1724 != null) renderWorld(tickCounter, tickDelta);
        class_1041 w = client.method_22683();
        class_332 context = drawContextFactory != null ? drawContextFactory.apply(w.method_4486(), w.method_4502())
                : new class_332(client, w.method_4486(), w.method_4502());
        lastDrawContext = context;
        if (client.field_1687 != null) client.field_1705.method_1753(context, tickCounter);
        if (client.field_1755 != null) {
            client.field_1755.method_25394(context, (int) client.field_1729.scaledX(), (int) client.field_1729.scaledY(), tickDelta);
        }
    }

    /** Camera, view tilt and bob, fog, lightmap, entities, world render events and the hand. */
    public void renderWorld(class_9779 tickCounter, float tickDelta) {
        class_746 player = client.field_1724;
        class_638 world = client.field_1687;
        class_5498 perspective = client.field_1690.method_31044();
        camera.method_19321(world, player, !perspective.method_31034(), perspective.frontView, tickDelta);
        class_4587 matrices = new class_4587();
        method_3198(matrices, tickDelta);
        if (client.field_1690.bobView) method_3186(matrices, tickDelta);
        fogColor = fogRenderer.method_3211(camera, client.field_1690.viewDistance, tickCounter, 0.0F, world);
        lightmap.method_3313(tickDelta);
        rainGradient = world.method_8430(tickDelta);

        class_4597.class_4598 consumers = new class_4597.class_4598();
        class_11788 queue = new class_11788();
        class_12075 cameraState = new class_12075();
        for (class_1297 entity : world.entities) {
            if (entity == player && perspective.method_31034()) continue;
            entityRenderer.method_3936(new class_10017(), new class_4587(), queue, cameraState);
        }
        entityRenderManager.method_73006(queue, consumers, new class_11697());

        WorldRenderContext context = WorldRenderContext.of(new class_4587(), consumers);
        lastVanillaOutline = null;
        if (client.field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332) {
            class_12074 outline = new class_12074(hit.method_17777(), false, false, new class_265());
            lastVanillaOutline = WorldRenderEvents.BEFORE_BLOCK_OUTLINE.invoker().beforeBlockOutline(context, outline);
        }
        WorldRenderEvents.END_MAIN.invoker().endMain(context);

        if (perspective.method_31034()) {
            float swing = client.handSwingProgress(tickDelta);
            float pitch = player.method_5695(tickDelta);
            heldItemRenderer.method_3228(player, tickDelta, pitch, class_1268.field_5808, swing, player.method_6047(), 0.0F,
                    new class_4587(), queue, FULL_LIGHT);
            heldItemRenderer.method_3228(player, tickDelta, pitch, class_1268.field_5810, 0.0F, player.method_6079(), 0.0F,
                    new class_4587(), queue, FULL_LIGHT);
            if (player.isOnFire()) class_4603.method_23070(new class_4587(), consumers, fireSprite);
        }
    }

    /** Tilts the view while the player is hurt. */
    public void method_3198(class_4587 matrices, float tickDelta) {
        class_746 player = client.field_1724;
        if (player == null || player.field_6235 <= 0) return;
        float t = (player.field_6235 - tickDelta) / 10.0F;
        // This divides by a fixed 10 and tilts only about Z; Minecraft divides by maxHurtTime and
        // scales by the damage tilt option.
        float angle = (float) Math.sin(t * t * t * t * Math.PI) * 14.0F;
        matrices.method_22907(new org.joml.Quaternionf().rotationZ((float) Math.toRadians(angle)));
        hurtTiltCount++;
    }

    /** Bobs the view while walking. */
    public void method_3186(class_4587 matrices, float tickDelta) {
        class_746 player = client.field_1724;
        if (player == null) return;
        float walked = (float) (player.field_6012 + tickDelta);
        float speed = (float) player.method_18798().method_37267();
        // This bobs from age and velocity; Minecraft uses the distance walked and stride, and also
        // rotates the view.
        matrices.method_46416((float) Math.sin(walked * 0.6F) * speed * 0.5F, -Math.abs((float) Math.cos(walked * 0.6F) * speed), 0.0F);
        viewBobCount++;
    }
}
