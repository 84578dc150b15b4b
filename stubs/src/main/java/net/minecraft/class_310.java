package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.loader.impl.launch.Launch;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for Minecraft's MinecraftClient (class_310): the client singleton with its window,
 * options, input handlers, HUD and game renderer, a singleplayer world with the local player,
 * 20 ticks a second and frames in between.
 *
 * <p>{@link #run()} is the window loop that {@code net.minecraft.client.main.Main} starts. Tests
 * build the same client with {@link #startForTests()} and drive it with {@link #tick()},
 * {@link #frame()} and the input handlers ({@link class_309#onKey}, {@link class_309#onChar},
 * {@link class_312#onMouseButton}, {@link class_312#onCursorPos}, {@link class_312#method_1598}).
 */
public class class_310 {
    public static final int TICKS_PER_SECOND = 20;
    public static final long NANOS_PER_TICK = 1_000_000_000L / TICKS_PER_SECOND;

    private static volatile class_310 instance;

    public final Path runDirectory;
    /** The thread the client runs on; execute() runs tasks from other threads here. */
    public Thread thread;
    public final class_1041 window;
    public final class_315 field_1690;
    public final class_312 field_1729;
    public final class_309 field_1774;
    public final class_3300 resourceManager;
    public final class_378 field_1708;
    public final class_327 field_1772;
    public final class_1060 textureManager;
    public final class_702 particleManager;
    public final class_329 field_1705;
    public final class_757 field_1773;
    public final class_9919 inactivityFpsLimiter;
    public final class_9779.Simple renderTickCounter = new class_9779.Simple();
    public class_320 session;
    public class_746 field_1724;
    public class_638 field_1687;
    public class_636 field_1761;
    public class_634 networkHandler;
    public class_642 currentServerEntry;
    public boolean singleplayer;
    public class_437 field_1755;
    /** The entity under the crosshair, or null. */
    public class_1297 field_1692;
    /** What the crosshair points at (block, entity or miss), or null without a world. */
    public class_239 field_1765;
    public final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public volatile boolean running = true;
    public long ticks;
    public long frames;
    /** Frames counted in the last whole second. */
    public int currentFps;
    private int framesThisSecond;
    private long fpsSecondStart = System.nanoTime();
    /** Ticks since the hand swing started, or -1 when not swinging. */
    public int handSwingTicks = -1;
    public static final int HAND_SWING_DURATION = 6;

    public class_310(Path runDirectory, class_1041 window, class_320 session) {
        instance = this;
        this.thread = Thread.currentThread();
        this.runDirectory = runDirectory;
        this.window = window;
        this.session = session;
        this.resourceManager = new class_3300.ClassPath();
        // The mods' entrypoints run here, as Fabric runs them from the client's constructor: after
        // the client exists, before its options (so the mods' key bindings get their saved keys).
        Launch.initMods();
        this.field_1690 = new class_315(runDirectory.resolve("options.txt"));
        this.field_1729 = new class_312(this);
        this.field_1774 = new class_309(this);
        this.field_1708 = new class_378(resourceManager);
        this.field_1772 = new class_327(new class_327.class_11602() {
            @Override
            public class_11603 method_72735(class_11719 source) {
                return field_1708.method_57023(class_2960.method_60655("minecraft", "default")).method_72788(false);
            }

            @Override
            public class_11769 method_73366() {
                return field_1708.method_57023(class_2960.method_60655("minecraft", "default")).method_22943();
            }
        });
        this.textureManager = new class_1060();
        this.particleManager = new class_702();
        this.field_1705 = new class_329(this);
        this.field_1773 = new class_757(this);
        this.inactivityFpsLimiter = new class_9919(this);
        if (window.method_4490() != 0L) installCallbacks();
    }

    /** The client. */
    public static class_310 method_1551() {
        return instance;
    }

    /**
     * For tests: opens the window and creates the client (which runs the mods' entrypoints once)
     * with the singleplayer world, without the window loop; the calling thread becomes the client
     * thread. A second call returns the same client.
     */
    public static synchronized class_310 startForTests() {
        if (instance != null) return instance;
        Path dir = Path.of(System.getProperty("fabric.gameDir", System.getProperty("user.dir")));
        class_310 client = create(dir, "Player", 854, 480);
        client.joinSingleplayerWorld();
        return client;
    }

    /** Opens the window and creates the client (no world yet). */
    public static class_310 create(Path runDirectory, String username, int width, int height) {
        class_1041 window = class_1041.open(width, height, "Minecraft* 1.21.11 (stand-in)");
        GameProfile profile = GameProfile.offline(username);
        return new class_310(runDirectory, window, new class_320(profile.name(), profile.id()));
    }

    // ---- state the mod reads ----

    /** The window. */
    public class_1041 method_22683() {
        return window;
    }

    /** Whether the window has the input focus. */
    public boolean method_1569() {
        return window.focused;
    }

    /** The signed-in user. */
    public class_320 method_1548() {
        return session;
    }

    /** The resources. */
    public class_3300 method_1478() {
        return resourceManager;
    }

    /** The textures. */
    public class_1060 method_1531() {
        return textureManager;
    }

    /** Whether a shift key is held. */
    public boolean method_74187() {
        return field_1774.isShiftDown();
    }

    /** The network handler, or null without a world. */
    public class_634 method_1562() {
        return networkHandler;
    }

    /** The server being played on, or null in singleplayer. */
    public class_642 method_1558() {
        return currentServerEntry;
    }

    /** Whether the world is a local (singleplayer) one. */
    public boolean method_1542() {
        return singleplayer;
    }

    /** Frames in the last second. */
    public int method_47599() {
        return currentFps;
    }

    /** The render tick counter. */
    public class_9779 method_61966() {
        return renderTickCounter;
    }

    /** Runs the task on the client thread: now when already on it, else at the next tick or frame. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    /** Runs the tasks queued from other threads. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    // ---- world ----

    /**
     * Opens a singleplayer overworld: a 33x33 floor at y 63, the local player standing on it at
     * (0.5, 64, 0.5), an interaction manager and a network handler that lists the player.
     */
    public void joinSingleplayerWorld() {
        class_638 world = new class_638();
        world.particleManager = particleManager;
        particleManager.world = world;
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) world.setBlock(x, 63, z, true);
        }
        class_746 player = new class_746(world, new GameProfile(session.uuid, session.method_1676()));
        player.setPosition(0.5, 64.0, 0.5);
        player.chatSink = message -> field_1705.method_1743().method_1812(message);
        world.addEntity(player);
        class_634 handler = new class_634();
        handler.addPlayerListEntry(new class_640(player.method_7334(), 0));
        this.field_1687 = world;
        this.field_1724 = player;
        this.field_1761 = new class_636();
        this.networkHandler = handler;
        this.currentServerEntry = null;
        this.singleplayer = true;
        method_1507(null);
    }

    /** Leaves the world. */
    public void disconnect() {
        field_1724 = null;
        field_1687 = null;
        field_1761 = null;
        networkHandler = null;
        currentServerEntry = null;
        singleplayer = false;
        field_1692 = null;
        field_1765 = null;
        particleManager.world = null;
        particleManager.particles.clear();
    }

    // ---- screens ----

    /** Opens a screen (null closes the open one). */
    public void method_1507(class_437 screen) {
        // Unlike Minecraft, the old screen is not told it is being removed, and null always just
        // closes the screen. The game opens the title screen when there is no world, or the death
        // screen when the player is dead.
        this.field_1755 = screen;
        if (screen != null) {
            field_1729.unlockCursor();
            class_304.unpressAll();
            initScreen(screen);
        } else {
            field_1729.lockCursor();
        }
    }

    /** Sizes and inits the screen, firing ScreenEvents.AFTER_INIT after it. */
    public void initScreen(class_437 screen) {
        int w = window.method_4486();
        int h = window.method_4502();
        ScreenMouseEvents.resetScreenEvents(screen);
        screen.init(this, w, h);
        ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, w, h);
    }

    // ---- tick ----

    /** One client tick: tasks, the screen's tick, input, the world and the player, then END_CLIENT_TICK. */
    public void tick() {
        ticks++;
        runTasks();
        field_1705.tick();
        field_1773.tick();
        if (field_1755 != null) field_1755.method_25393();
        if (field_1687 != null && field_1724 != null) {
            updateCrosshairTarget(1.0F);
            if (field_1755 == null) handleInputEvents();
            else drainGameplayKeys();
            tickMovement();
            field_1687.tick();
            for (class_1297 entity : new java.util.ArrayList<>(field_1687.entities)) entity.tick();
            particleManager.tick();
            if (handSwingTicks >= 0 && ++handSwingTicks >= HAND_SWING_DURATION) handSwingTicks = -1;
            if (field_1724.method_29504() && !(field_1755 instanceof class_418)) {
                method_1507(new class_418(class_2561.method_43470("You died!"), false));
            }
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** The vanilla key handling: perspective, inventory, chat, hotbar, drop, attack. */
    public void handleInputEvents() {
        class_315 o = field_1690;
        while (o.togglePerspectiveKey.method_1436()) o.method_31043(o.method_31044().next());
        for (int i = 0; i < 9; i++) {
            while (o.hotbarKeys[i].method_1436()) field_1724.method_31548().setSelectedSlot(i);
        }
        while (o.inventoryKey.method_1436()) {
            method_1507(new class_490(field_1724.field_7498));
            drainGameplayKeys();
            return;
        }
        while (o.chatKey.method_1436()) {
            method_1507(new class_408(""));
            drainGameplayKeys();
            return;
        }
        while (o.commandKey.method_1436()) {
            method_1507(new class_408("/"));
            drainGameplayKeys();
            return;
        }
        while (o.dropKey.method_1436()) field_1724.method_7290(false);
        while (o.field_1886.method_1436()) doAttack();
        // The use key's presses are only drained here, so a right click does nothing; Minecraft
        // uses the held item or interacts with the target.
        while (o.field_1904.method_1436()) {
            // Using items is not part of the stand-in.
        }
    }

    /** Drops the presses of the vanilla gameplay keys made while a screen was open. */
    public void drainGameplayKeys() {
        class_315 o = field_1690;
        class_304[] keys = {o.togglePerspectiveKey, o.inventoryKey, o.chatKey, o.commandKey, o.dropKey, o.field_1886, o.field_1904,
                o.field_1894, o.field_1913, o.field_1881, o.field_1849, o.field_1903, o.field_1832, o.field_1867};
        for (class_304 k : keys) k.timesPressed = 0;
        for (class_304 k : o.hotbarKeys) k.timesPressed = 0;
    }

    /** The attack key: hits the entity under the crosshair through the interaction manager and swings the hand. */
    public void doAttack() {
        // Only entity hits count here; Minecraft also starts breaking a targeted block.
        handSwingTicks = 0;
        if (field_1765 instanceof class_3966 hit && field_1761 != null) {
            field_1761.method_2918(field_1724, hit.method_17782());
        }
    }

    /** Movement keys: walk, strafe, sneak, sprint and jump. */
    public void tickMovement() {
        class_746 p = field_1724;
        class_315 o = field_1690;
        boolean canMove = field_1755 == null;
        class_744 input = p.field_3913;
        input.movementForward = canMove ? (o.field_1894.method_1434() ? 1 : 0) - (o.field_1881.method_1434() ? 1 : 0) : 0;
        input.movementSideways = canMove ? (o.field_1913.method_1434() ? 1 : 0) - (o.field_1849.method_1434() ? 1 : 0) : 0;
        input.jumping = canMove && o.field_1903.method_1434();
        input.sneaking = canMove && o.field_1832.method_1434();
        p.sneaking = input.sneaking;
        if (input.movementForward != 0 || input.movementSideways != 0) {
            double yaw = Math.toRadians(p.method_36454());
            double fx = -Math.sin(yaw), fz = Math.cos(yaw);
            double lx = Math.cos(yaw), lz = Math.sin(yaw);
            double mx = fx * input.movementForward + lx * input.movementSideways;
            double mz = fz * input.movementForward + lz * input.movementSideways;
            double len = Math.sqrt(mx * mx + mz * mz);
            boolean sprinting = o.field_1867.method_1434() && input.movementForward > 0 && !input.sneaking;
            double speed = input.sneaking ? 0.065 : sprinting ? 0.28 : 0.216;
            // Horizontal velocity is set straight to a fixed speed each tick, with none of the
            // acceleration or friction of Minecraft's player movement.
            p.setVelocity(mx / len * speed, p.method_18798().field_1351, mz / len * speed);
        }
        if (input.jumping && p.method_24828()) p.method_6043();
    }

    /** Finds the entity (within 3 blocks) or block (within 4.5) the player looks at. */
    public void updateCrosshairTarget(float tickDelta) {
        class_746 p = field_1724;
        if (p == null || field_1687 == null) {
            field_1765 = null;
            field_1692 = null;
            return;
        }
        double ex = p.method_23317(), ey = p.method_23318() + p.method_5751(), ez = p.method_23321();
        double yaw = Math.toRadians(p.method_5705(tickDelta)), pitch = Math.toRadians(p.method_5695(tickDelta));
        double dx = -Math.sin(yaw) * Math.cos(pitch), dy = -Math.sin(pitch), dz = Math.cos(yaw) * Math.cos(pitch);
        class_243 eye = new class_243(ex, ey, ez);
        // The reaches here are fixed; Minecraft takes the block and entity interaction ranges (4.5
        // and 3 by default) from the player's attributes.
        double reach = 4.5;
        class_243 end = new class_243(ex + dx * reach, ey + dy * reach, ez + dz * reach);
        class_239 best = field_1687.method_17742(new class_3959(eye, end, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, p));
        double bestDist = best.method_17783() == class_239.class_240.field_1333 ? reach : best.method_17784().method_1022(eye);
        class_1297 bestEntity = null;
        for (class_1297 e : field_1687.entities) {
            if (e == p || !e.method_5805()) continue;
            double t = rayBox(ex, ey, ez, dx, dy, dz, e);
            if (t >= 0 && t <= Math.min(3.0, bestDist)) {
                bestDist = t;
                bestEntity = e;
            }
        }
        if (bestEntity != null) {
            best = new class_3966(bestEntity, new class_243(ex + dx * bestDist, ey + dy * bestDist, ez + dz * bestDist));
        }
        field_1765 = best;
        field_1692 = bestEntity;
    }

    /** Distance along the ray to the entity's box, or -1 when missed. */
    private static double rayBox(double ox, double oy, double oz, double dx, double dy, double dz, class_1297 e) {
        double hw = e.method_17681() / 2.0;
        double[] min = {e.method_23317() - hw, e.method_23318(), e.method_23321() - hw};
        double[] max = {e.method_23317() + hw, e.method_23318() + e.method_17682(), e.method_23321() + hw};
        double[] o = {ox, oy, oz};
        double[] d = {dx, dy, dz};
        double tMin = 0, tMax = Double.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-9) {
                if (o[i] < min[i] || o[i] > max[i]) return -1;
            } else {
                double t1 = (min[i] - o[i]) / d[i], t2 = (max[i] - o[i]) / d[i];
                tMin = Math.max(tMin, Math.min(t1, t2));
                tMax = Math.min(tMax, Math.max(t1, t2));
                if (tMin > tMax) return -1;
            }
        }
        return tMin;
    }

    // ---- frame ----

    /**
     * One frame: turns the cursor movement into rotation, updates the crosshair target and has the
     * game renderer draw the world, HUD and screen. Returns the frame rate limit of the inactivity
     * limiter.
     */
    public int frame() {
        frames++;
        runTasks();
        field_1729.updateMouse();
        if (field_1724 != null) updateCrosshairTarget(renderTickCounter.method_60637(true));
        field_1773.method_3192(renderTickCounter, true);
        framesThisSecond++;
        long now = System.nanoTime();
        if (now - fpsSecondStart >= 1_000_000_000L) {
            currentFps = framesThisSecond;
            framesThisSecond = 0;
            fpsSecondStart = now;
        }
        return inactivityFpsLimiter.method_61937();
    }

    /** Swing progress of the hand (0..1). */
    public float handSwingProgress(float tickDelta) {
        return handSwingTicks < 0 ? 0.0F : Math.min(1.0F, (handSwingTicks + tickDelta) / HAND_SWING_DURATION);
    }

    // ---- window loop ----

    /** Routes the window's callbacks to the keyboard and mouse handlers. */
    public void installCallbacks() {
        long h = window.method_4490();
        GLFW.glfwSetKeyCallback(h, (win, key, scancode, action, mods) -> field_1774.onKey(win, key, scancode, action, mods));
        GLFW.glfwSetCharModsCallback(h, (win, codepoint, mods) -> field_1774.onChar(win, codepoint, mods));
        GLFW.glfwSetMouseButtonCallback(h, (win, button, action, mods) -> field_1729.onMouseButton(win, button, action, mods));
        GLFW.glfwSetCursorPosCallback(h, (win, x, y) -> field_1729.onCursorPos(win, x, y));
        GLFW.glfwSetScrollCallback(h, (win, dx, dy) -> field_1729.method_1598(win, dx, dy));
        GLFW.glfwSetWindowFocusCallback(h, (win, focused) -> window.focused = focused);
        GLFW.glfwSetFramebufferSizeCallback(h, (win, w, hh) -> onResolutionChanged(w, hh));
    }

    /** New framebuffer size: rescales and re-inits the open screen. */
    public void onResolutionChanged(int width, int height) {
        window.setSize(width, height);
        field_1729.hasResolutionChanged = true;
        if (field_1755 != null) initScreen(field_1755);
    }

    /** Handles the window's pending events (calls the input handlers). */
    public void pollEvents() {
        if (window.method_4490() != 0L) GLFW.glfwPollEvents();
    }

    /** The window loop: 20 ticks a second and frames in between, until the window closes or stop() is called. */
    public void run() {
        thread = Thread.currentThread();
        long lastTick = System.nanoTime();
        while (running && !window.shouldClose()) {
            long frameStart = System.nanoTime();
            pollEvents();
            int ticksDue = (int) Math.min(10, (frameStart - lastTick) / NANOS_PER_TICK);
            for (int i = 0; i < ticksDue; i++) tick();
            lastTick += ticksDue * NANOS_PER_TICK;
            if (frameStart - lastTick > 10 * NANOS_PER_TICK) lastTick = frameStart;
            renderTickCounter.tickProgress = Math.min(1.0F, (float) (System.nanoTime() - lastTick) / NANOS_PER_TICK);
            int fpsLimit = frame();
            long frameNanos = System.nanoTime() - frameStart;
            renderTickCounter.lastFrameMillis = frameNanos / 1_000_000.0F;
            long target = 1_000_000_000L / Math.max(1, fpsLimit);
            if (frameNanos < target) {
                try {
                    Thread.sleep((target - frameNanos) / 1_000_000L, (int) ((target - frameNanos) % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    /** Asks the window loop to end. */
    public void scheduleStop() {
        running = false;
    }
}
