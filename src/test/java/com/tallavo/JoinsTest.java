/*
 * Runs two tests against the live client from TestClient. The first turns pvpSafe on, puts a new
 * class_1799 of class_1802.field_22022 in slot 0 with slot 0 selected, and taps Q twice. The first
 * tap must leave droppedStacks unchanged and post an island event, and the second must add exactly
 * that stack and empty the held slot. The second test starts ExitingGame in a separate JVM with a
 * temporary game directory, waits for it to exit with status 0, and reads the zoomFactor it wrote
 * to config/tallavo.json. Both undo their changes in finally blocks, so later tests start from the
 * same inventory, selected slot, guard and window.
 */
package com.tallavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.impl.launch.Launch;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Where the mod joins the game: the drop the PvP Safe mixin holds back, the config written at the client's end. */
class JoinsTest {

    @Test
    void pvpSafeHoldsTheFirstDropOfAValuableItem() throws Exception {
        class_310 c = TestClient.client();
        class_746 p = c.field_1724;
        TallaVoMod.config().pvpSafe = true;
        // The lastDropConfirmTime guard gets 0 here and again in finally, so this test and
        // whatever runs after it start from the same guard state.
        InputJobsTest.ageGuard("lastDropConfirmTime", 0);
        // The test overwrites slot 0 and drops its stack, so the whole inventory is copied first
        // and put back in finally along with the selected slot.
        class_1799[] inv = InputJobsTest.saveInventory(p);
        int selected = p.method_31548().selectedSlot;
        try {
            p.method_31548().setSelectedSlot(0);
            p.method_31548().setStack(0, new class_1799(class_1802.field_22022));
            // The assertions compare against this baseline rather than zero, so entries already in
            // droppedStacks from earlier tests don't matter.
            int dropped = p.droppedStacks.size();
            TestClient.tapKey(GLFW.GLFW_KEY_Q);
            TestClient.ticks(1);
            assertEquals(dropped, p.droppedStacks.size(), "first Q held back");
            assertTrue(p.method_6047().method_31574(class_1802.field_22022));
            assertTrue(InputJobsTest.islandEvents().contains("PvP Safe: нажмите Q ещё раз, чтобы выбросить"),
                    () -> "island: " + InputJobsTest.safeEvents());
            TestClient.tapKey(GLFW.GLFW_KEY_Q);
            TestClient.ticks(1);
            assertEquals(dropped + 1, p.droppedStacks.size(), "second Q drops it");
            // The new entry sits at the old size as its index: with a baseline of 3, the dropped
            // stack must be at index 3.
            assertTrue(p.droppedStacks.get(dropped).method_31574(class_1802.field_22022));
            assertTrue(p.method_6047().method_7960());
        } finally {
            InputJobsTest.restoreInventory(p, inv);
            p.method_31548().setSelectedSlot(selected);
            InputJobsTest.ageGuard("lastDropConfirmTime", 0);
        }
    }

    /** Started in a child JVM: the start command, one change on the client thread, then the window loop ends. */
    public static final class ExitingGame {
        /**
         * The side thread waits for the client and then queues the change and the stop, while
         * Launch.main holds the main thread until the window loop ends.
         */
        public static void main(String[] args) throws Throwable {
            Thread changer = new Thread(() -> {
                while (class_310.method_1551() == null || class_310.method_1551().field_1724 == null) Thread.onSpinWait();
                class_310 client = class_310.method_1551();
                // The execute call hands the lambda to the client, so the config write and
                // scheduleStop run on the client thread and not on this helper thread.
                client.execute(() -> {
                    TallaVoMod.config().zoomFactor = 9; // nothing saves this change before the end
                    client.scheduleStop();
                });
            });
            // As a daemon thread, the helper never keeps the child JVM alive by itself if it is
            // still spinning.
            changer.setDaemon(true);
            changer.start();
            Launch.main(args); // entrypoints, client, loop; System.exit(0) when the loop ends
        }
    }

    @Test
    void configWrittenWhenTheClientEnds() throws Exception {
        // This directory becomes the child's --gameDir, so its config files never touch this JVM's
        // config.
        Path dir = Files.createTempDirectory("tallavo-exit");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/tallavo-auth.json"),
                "{\"apiBaseUrl\":\"http://127.0.0.1:" + TestClient.server().port() + "\"}");
        List<String> cmd = new ArrayList<>();
        cmd.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        cmd.add("-XX:TieredStopAtLevel=1"); // a quicker start
        // The -javaagent arguments are copied so the child runs under the same agents as this JVM.
        // Other JVM flags are not passed on.
        for (String a : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (a.startsWith("-javaagent:")) cmd.add(a);
        }
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), ExitingGame.class.getName(), "--gameDir", dir.toString()));
        Path log = dir.resolve("child.log");
        // All child output goes to child.log. readLog puts that text into the failure messages
        // below.
        Process child = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        try {
            // waitFor returns false when the 60 seconds pass, which fails here and leaves the
            // child for destroyForcibly in finally.
            assertTrue(child.waitFor(60, TimeUnit.SECONDS), "the child client ended");
            assertEquals(0, child.exitValue(), () -> readLog(log));
            String json = Files.readString(dir.resolve("config/tallavo.json"));
            assertEquals(9, JsonParser.parseString(json).getAsJsonObject().get("zoomFactor").getAsInt(), () -> readLog(log));
        } finally {
            // destroyForcibly only matters after a timeout, since a child that already exited has
            // nothing left to kill. InputJobsTest.focusWindow then runs for this JVM's client.
            child.destroyForcibly();
            InputJobsTest.focusWindow();
            try (var files = Files.walk(dir)) {
                // Reverse order puts deeper paths before their parents, so files are removed
                // before the directories holding them. Results of delete are ignored.
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }

    /**
     * The read error comes back as text instead of being thrown, so a missing log still gives the
     * failed assertion a message.
     */
    private static String readLog(Path log) {
        try {
            return Files.readString(log);
        } catch (Exception e) {
            return e.toString();
        }
    }
}
