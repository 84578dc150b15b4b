// Stand-in for the mod's accounts / live-sync / update-manifest server, which can't be had here.
// Written from what AuthManager and SyncClient send and read; everything lives in memory.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.javalin.Javalin;
import io.javalin.http.Context;
import io.javalin.http.UnauthorizedResponse;
import io.javalin.websocket.WsContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * HTTP API and the {@code /ws} live-sync socket on one loopback port.
 * WebSocket messages are flat JSON objects: {@code {"type":"HELLO", "serverIp":..., ...}}.
 */
public final class StandInServer {
    public static final int DEFAULT_PORT = 8787;
    public static final String DEFAULT_MOD_VERSION = "1.1.4+1.21.11";

    // Sprays live as long as the client assumes when no ttlMs is sent.
    private static final long SPRAY_TTL_MS = 90_000L;
    private static final int MAX_SPRAYS_PER_ROOM = 128;
    private static final String[] SPRAY_NUMBERS = {"cx", "cy", "cz", "rx", "ry", "rz", "ux", "uy", "uz", "halfSize"};

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class User {
        final String username;
        final byte[] salt;
        final byte[] passwordHash;
        String mcNick = "";

        User(String username, byte[] salt, byte[] passwordHash) {
            this.username = username;
            this.salt = salt;
            this.passwordHash = passwordHash;
        }
    }

    /** One open socket: its account, and the nick and room from its last HELLO. */
    private static final class Conn {
        final WsContext ctx;
        final User user;
        String nick = "";
        String room = null;

        Conn(WsContext ctx, User user) {
            this.ctx = ctx;
            this.user = user;
        }
    }

    private record Spray(JsonObject data, long placedAtMs) {}

    // All state below is guarded by "this".
    private final Map<String, User> users = new HashMap<>();             // lower-cased username -> user
    private final Map<String, User> tokens = new HashMap<>();            // token -> user
    private final Map<String, Set<String>> owned = new HashMap<>();      // lower-cased username -> cosmetic ids
    private final Map<String, JsonObject> loadouts = new HashMap<>();    // lower-cased nick -> loadout
    private final Map<String, List<Spray>> sprays = new HashMap<>();     // room -> sprays
    private final Map<String, Conn> conns = new HashMap<>();             // ws session id -> connection
    private long nextSprayId = 1;

    private Javalin app;
    private String modVersion = DEFAULT_MOD_VERSION;

    /** Starts on 127.0.0.1; port 0 picks a free port, see {@link #port()}. */
    public synchronized StandInServer start(int port, String modVersion) {
        if (app != null) throw new IllegalStateException("already started");
        this.modVersion = modVersion;
        app = Javalin.create(cfg -> {
            cfg.showJavalinBanner = false;
            // The client sends nothing while idle and never pings, so Jetty's 30 s default would
            // drop every quiet socket.
            cfg.jetty.modifyWebSocketServletFactory(f -> f.setIdleTimeout(Duration.ofHours(1)));
        });

        app.post("/api/v1/auth/register", ctx -> auth(ctx, true));
        app.post("/api/v1/auth/login", ctx -> auth(ctx, false));
        app.get("/api/v1/auth/me", this::me);
        app.get("/api/v1/launcher/manifest", ctx -> {
            JsonObject body = new JsonObject();
            body.addProperty("modVersion", this.modVersion);
            json(ctx, 200, body);
        });

        // A bad token fails the upgrade itself with 401, so the client's connect attempt fails.
        app.wsBeforeUpgrade("/ws", ctx -> {
            if (userForToken(ctx.queryParam("token")) == null) throw new UnauthorizedResponse("Invalid token");
        });
        app.ws("/ws", ws -> {
            ws.onConnect(this::onConnect);
            ws.onMessage(ctx -> onMessage(ctx, ctx.message()));
            ws.onClose(ctx -> dropConn(ctx.sessionId()));
            ws.onError(ctx -> dropConn(ctx.sessionId()));
        });

        try {
            app.start("127.0.0.1", port);
        } catch (RuntimeException e) {
            app = null; // e.g. the port is taken; start may be called again
            throw e;
        }
        return this;
    }

    /** The bound port (the real one when started with port 0). */
    public synchronized int port() {
        return app == null ? -1 : app.port();
    }

    public void stop() {
        Javalin cur;
        synchronized (this) {
            cur = app;
            app = null;
            conns.clear();
        }
        if (cur != null) cur.stop();
    }

    /**
     * Records a purchase: the only way a user comes to own a cosmetic. Works before the user
     * registers; open sockets of that user get a fresh WELCOME.
     */
    public synchronized void grant(String username, String cosmeticId) {
        owned.computeIfAbsent(key(username), k -> new LinkedHashSet<>()).add(cosmeticId);
        for (Conn c : conns.values()) {
            if (key(c.user.username).equals(key(username))) send(c, welcome(c.user));
        }
    }

    /** Sends ANNOUNCE {text} to every open socket. */
    public synchronized void announce(String text) {
        JsonObject msg = message("ANNOUNCE");
        msg.addProperty("text", text);
        for (Conn c : conns.values()) send(c, msg);
    }

    // =========================================================
    // HTTP
    // =========================================================

    private synchronized void auth(Context ctx, boolean register) {
        JsonObject req;
        try {
            req = JsonParser.parseString(ctx.body()).getAsJsonObject();
        } catch (Exception e) {
            error(ctx, 400, "Malformed request");
            return;
        }
        String username = str(req, "username").trim();
        String password = str(req, "password");
        String mcNick = str(req, "mcNick").trim();
        if (username.isEmpty() || password.isEmpty()) {
            error(ctx, 400, "Username and password must not be empty");
            return;
        }
        User user = users.get(key(username));
        if (register) {
            if (user != null) {
                error(ctx, 409, "User already exists");
                return;
            }
            byte[] salt = new byte[16];
            RANDOM.nextBytes(salt);
            user = new User(username, salt, hash(salt, password));
            users.put(key(username), user);
        } else {
            if (user == null) {
                error(ctx, 404, "Unknown user");
                return;
            }
            if (!MessageDigest.isEqual(user.passwordHash, hash(user.salt, password))) {
                error(ctx, 401, "Wrong password");
                return;
            }
        }
        if (!mcNick.isEmpty()) user.mcNick = mcNick;
        byte[] raw = new byte[32];
        RANDOM.nextBytes(raw);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
        tokens.put(token, user);
        json(ctx, 200, session(token, user));
    }

    private synchronized void me(Context ctx) {
        String header = ctx.header("Authorization");
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : "";
        User user = tokens.get(token);
        if (user == null) {
            error(ctx, 401, "Invalid or expired token");
            return;
        }
        json(ctx, 200, session(token, user));
    }

    /** {token, user:{username, role}, ownedCosmetics:[...]} */
    private JsonObject session(String token, User user) {
        JsonObject u = new JsonObject();
        u.addProperty("username", user.username);
        u.addProperty("role", "USER");
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        body.add("user", u);
        body.add("ownedCosmetics", ownedArray(user));
        return body;
    }

    private static void json(Context ctx, int status, JsonObject body) {
        ctx.status(status).contentType("application/json").result(GSON.toJson(body));
    }

    private static void error(Context ctx, int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        json(ctx, status, body);
    }

    // =========================================================
    // WebSocket
    // =========================================================

    private synchronized void onConnect(WsContext ctx) {
        User user = tokens.get(ctx.queryParam("token"));
        if (user == null) {
            ctx.closeSession(4001, "Invalid token");
            return;
        }
        Conn c = new Conn(ctx, user);
        c.nick = user.mcNick;
        conns.put(ctx.sessionId(), c);
        send(c, welcome(user));
    }

    private synchronized void dropConn(String sessionId) {
        conns.remove(sessionId);
    }

    private synchronized void onMessage(WsContext ctx, String text) {
        Conn c = conns.get(ctx.sessionId());
        if (c == null) return;
        try {
            JsonObject msg = JsonParser.parseString(text).getAsJsonObject();
            switch (str(msg, "type")) {
                case "HELLO" -> hello(c, msg);
                case "LOADOUT_UPDATE" -> loadoutUpdate(c, msg);
                case "PLAYERS_QUERY" -> playersQuery(c, msg);
                case "SPRAY_PLACE" -> sprayPlace(c, msg);
                case "SPRAY_CLEAR" -> sprayClear(c);
                default -> {}
            }
        } catch (Exception e) {
            // Malformed messages are ignored, as the client does with ours.
        }
    }

    /** Joins the room serverIp|dimension and sends the room's sprays to the newcomer. */
    private void hello(Conn c, JsonObject msg) {
        String nick = str(msg, "mcNick").trim();
        if (!nick.isEmpty()) c.nick = nick;
        c.room = str(msg, "serverIp") + "|" + str(msg, "dimension");
        send(c, spraySync(c.room));
    }

    /** Keeps the loadout for the sender's nick and sends it to the sender's room. */
    private void loadoutUpdate(Conn c, JsonObject msg) {
        if (c.nick.isEmpty()) return;
        JsonObject loadout = new JsonObject();
        loadout.addProperty("enabled", !msg.has("enabled") || msg.get("enabled").getAsBoolean());
        for (String slot : new String[]{"hat", "mask", "wing", "pack", "pet"}) {
            String v = str(msg, slot);
            loadout.addProperty(slot, v.isBlank() ? "none" : v);
        }
        loadout.addProperty("color", msg.has("color") ? msg.get("color").getAsInt() : 0x7C5CFF);
        loadouts.put(key(c.nick), loadout);
        if (c.room == null) return;
        JsonObject players = new JsonObject();
        players.add(c.nick, loadout);
        sendToRoom(c.room, playersCosmetics(players));
    }

    /** Answers with the known loadouts of the asked nicks; unknown nicks are left out. */
    private void playersQuery(Conn c, JsonObject msg) {
        JsonObject players = new JsonObject();
        if (msg.has("nicks") && msg.get("nicks").isJsonArray()) {
            for (JsonElement el : msg.getAsJsonArray("nicks")) {
                if (!el.isJsonPrimitive()) continue;
                JsonObject loadout = loadouts.get(key(el.getAsString()));
                if (loadout != null) players.add(el.getAsString(), loadout);
            }
        }
        send(c, playersCosmetics(players));
    }

    private void sprayPlace(Conn c, JsonObject msg) {
        if (c.room == null) return;
        // Every number is checked here: one bad entry would make the client drop a whole SPRAY_SYNC.
        JsonObject s = new JsonObject();
        s.addProperty("id", "s" + nextSprayId++);
        s.addProperty("owner", c.nick);
        for (String f : SPRAY_NUMBERS) s.addProperty(f, msg.get(f).getAsDouble());
        String style = str(msg, "style");
        s.addProperty("style", style.isBlank() ? "tetra_cat" : style);
        s.addProperty("color", msg.has("color") ? msg.get("color").getAsInt() : -1);
        List<Spray> list = sprays.computeIfAbsent(c.room, k -> new ArrayList<>());
        list.add(new Spray(s, System.currentTimeMillis()));
        while (list.size() > MAX_SPRAYS_PER_ROOM) list.remove(0);
        sendToRoom(c.room, spraySync(c.room));
    }

    /** Removes the sender's own sprays from its room. */
    private void sprayClear(Conn c) {
        if (c.room == null) return;
        List<Spray> list = sprays.get(c.room);
        if (list != null) list.removeIf(s -> s.data().get("owner").getAsString().equalsIgnoreCase(c.nick));
        sendToRoom(c.room, spraySync(c.room));
    }

    /** SPRAY_SYNC {sprays:[...]}, expired sprays dropped, ttlMs = time left. */
    private JsonObject spraySync(String room) {
        long now = System.currentTimeMillis();
        JsonArray arr = new JsonArray();
        List<Spray> list = sprays.getOrDefault(room, List.of());
        for (Iterator<Spray> it = list.iterator(); it.hasNext(); ) {
            Spray s = it.next();
            long left = SPRAY_TTL_MS - (now - s.placedAtMs());
            if (left <= 0) {
                it.remove();
                continue;
            }
            JsonObject o = s.data().deepCopy();
            o.addProperty("ttlMs", left);
            arr.add(o);
        }
        JsonObject msg = message("SPRAY_SYNC");
        msg.add("sprays", arr);
        return msg;
    }

    private JsonObject welcome(User user) {
        JsonObject msg = message("WELCOME");
        msg.add("ownedCosmetics", ownedArray(user));
        return msg;
    }

    private static JsonObject playersCosmetics(JsonObject players) {
        JsonObject msg = message("PLAYERS_COSMETICS");
        msg.add("players", players);
        return msg;
    }

    private void sendToRoom(String room, JsonObject msg) {
        for (Conn c : conns.values()) {
            if (room.equals(c.room)) send(c, msg);
        }
    }

    private static void send(Conn c, JsonObject msg) {
        try {
            c.ctx.send(GSON.toJson(msg));
        } catch (Exception ignored) {
            // A socket closing under us; its onClose removes it.
        }
    }

    // =========================================================
    // Helpers
    // =========================================================

    private synchronized User userForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    private JsonArray ownedArray(User user) {
        JsonArray arr = new JsonArray();
        for (String id : owned.getOrDefault(key(user.username), Set.of())) arr.add(id);
        return arr;
    }

    private static JsonObject message(String type) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", type);
        return msg;
    }

    private static String key(String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }

    /** A primitive member as a string, "" when missing or not a primitive. */
    private static String str(JsonObject o, String member) {
        return o.has(member) && o.get(member).isJsonPrimitive() ? o.get(member).getAsString() : "";
    }

    private static byte[] hash(byte[] salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt);
            return md.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Usage: StandInServer [port] [modVersion]. Each line on stdin is sent to everyone as ANNOUNCE. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String version = args.length > 1 ? args[1] : DEFAULT_MOD_VERSION;
        StandInServer server = new StandInServer().start(port, version);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in server on http://127.0.0.1:" + server.port() + " (modVersion " + version + ")");
        // At end of input the server keeps running; Jetty's threads hold the process.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) server.announce(line.trim());
        }
    }
}
