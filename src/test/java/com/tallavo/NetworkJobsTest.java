package com.tallavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tallavo.client.cosmetics.OwnershipService;
import com.tallavo.client.gui.AuthScreen;
import com.tallavo.client.gui.TetraMenuScreen;
import com.tallavo.client.net.AuthManager;
import com.tallavo.client.net.SyncClient;
import com.tallavo.config.TetraConfig;

import com.mojang.authlib.GameProfile;

import java.awt.event.KeyEvent;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_642;
import net.minecraft.class_742;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.server.StandInServer;

/** N1–N5 against the server stand-in that TestClient started. */
class NetworkJobsTest {
    /**
     * Used as the server part of the room key, both through the mod's current server entry and in
     * the peer's HELLO, so both sides land in the same room.
     */
    private static final String SERVER_IP = "play.example.net";
    /**
     * One JDK client shared by the manifest check and by Peer for registration and its WebSocket.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * Static, so names stay distinct across all tests in one run; newName adds a time-based suffix
     * on top.
     */
    private static int counter;

    private final class_310 client = TestClient.client();
    /**
     * The mod's saved auth state (apiBaseUrl, token, username) under the directory given by the
     * fabric.gameDir property; several tests read it and n2 rewrites it directly.
     */
    private final Path authFile = Path.of(System.getProperty("fabric.gameDir"), "config/tallavo-auth.json");

    @AfterEach
    void leaveLoggedOut() throws Exception {
        client.method_1507(null);
        client.currentServerEntry = null;
        // Logs out when either a session is active or a token is still stored, so a restored but
        // not yet confirmed token is cleared too.
        if (AuthManager.isLoggedIn() || !AuthManager.token().isBlank()) AuthManager.logout();
        TestClient.ticks(1);
        assertTrue(Files.readString(authFile).contains("127.0.0.1:" + TestClient.server().port()));
    }

    private static String newName() {
        // For example, with counter at 1 and nanoTime % 1,000,000 equal to 35, the base-36 suffix
        // is "z" and the name is "net1z".
        return "net" + (++counter) + Long.toString(System.nanoTime() % 1_000_000L, 36);
    }

    /** Pumps ticks until the condition holds (network replies reach the client thread via execute). */
    private static void until(BooleanSupplier done, String what) {
        // Five seconds of wall time; each pass runs one tick and sleeps 10 ms, and fail() throws,
        // which ends the loop.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for: " + what);
            TestClient.ticks(1);
            sleep(10);
        }
    }

    private static void sleep(long ms) {
        // Interruption becomes an unchecked exception so callers need no throws clause.
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new IllegalStateException(e); }
    }

    private static RecordingDrawContext.Text clickText(String text) {
        // Three frames first, so the text reflects the screen as it stands after earlier input.
        TestClient.frames(3);
        RecordingDrawContext r = RecordingDrawContext.frame();
        RecordingDrawContext.Text t = r.text(text);
        assertNotNull(t, () -> "'" + text + "' not drawn; drawn: " + r.strings());
        // Clicks 3 pixels inside the text's top-left corner with button 0, then one tick lets the
        // click take effect.
        TestClient.click(t.x() + 3, t.y() + 3, 0);
        TestClient.ticks(1);
        return t;
    }

    private static boolean drawn(String text) {
        // Looks only at the latest recorded frame and matches by substring.
        return RecordingDrawContext.frame().textContaining(text) != null;
    }

    /** The token in config/tallavo-auth.json, or null while the file is being rewritten. */
    private String savedToken() {
        return saved("token");
    }

    private String saved(String field) {
        try {
            // Any failure yields null: no file, a half-written file, a missing field or a
            // non-string value. Callers compare with equals on a constant or retry in until().
            return JsonParser.parseString(Files.readString(authFile)).getAsJsonObject().get(field).getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    private void openAccountScreen() {
        // Screen cleared first, so the key tap opens the menu from plain gameplay.
        client.method_1507(null);
        TestClient.tapKey(GLFW.GLFW_KEY_RIGHT_SHIFT);
        TestClient.ticks(1);
        assertTrue(client.field_1755 instanceof TetraMenuScreen);
        // The account button's label is the username when logged in, otherwise "Войти"; the next
        // assertion ties that button to AuthScreen.
        clickText(AuthManager.isLoggedIn() ? AuthManager.username() : "Войти");
        assertTrue(client.field_1755 instanceof AuthScreen, "the account button opens AuthScreen");
    }

    /** Types name and password into the form (focus on the name field) and presses Enter. */
    private static void submitForm(String name, String password) {
        TestClient.type(name);
        TestClient.tapKey(GLFW.GLFW_KEY_TAB);
        TestClient.type(password);
        TestClient.tapKey(GLFW.GLFW_KEY_ENTER);
    }

    @Test
    void n1_authScreenRegistersLogsOutAndLogsIn() throws Exception {
        String name = newName();
        openAccountScreen();
        clickText("Регистрация");
        submitForm(name, "secret123");
        // A successful registration replaces AuthScreen with the menu.
        until(() -> client.field_1755 instanceof TetraMenuScreen, "registration closes AuthScreen");
        assertTrue(AuthManager.isLoggedIn());
        assertEquals(name, AuthManager.username());
        assertFalse(savedToken().isBlank());
        assertEquals(AuthManager.token(), savedToken(), "the token is saved in config/tallavo-auth.json");

        // Reopening now finds the button under the new username.
        openAccountScreen();
        clickText("Выйти");
        assertFalse(AuthManager.isLoggedIn());
        // Logout keeps the token field in the file but sets it to an empty string.
        assertEquals("", savedToken());

        // No reopen here: the screen is still AuthScreen after logout, and the same form now logs
        // in with the credentials just registered.
        submitForm(name, "secret123");
        until(() -> client.field_1755 instanceof TetraMenuScreen, "login closes AuthScreen");
        assertTrue(AuthManager.isLoggedIn());
        assertEquals(AuthManager.token(), savedToken());
    }

    @Test
    void n1_emptyFieldAndWrongPasswordShowMessages() throws Exception {
        String name = newName();
        // join() blocks until the HTTP reply; a successful registration logs in, which starts the
        // socket connect the next lines check.
        assertTrue(AuthManager.registerAsync(name, "secret123").join().ok());
        AuthManager.logout();
        // The socket the login started is still connecting here: it must not outlive the logout.
        long end = System.currentTimeMillis() + 500;
        // Half a second of ticks gives a pending connect time to finish or be dropped before the
        // check.
        while (System.currentTimeMillis() < end) { TestClient.ticks(1); sleep(10); }
        assertFalse(SyncClient.isConnected(), "a connect in flight at logout is dropped");

        openAccountScreen();
        // The screen checks the length itself: an empty name never reaches the server.
        TestClient.tapKey(GLFW.GLFW_KEY_ENTER);
        // Checked at once, with no wait, since the message comes from the screen and not from the
        // server.
        assertTrue(drawn("Логин должен быть от 3 символов"));

        submitForm(name, "wrong-password");
        // The server's English text is shown as it arrives.
        until(() -> drawn("Wrong password"), "the server's message for a wrong password");
        assertFalse(AuthManager.isLoggedIn());
        assertTrue(client.field_1755 instanceof AuthScreen);
        // A rejected login writes no token.
        assertEquals("", savedToken());
    }

    @Test
    void n2_sessionRestoredFromSavedTokenAnd401LogsOut() throws Exception {
        String name = newName();
        assertTrue(AuthManager.registerAsync(name, "secret123").join().ok());
        String token = AuthManager.token();
        AuthManager.logout();
        String api = "http://127.0.0.1:" + TestClient.server().port();

        // The file holds only apiBaseUrl and the token from the registration above, so the
        // username the next check expects can only come from the server's answer.
        Files.writeString(authFile, "{\"apiBaseUrl\":\"" + api + "\",\"token\":\"" + token + "\"}");
        AuthManager.init();
        until(() -> AuthManager.isLoggedIn() && name.equals(AuthManager.username()), "session restored from the file");
        until(SyncClient::isConnected, "the restored session connects the live sync");
        // The mod saves the restored session on the HTTP thread; the file is rewritten after that.
        until(() -> name.equals(saved("username")), "the restored session is saved");

        // An unknown (expired) token: /me answers 401 and the mod logs out.
        Files.writeString(authFile, "{\"apiBaseUrl\":\"" + api + "\",\"token\":\"expired-token\",\"username\":\"" + name + "\"}");
        AuthManager.init();
        // The 401 is handled on the HTTP thread, which also rewrites the file.
        until(() -> !AuthManager.isLoggedIn() && "".equals(savedToken()), "401 logs out");
        // Logout also clears the username to an empty string.
        assertEquals("", AuthManager.username());
        until(() -> !SyncClient.isConnected(), "logout closes the live sync");

        // An empty saved address gets the built-in one, which takes the password and token only
        // over HTTPS (no token here, so nothing is sent to it).
        try {
            Files.writeString(authFile, "{\"apiBaseUrl\":\"\"}");
            AuthManager.init();
            assertTrue(AuthManager.apiBaseUrl().startsWith("https://"), AuthManager.apiBaseUrl());
        } finally {
            // Puts the local address back so the after-each check on the file passes.
            Files.writeString(authFile, "{\"apiBaseUrl\":\"" + api + "\"}");
            AuthManager.init();
        }
    }

    @Test
    void n3_liveSyncSendsLoadoutAndReceivesOthers() throws Exception {
        // Config values are saved here and put back in finally, since the test switches cosmetics
        // on and changes the mask.
        TetraConfig cfg = TallaVoMod.config();
        boolean enabled = cfg.cosmeticsEnabled;
        String mask = cfg.selectedMask;
        // A player entity named like the peer's mcNick is added to the world for the test and
        // removed in finally.
        class_742 other = new class_742(client.field_1687, new GameProfile(UUID.randomUUID(), "Peer"));
        other.setPosition(6.5, 64, 6.5);
        try (Peer peer = Peer.join("Peer")) {
            // Sent before the peer's HELLO, so it reaches the mod only as the answer to its PLAYERS_QUERY.
            peer.send("{\"type\":\"LOADOUT_UPDATE\",\"enabled\":true,\"hat\":\"crown\",\"mask\":\"none\","
                    + "\"wing\":\"none\",\"pack\":\"none\",\"pet\":\"none\",\"color\":1193046}");
            // hello() clears the peer's inbox and waits for the SPRAY_SYNC reply to its HELLO.
            peer.hello(room(client));
            cfg.cosmeticsEnabled = true;
            cfg.selectedMask = "shades";
            // Set before registering, so the HELLO the mod sends on connect names SERVER_IP.
            client.currentServerEntry = new class_642("Test", SERVER_IP);
            client.field_1687.addEntity(other);

            // HELLO and LOADOUT_UPDATE go out in the same tick right after connecting.
            assertTrue(AuthManager.registerAsync(newName(), "secret123").join().ok());
            // The mod's player appears in the room under the nick "Player".
            JsonObject mine = peer.awaitLoadout("Player", l -> "shades".equals(l.get("mask").getAsString()));
            assertTrue(mine.get("enabled").getAsBoolean());

            // Only the config field changes; the mod notices it and sends a new loadout without
            // any explicit call.
            cfg.selectedMask = "clown";
            peer.awaitLoadout("Player", l -> "clown".equals(l.get("mask").getAsString()));

            until(() -> SyncClient.getRemoteLoadout("Peer") != null, "the peer's loadout (PLAYERS_COSMETICS)");
            SyncClient.RemoteLoadout rl = SyncClient.getRemoteLoadout("peer");
            assertEquals("crown", rl.hat());
            // The peer sent color 1193046, which is 0x123456: 1·16⁵ + 2·16⁴ + 3·16³ + 4·16² + 5·16
            // + 6.
            assertEquals(0x123456, rl.color());
        } finally {
            client.field_1687.removeEntity(other);
            cfg.cosmeticsEnabled = enabled;
            cfg.selectedMask = mask;
        }
    }

    @Test
    void n4_spraysAreSharedInTheRoom() throws Exception {
        TetraConfig cfg = TallaVoMod.config();
        boolean graffiti = cfg.graffiti;
        String style = cfg.graffitiStyle;
        float pitch = client.field_1724.method_36455();
        Set<String> layers = ConcurrentHashMap.newKeySet();
        var listener = class_1921.drawListener;
        // Wraps the existing listener: it records each drawn layer's name and still forwards to
        // the old one, which finally puts back.
        class_1921.drawListener = (layer, buf) -> { layers.add(layer.name); if (listener != null) listener.accept(layer, buf); };
        try (Peer peer = Peer.join("Peer")) {
            peer.hello(room(client));
            cfg.graffiti = true;
            cfg.graffitiStyle = "heart";
            client.currentServerEntry = new class_642("Test", SERVER_IP);
            assertTrue(AuthManager.registerAsync(newName(), "secret123").join().ok());
            // Any loadout from "Player" shows the mod has joined the room.
            peer.awaitLoadout("Player", l -> true); // the mod is in the room

            // Another player's spray is drawn here.
            peer.send("{\"type\":\"SPRAY_PLACE\",\"cx\":2.5,\"cy\":64.006,\"cz\":2.5,\"rx\":1,\"ry\":0,\"rz\":0,"
                    + "\"ux\":0,\"uy\":0,\"uz\":1,\"halfSize\":0.45,\"style\":\"gg\",\"color\":-1}");
            // Frames are rendered inside the poll, because the layer is recorded only when drawn.
            until(() -> { TestClient.frames(1); return layers.contains("tallavo_tex_trans_textures/graffiti/gg.png"); },
                    "the peer's spray drawn");

            // A quick Y press sprays on the floor and reaches the peer.
            client.field_1724.setPitch(90f);
            // Y is held for exactly one tick and then released, the quick press the test needs.
            TestClient.holdRealKey(KeyEvent.VK_Y, GLFW.GLFW_KEY_Y, true);
            try {
                TestClient.ticks(1);
            } finally {
                TestClient.holdRealKey(KeyEvent.VK_Y, GLFW.GLFW_KEY_Y, false);
            }
            TestClient.ticks(1);
            // The server answers with a SPRAY_SYNC that now carries a spray owned by "Player".
            peer.await(m -> "SPRAY_SYNC".equals(type(m)) && m.toString().contains("\"owner\":\"Player\""));
            until(() -> { TestClient.frames(1); return layers.contains("tallavo_tex_trans_textures/graffiti/heart.png"); },
                    "the own spray drawn after coming back from the server");

            // "Очистить" on the graffiti page removes only the own sprays, for everyone.
            peer.received.clear();
            TestClient.tapKey(GLFW.GLFW_KEY_RIGHT_SHIFT);
            TestClient.ticks(1);
            clickText("Косметика");
            clickText("Граффити");
            clickText("Очистить");
            // After the clear the room's spray list still holds the peer's "gg" spray and no
            // longer names "Player".
            peer.await(m -> "SPRAY_SYNC".equals(type(m)) && m.toString().contains("gg") && !m.toString().contains("Player"));
            // The mod's own list ends with one entry, the peer's spray.
            until(() -> SyncClient.getRemoteSprays().size() == 1, "the clear reaches the mod");
            assertEquals("gg", SyncClient.getRemoteSprays().get(0).style());
        } finally {
            class_1921.drawListener = listener;
            client.field_1724.setPitch(pitch);
            cfg.graffiti = graffiti;
            cfg.graffitiStyle = style;
        }
    }

    @Test
    void n5_announceWelcomeOwnershipAndUpdateNotice() throws Exception {
        TetraConfig cfg = TallaVoMod.config();
        // Four flags saved for the finally block; the test turns on notifications, media HUD and
        // the update notifier and turns off screenshot mode.
        boolean notes = cfg.toggleNotifications, media = cfg.mediaHud, shot = cfg.screenshotMode, upd = cfg.updateNotifier;
        Path ownedFile = Path.of(System.getProperty("fabric.gameDir"), "config/tallavo-cosmetics.json");
        // Ownership file saved so the halo grant can be undone.
        String ownedBefore = Files.readString(ownedFile);
        StandInServer server = TestClient.server();
        int port = server.port();
        try {
            cfg.toggleNotifications = true;
            cfg.mediaHud = true;
            cfg.screenshotMode = false;
            cfg.updateNotifier = true;
            String name = newName();
            assertTrue(AuthManager.registerAsync(name, "secret123").join().ok());
            until(SyncClient::isConnected, "connected");

            server.announce("Рестарт в 5");
            until(() -> {
                RecordingDrawContext r = RecordingDrawContext.frame();
                float mid = r.method_51443() / 2f;
                // The same text is first sought below the midline, taken as half of
                // method_51443(), as a toast, then above it on the island.
                return r.texts.stream().anyMatch(t -> t.text().contains("Рестарт в 5") && t.y() > mid);
            }, "ANNOUNCE toast");
            until(() -> {
                RecordingDrawContext r = RecordingDrawContext.frame();
                float mid = r.method_51443() / 2f;
                return r.texts.stream().anyMatch(t -> t.text().contains("Рестарт в 5") && t.y() < mid);
            }, "ANNOUNCE on the island");

            assertFalse(OwnershipService.owns("halo"), "nothing granted halo yet");
            // The grant is expected to reach the mod as a WELCOME message that updates ownership.
            server.grant(name, "halo");
            until(() -> OwnershipService.owns("halo"), "WELCOME after a purchase gives ownership");

            // The manifest names another version: the update notice shows (checked once per session).
            AuthManager.logout();
            server.stop();
            // Same port, but the manifest now reports a different mod version.
            server.start(port, "1.2.0+1.21.11");
            var checked = SyncClient.class.getDeclaredField("updateChecked");
            checked.setAccessible(true);
            // Resets the static once-per-session flag through reflection so the version check runs
            // again.
            checked.setBoolean(null, false);
            TestClient.ticks(1);
            until(() -> drawn("Доступна версия 1.2.0+1.21.11"), "update notice");
        } finally {
            // Restarts the default server whenever the port or manifest version differs, for
            // example after a failure that followed the restart above.
            if (server.port() != port || !manifestVersion(port).equals(StandInServer.DEFAULT_MOD_VERSION)) {
                server.stop();
                server.start(port, StandInServer.DEFAULT_MOD_VERSION);
            }
            Files.writeString(ownedFile, ownedBefore);
            // Reloads ownership from the restored file so halo is no longer owned.
            OwnershipService.load();
            cfg.toggleNotifications = notes;
            cfg.mediaHud = media;
            cfg.screenshotMode = shot;
            cfg.updateNotifier = upd;
        }
    }

    /** N6: the media session is Windows' own; elsewhere the controller the mod starts stays idle. */
    @Test
    void n6_mediaControllerStaysIdleOffWindows() {
        // Two ticks before checking the controller the entrypoint started.
        TestClient.ticks(2);
        assertNotNull(TallaVoMod.media(), "the client entrypoint started the controller");
        assertFalse(TallaVoMod.media().isSupported());
        assertFalse(TallaVoMod.media().current().hasTrack());
    }

    private static String manifestVersion(int port) {
        try {
            String body = HTTP.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/api/v1/launcher/manifest")).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
            return JsonParser.parseString(body).getAsJsonObject().get("modVersion").getAsString();
        } catch (Exception e) {
            // Any failure gives an empty string, which makes n5's finally restart the server.
            return "";
        }
    }

    /** The room the mod's SyncClient joins: serverIp|dimension. */
    private static String[] room(class_310 client) {
        return new String[]{SERVER_IP, client.field_1687.method_27983().method_29177().toString()};
    }

    private static String type(JsonObject m) {
        // Messages without a type give an empty string, so predicates fail instead of throwing.
        return m.has("type") ? m.get("type").getAsString() : "";
    }

    /** A second player: registers over HTTP and talks to /ws with the JDK's WebSocket. */
    private static final class Peer implements AutoCloseable, WebSocket.Listener {
        /**
         * Copy-on-write because onText adds on the HTTP client's thread while await iterates on
         * the test thread.
         */
        final List<JsonObject> received = new CopyOnWriteArrayList<>();
        /**
         * Collects text fragments until the last one of a message arrives.
         */
        private final StringBuilder acc = new StringBuilder();
        private WebSocket ws;

        static Peer join(String mcNick) throws Exception {
            String api = "http://127.0.0.1:" + TestClient.server().port();
            // Built by concatenation; names from newName contain only letters and digits.
            String body = "{\"username\":\"" + newName() + "\",\"password\":\"peerpass\",\"mcNick\":\"" + mcNick + "\"}";
            HttpResponse<String> resp = HTTP.send(HttpRequest.newBuilder(URI.create(api + "/api/v1/auth/register"))
                    .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                    HttpResponse.BodyHandlers.ofString());
            String token = JsonParser.parseString(resp.body()).getAsJsonObject().get("token").getAsString();
            Peer p = new Peer();
            p.ws = HTTP.newWebSocketBuilder().buildAsync(URI.create("ws" + api.substring(4) + "/ws?token=" + token), p).join();
            // Returns only after the server's WELCOME, so the peer is fully joined.
            p.await(m -> "WELCOME".equals(type(m)));
            return p;
        }

        void send(String json) {
            ws.sendText(json, true).join();
        }

        void hello(String[] room) {
            // Cleared first, so the SPRAY_SYNC awaited next is the reply to this HELLO.
            received.clear();
            send("{\"type\":\"HELLO\",\"serverIp\":\"" + room[0] + "\",\"dimension\":\"" + room[1] + "\",\"mcNick\":\"Peer\"}");
            await(m -> "SPRAY_SYNC".equals(type(m)));
        }

        JsonObject await(Predicate<JsonObject> match) {
            JsonObject[] hit = new JsonObject[1];
            until(() -> {
                for (JsonObject m : received) if (match.test(m)) { hit[0] = m; return true; }
                return false;
            }, "peer message");
            // The match is taken out of the list, so a later await with the same predicate waits
            // for a newer message.
            received.remove(hit[0]);
            return hit[0];
        }

        JsonObject awaitLoadout(String nick, Predicate<JsonObject> match) {
            // Matches a PLAYERS_COSMETICS message whose players object has this nick and whose
            // entry passes the test; the entry itself is returned.
            JsonObject m = await(x -> "PLAYERS_COSMETICS".equals(type(x))
                    && x.getAsJsonObject("players").has(nick)
                    && match.test(x.getAsJsonObject("players").getAsJsonObject(nick)));
            return m.getAsJsonObject("players").getAsJsonObject(nick);
        }

        @Override
        public void onOpen(WebSocket webSocket) {
            // The JDK WebSocket delivers only as many messages as requested; without this, onText
            // would never be called.
            webSocket.request(1);
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            acc.append(data);
            if (last) {
                received.add(JsonParser.parseString(acc.toString()).getAsJsonObject());
                acc.setLength(0);
            }
            // Asks for the next fragment each time, whether or not the message is complete.
            webSocket.request(1);
            return CompletableFuture.completedFuture(null);
        }

        @Override
        public void close() {
            // Blocks until the close frame has been sent.
            ws.sendClose(WebSocket.NORMAL_CLOSURE, "done").join();
        }
    }
}
