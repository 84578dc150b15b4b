/*
 * Keeps one WebSocket session to the sync server for the logged-in user and mirrors room state
 * between that server and the local client. tick drives all of it. It reconnects after a jittered
 * backoff and sends HELLO whenever the room key (server address plus dimension) or the nick
 * changes. It republishes the cosmetic loadout when its signature string changes, and every 40
 * connected ticks it reports players within 64 blocks. The Listener assembles incoming text frames
 * and hands them to handleMessage, which fills the shared REMOTE_LOADOUTS map and REMOTE_SPRAYS
 * list for other code to read, while every outgoing message goes through send, which chains each
 * text after the previous one.
 */
package com.tallavo.client.net;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tallavo.TallaVoMod;
import com.tallavo.client.hud.NotificationCenter;
import com.tallavo.client.hud.StatusHud;
import com.tallavo.config.TetraConfig;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_310;
import net.minecraft.class_642;
import net.minecraft.class_742;

/**
 * WebSocket-клиент к TallaVo-серверу: подключение, комнаты, синхронизация
 * обликов и спреев игроков, авто-переподключение.
 * Сетевой поток -> обработчики сообщений через client.execute().
 */
public final class SyncClient {
    private SyncClient() {}

    /**
     * Used only to serialize outgoing messages; incoming text is parsed with JsonParser.
     */
    private static final Gson GSON = new Gson();
    /**
     * One client serves both the WebSocket builds and the manifest request, with a 6-second
     * connect timeout.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(6)).build();

    // ===== Соединение =====
    private static volatile WebSocket ws;
    /**
     * Set before buildAsync and cleared in its completion callback, so tick and connectNow never
     * start a second handshake while one is pending.
     */
    private static volatile boolean connecting;
    private static volatile boolean connected;
    /**
     * Wall-clock time before which tick will not reconnect; it starts at 0, so the first tick
     * after login connects at once.
     */
    private static volatile long nextReconnectMs;
    /**
     * Index into the delay table in scheduleReconnect; a successful connect resets it to 0.
     */
    private static volatile int backoffStep;

    // ===== Room =====
    private static final Map<String, RemoteLoadout> REMOTE_LOADOUTS = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lets renderers iterate while the listener thread replaces the contents.
     */
    private static final List<RemoteSpray> REMOTE_SPRAYS = new CopyOnWriteArrayList<>();
    /**
     * Read once at class load and trimmed; when empty it is left out of both the URL and HELLO.
     */
    private static final String LAUNCH_TOKEN = System.getProperty("tallavo.launchToken", "").trim();
    /**
     * An empty lastRoomKey or lastLoadoutSig makes the next connected tick see a change and resend
     * HELLO or the loadout.
     */
    private static String lastRoomKey = "";
    private static String lastMcNick = "";
    private static String lastLoadoutSig = "";
    /**
     * Counts connected ticks only, so the first presence query comes 40 connected ticks after
     * connecting.
     */
    private static int tickCounter = 0;

    // ===== Обновления =====
    private static volatile boolean updateChecked;

    /**
     * Compared by exact string equality, so any differing remote version, older or newer, triggers
     * the notice.
     */
    private static final String CURRENT_MOD_VERSION = "1.1.4+1.21.11";

    // =========================================================
    // Запись удалённого облика
    // =========================================================
    public record RemoteLoadout(boolean enabled, String hat, String mask, String wing,
                                String pack, String pet, int color) {}

    // Запись удалённой инсталляции спрея в мире
    public record RemoteSpray(String id, String owner,
                               double cx, double cy, double cz,
                               float rx, float ry, float rz,
                               float ux, float uy, float uz,
                               float halfSize, String style, int color,
                               long receivedAtMs, long ttlMs) {}

    public static boolean isConnected() {
        return connected && ws != null;
    }

    // =========================================================
    // Жизненный цикл соединения
    // =========================================================

    /** Подключиться, если есть сессия. Безопасно вызывать повторно. */
    public static void connectNow() {
        // These guards make repeated calls harmless: nothing happens while logged out, while a
        // handshake is pending or while a socket is already live.
        if (!AuthManager.isLoggedIn() || connecting || isConnected()) return;
        String token = AuthManager.token();
        // No reconnect is scheduled here, so tick retries on every tick while the token stays
        // blank.
        if (token.isBlank()) return;
        connecting = true;
        // For example, wsBaseUrl + "/ws?token=T" plus "&launchToken=" and the URL-encoded launch
        // token when one is set.
        String url = AuthManager.wsBaseUrl() + "/ws?token=" + token
                + (LAUNCH_TOKEN.isEmpty() ? ""
                   : "&launchToken=" + URLEncoder.encode(LAUNCH_TOKEN, StandardCharsets.UTF_8));
        // The completion callback runs on an HttpClient thread, which is why the HELLO and loadout
        // sends are posted through execute.
        HTTP.newWebSocketBuilder()
                .connectTimeout(Duration.ofSeconds(6))
                .buildAsync(URI.create(url), new Listener())
                .whenComplete((socket, err) -> {
                    // Cleared in every branch so that a later tick or connectNow call can try
                    // again.
                    connecting = false;
                    if (err != null || socket == null) {
                        connected = false;
                        scheduleReconnect();
                    } else if (!token.equals(AuthManager.token())) {
                        // Logged out (or into another account) while connecting: the socket
                        // belongs to the ended session.
                        socket.sendClose(WebSocket.NORMAL_CLOSURE, "logout");
                    } else {
                        // ws is stored before connected is set, and send needs both. Clearing the
                        // two signatures also makes the next tick resend HELLO and the loadout as
                        // a backstop to the queued sends.
                        ws = socket;
                        connected = true;
                        backoffStep = 0;
                        lastRoomKey = "";
                        lastLoadoutSig = "";
                        class_310 mc = class_310.method_1551();
                        if (mc != null) mc.execute(() -> { sendHello(mc); sendLoadoutNow(); });
                    }
                });
    }

    /**
     * ws is nulled before sendClose, so onClose for this socket still reaches scheduleReconnect,
     * but tick only reconnects while AuthManager reports a login. A handshake still pending is not
     * cancelled; its callback closes the socket once the token no longer matches.
     */
    public static void disconnect() {
        connected = false;
        connecting = false;
        WebSocket cur = ws;
        ws = null;
        if (cur != null) {
            // A failing sendClose is swallowed so the local state below is still cleared.
            try { cur.sendClose(WebSocket.NORMAL_CLOSURE, "logout"); } catch (Exception ignored) {}
        }
        // Drops cached data from the ended session so nothing from it is still drawn.
        REMOTE_LOADOUTS.clear();
        REMOTE_SPRAYS.clear();
        lastRoomKey = "";
        lastLoadoutSig = "";
    }

    /**
     * Delay is the table entry plus 0–1499 ms of jitter: step 0 gives 2000–3499 ms, step 1 gives
     * 5000–6499 ms, and step 4 and later all stay at 30000–31499 ms because the index is clamped.
     */
    private static void scheduleReconnect() {
        int[] delays = {2000, 5000, 10000, 20000, 30000};
        int delay = delays[Math.min(backoffStep, delays.length - 1)] + ThreadLocalRandom.current().nextInt(1500);
        backoffStep++;
        nextReconnectMs = System.currentTimeMillis() + delay;
    }

    // Каждые ~2 секунды опрашиваем присутствие игроков в комнате
    private static final int PLAYERS_QUERY_INTERVAL = 40;

    /** Тик: переподключение, смена комнаты, публикация облика и опрос присутствия. */
    public static void tick(class_310 client) {
        if (client == null) return;
        // Runs before the login check, so the update notice works even without a session.
        if (!updateChecked && client.field_1687 != null) {
            updateChecked = true;
            checkUpdatesAsync();
        }
        if (!AuthManager.isLoggedIn()) return;
        long now = System.currentTimeMillis();
        // While disconnected the room logic is skipped entirely; a connect starts only when none
        // is pending and the backoff time has passed.
        if (!isConnected()) {
            if (!connecting && now >= nextReconnectMs) connectNow();
            return;
        }
        String serverIp = currentServerIp(client);
        String dim = client.field_1687 != null ? client.field_1687.method_27983().method_29177().toString() : "";
        // A server address and dimension id joined by "|"; in single player the address part is
        // "singleplayer", and it is empty when field_1687 is null.
        String roomKey = serverIp + "|" + dim;
        String nick = AuthManager.currentMcNick();
        // A nick change counts as a new room too; cached remote loadouts and sprays belong to the
        // old room, so they are dropped before HELLO.
        if (!roomKey.equals(lastRoomKey) || !nick.equals(lastMcNick)) {
            lastRoomKey = roomKey;
            lastMcNick = nick;
            REMOTE_LOADOUTS.clear();
            REMOTE_SPRAYS.clear();
            sendHello(client);
        }
        // Comparing signatures means LOADOUT_UPDATE goes out only when a resolved value changes,
        // not on every tick.
        String sig = currentLoadoutSig();
        if (!sig.equals(lastLoadoutSig)) {
            lastLoadoutSig = sig;
            sendLoadoutNow();
        }
        if (++tickCounter >= PLAYERS_QUERY_INTERVAL) {
            tickCounter = 0;
            queryNearbyPlayers(client, serverIp);
        }
    }

    /** Снимок последнего облика удалённого игрока (ключ — mc-ник в нижнем регистре). */
    public static RemoteLoadout getRemoteLoadout(String mcNick) {
        // Keys are stored lowercased with Locale.ROOT in handleMessage, so "AbC" and "abc" find
        // the same entry; a null nick returns null.
        if (mcNick == null) return null;
        return REMOTE_LOADOUTS.get(mcNick.toLowerCase(Locale.ROOT));
    }

    /** Удалённые спреи (для отрисовки в мир). */
    public static List<RemoteSpray> getRemoteSprays() {
        // Returns the live list, so callers see each SPRAY_SYNC replacement without fetching
        // again.
        return REMOTE_SPRAYS;
    }

    /** Находимся ли на сервере (а не в одиночной игре). */
    public static boolean isMultiplayerRoom(class_310 client) {
        String ip = currentServerIp(client);
        return !ip.isBlank() && !"singleplayer".equals(ip);
    }

    /**
     * The entry address is trimmed and lowercased, so " Host" and "host" give the same room key.
     * Without an entry it falls back to "singleplayer" when method_1542 is true, and otherwise to
     * "".
     */
    private static String currentServerIp(class_310 client) {
        if (client.field_1687 == null) return "";
        class_642 entry = client.method_1558();
        if (entry != null && entry.field_3761 != null && !entry.field_3761.isBlank()) {
            return entry.field_3761.trim().toLowerCase(Locale.ROOT);
        }
        return client.method_1542() ? "singleplayer" : "";
    }

    /**
     * Carries the same address and dimension that make up the room key, plus the nick and, when
     * set, the launch token.
     */
    private static void sendHello(class_310 client) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "HELLO");
        msg.addProperty("serverIp", currentServerIp(client));
        msg.addProperty("dimension", client.field_1687 != null ? client.field_1687.method_27983().method_29177().toString() : "");
        msg.addProperty("mcNick", AuthManager.currentMcNick());
        if (!LAUNCH_TOKEN.isEmpty()) msg.addProperty("launchToken", LAUNCH_TOKEN);
        send(msg);
    }

    // =========================================================
    // Публикация облика
    // =========================================================
    public static void sendLoadoutNow() {
        // With no config, nothing is sent and the signature is "", so nothing is resent until a
        // config appears.
        TetraConfig cfg = TallaVoMod.config();
        if (cfg == null) return;
        // Used when activeLoadout is out of range, e.g. -1 or an index past the list end;
        // currentLoadoutSig and incoming loadouts use the same default.
        int color = 0x7C5CFF;
        if (cfg.activeLoadout >= 0 && cfg.activeLoadout < cfg.cosmeticLoadouts.size()) {
            color = cfg.cosmeticLoadouts.get(cfg.activeLoadout).color;
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "LOADOUT_UPDATE");
        msg.addProperty("enabled", cfg.cosmeticsEnabled);
        msg.addProperty("hat", resolveHat(cfg));
        msg.addProperty("mask", orNone(cfg.selectedMask));
        msg.addProperty("wing", resolveWing(cfg));
        msg.addProperty("pack", resolvePack(cfg));
        msg.addProperty("pet", orNone(cfg.selectedPet));
        msg.addProperty("color", color);
        send(msg);
    }

    /**
     * The flags are checked in a fixed order, so with both halo and crown enabled the result is
     * "proc:halo"; the selected hat is used only when no flag is set.
     */
    private static String resolveHat(TetraConfig cfg) {
        if (cfg.haloEnabled) return "proc:halo";
        if (cfg.coneHatEnabled) return "proc:conehat";
        if (cfg.crownEnabled) return "proc:crown";
        return orNone(cfg.selectedHat);
    }

    /**
     * The wings flag overrides the selected wing.
     */
    private static String resolveWing(TetraConfig cfg) {
        if (cfg.wingsEnabled) return "proc:wings";
        return orNone(cfg.selectedWing);
    }

    /**
     * Cape wins over orbits, and orbits over aura; the selected backpack applies only when all
     * three are off.
     */
    private static String resolvePack(TetraConfig cfg) {
        if (cfg.capeEnabled) return "proc:cape";
        if (cfg.orbitsEnabled) return "proc:orbits";
        if (cfg.auraEnabled) return "proc:aura";
        return orNone(cfg.selectedBackpack);
    }

    /**
     * Null, empty or whitespace-only values become "none".
     */
    private static String orNone(String s) {
        return (s == null || s.isBlank()) ? "none" : s;
    }

    /**
     * Built from the same resolved values that sendLoadoutNow sends; a field sent but left out of
     * this string would not trigger a resend when it changes.
     */
    private static String currentLoadoutSig() {
        TetraConfig cfg = TallaVoMod.config();
        if (cfg == null) return "";
        int color = (cfg.activeLoadout >= 0 && cfg.activeLoadout < cfg.cosmeticLoadouts.size())
                ? cfg.cosmeticLoadouts.get(cfg.activeLoadout).color : 0x7C5CFF;
        return cfg.cosmeticsEnabled + "|" + resolveHat(cfg) + "|" + orNone(cfg.selectedMask) + "|"
                + resolveWing(cfg) + "|" + resolvePack(cfg) + "|" + orNone(cfg.selectedPet) + "|" + color;
    }

    // =========================================================
    // Присутствие игроков / спреи
    // =========================================================

    /** Шлёт серверу список ников игроков поблизости (не более 64). */
    private static void queryNearbyPlayers(class_310 client, String serverIp) {
        if (client.field_1687 == null || client.field_1724 == null) return;
        // No query in single player or when the address is unknown.
        if (serverIp.isBlank() || "singleplayer".equals(serverIp)) return;
        JsonArray nicks = new JsonArray();
        for (class_742 other : client.field_1687.method_18456()) {
            if (other == client.field_1724) continue;
            // Берём только игроков в радиусе 64 блоков
            if (other.method_5858(client.field_1724) > 64 * 64) continue;
            nicks.add(other.method_7334().name());
            // Stops at 64 names; further nearby players are not reported on this pass.
            if (nicks.size() >= 64) break;
        }
        // When nobody is near, no query is sent, and cached remote loadouts are not refreshed.
        if (nicks.isEmpty()) return;
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "PLAYERS_QUERY");
        msg.add("nicks", nicks);
        send(msg);
    }

    /** Отправить новый спрей: центр, векторы ориентации, размер, стиль и цвет. */
    public static void sendSprayPlace(double cx, double cy, double cz,
                                      float rx, float ry, float rz,
                                      float ux, float uy, float uz,
                                      float halfSize, String style, int color) {
        // Dropped without queuing when there is no live connection.
        if (!isConnected()) return;
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "SPRAY_PLACE");
        msg.addProperty("cx", cx); msg.addProperty("cy", cy); msg.addProperty("cz", cz);
        msg.addProperty("rx", rx); msg.addProperty("ry", ry); msg.addProperty("rz", rz);
        msg.addProperty("ux", ux); msg.addProperty("uy", uy); msg.addProperty("uz", uz);
        msg.addProperty("halfSize", halfSize);
        msg.addProperty("style", style);
        msg.addProperty("color", color);
        send(msg);
    }

    public static void sendSprayClear() {
        if (!isConnected()) return;
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "SPRAY_CLEAR");
        send(msg);
    }

    /** A WebSocket refuses a text while the previous one is pending, so each send waits for it. */
    private static CompletableFuture<?> lastSend = CompletableFuture.completedFuture(null);

    /**
     * synchronized so that two threads cannot chain from the same lastSend. handle turns a failed
     * previous send into null so later sends still run, and thenCompose starts each sendText only
     * after the previous one completes. The socket is captured when the message is queued.
     */
    private static synchronized void send(JsonObject obj) {
        WebSocket cur = ws;
        if (cur == null || !connected) return;
        String text = GSON.toJson(obj);
        lastSend = lastSend.handle((r, e) -> null).thenCompose(x -> cur.sendText(text, true));
    }

    // =========================================================
    // Обработка входящих (сетевой поток -> client.execute)
    // =========================================================
    private static void handleMessage(String text) {
        try {
            // Text that is not a JSON object throws and ends in the catch below.
            JsonObject msg = JsonParser.parseString(text).getAsJsonObject();
            // A missing type falls to the default branch and is ignored.
            String type = msg.has("type") ? msg.get("type").getAsString() : "";
            switch (type) {
                case "WELCOME" -> {
                    if (msg.has("ownedCosmetics") && msg.get("ownedCosmetics").isJsonArray()) {
                        AuthManager.applyOwned(msg.getAsJsonArray("ownedCosmetics"));
                    }
                }
                case "PLAYERS_COSMETICS" -> {
                    if (msg.has("players") && msg.get("players").isJsonObject()) {
                        JsonObject players = msg.getAsJsonObject("players");
                        for (Map.Entry<String, JsonElement> e : players.entrySet()) {
                            if (!e.getValue().isJsonObject()) continue;
                            JsonObject o = e.getValue().getAsJsonObject();
                            // A missing "enabled" counts as true, missing strings become "none"
                            // and a missing color uses 0x7C5CFF. Players missing from a message
                            // keep their old entries, because entries are only added or replaced.
                            RemoteLoadout rl = new RemoteLoadout(
                                    !o.has("enabled") || o.get("enabled").getAsBoolean(),
                                    strOr(o, "hat", "none"), strOr(o, "mask", "none"),
                                    strOr(o, "wing", "none"), strOr(o, "pack", "none"),
                                    strOr(o, "pet", "none"),
                                    o.has("color") ? o.get("color").getAsInt() : 0x7C5CFF);
                            REMOTE_LOADOUTS.put(e.getKey().toLowerCase(Locale.ROOT), rl);
                        }
                    }
                }
                case "SPRAY_SYNC" -> {
                    // Полностью заменяет текущий список удалённых спреев
                    if (msg.has("sprays") && msg.get("sprays").isJsonArray()) {
                        long now = System.currentTimeMillis();
                        List<RemoteSpray> next = new ArrayList<>();
                        for (JsonElement el : msg.getAsJsonArray("sprays")) {
                            if (!el.isJsonObject()) continue;
                            JsonObject s = el.getAsJsonObject();
                            // cx through halfSize are required: if one is missing, s.get returns
                            // null and the call throws. The whole SPRAY_SYNC is then discarded,
                            // because the list is replaced only after the loop.
                            next.add(new RemoteSpray(strOr(s, "id", ""), strOr(s, "owner", ""),
                                    s.get("cx").getAsDouble(), s.get("cy").getAsDouble(), s.get("cz").getAsDouble(),
                                    s.get("rx").getAsFloat(), s.get("ry").getAsFloat(), s.get("rz").getAsFloat(),
                                    s.get("ux").getAsFloat(), s.get("uy").getAsFloat(), s.get("uz").getAsFloat(),
                                    s.get("halfSize").getAsFloat(),
                                    strOr(s, "style", "tetra_cat"),
                                    s.has("color") ? s.get("color").getAsInt() : 0xFFFFFFFF,
                                    now, s.has("ttlMs") ? s.get("ttlMs").getAsLong() : 90_000L));
                        }
                        // The list is cleared and refilled in two steps rather than swapped in
                        // one.
                        REMOTE_SPRAYS.clear();
                        REMOTE_SPRAYS.addAll(next);
                    }
                }
                case "ANNOUNCE" -> {
                    // A blank or missing text is ignored; the UI calls are posted through execute
                    // because this handler runs on the listener's thread.
                    String ann = strOr(msg, "text", "");
                    if (!ann.isBlank()) {
                        class_310 mc = class_310.method_1551();
                        if (mc != null) mc.execute(() -> {
                            NotificationCenter.show(ann);
                            StatusHud.pushEvent(ann, 85, 4500L);
                        });
                    }
                }
                default -> {}
            }
        } catch (Exception e) {
            // Malformed messages are logged only at debug level and otherwise skipped.
            TallaVoMod.LOGGER.debug("WS message parse error: {}", e.toString());
        }
    }

    // =========================================================
    // Проверка обновлений при входе в мир
    // =========================================================
    private static void checkUpdatesAsync() {
        // Skipped when the notifier is off; updateChecked is already set, so enabling it later in
        // the same run does not trigger a check.
        TetraConfig cfg = TallaVoMod.config();
        if (cfg == null || !cfg.updateNotifier) return;
        HttpRequest req = HttpRequest.newBuilder()
                .uri(URI.create(AuthManager.apiBaseUrl() + "/api/v1/launcher/manifest"))
                .timeout(Duration.ofSeconds(6))
                .GET().build();
        HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                .thenAccept(resp -> {
                    // Non-200 responses are ignored, and exceptionally below absorbs network
                    // failures.
                    if (resp.statusCode() != 200) return;
                    try {
                        JsonObject json = JsonParser.parseString(resp.body()).getAsJsonObject();
                        String remoteVer = strOr(json, "modVersion", "");
                        if (!remoteVer.isBlank() && !remoteVer.equals(CURRENT_MOD_VERSION)) {
                            class_310 mc = class_310.method_1551();
                            if (mc != null) mc.execute(() -> NotificationCenter.show(
                                    "Доступна версия " + remoteVer));
                        }
                    } catch (Exception ignored) {}
                })
                .exceptionally(ex -> null);
    }

    private static String strOr(JsonObject o, String key, String def) {
        // Only primitives count, so a JSON null, array or object yields the default; a number
        // comes back as its string form.
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : def;
    }

    // =========================================================
    // WebSocket listener
    // =========================================================
    private static final class Listener implements WebSocket.Listener {
        /**
         * Collects fragments across onText calls until a frame arrives with last set; each
         * connection gets its own Listener and buffer.
         */
        private final StringBuilder acc = new StringBuilder();

        @Override
        public void onOpen(WebSocket webSocket) {
            // The listener receives nothing until it requests messages, so this first request
            // starts delivery.
            webSocket.request(1);
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            acc.append(data);
            if (last) {
                String msg = acc.toString();
                acc.setLength(0);
                handleMessage(msg);
            }
            // Requesting one more after each fragment keeps exactly one message outstanding.
            webSocket.request(1);
            return CompletableFuture.completedFuture(null);
        }

        @Override
        public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
            // Closing or failing clears the socket and sets a future reconnect time; tick()
            // performs the actual reconnect once that time passes. A socket that is no longer
            // the current one (closed at logout) leaves the newer connection alone.
            if (ws != null && ws != webSocket) return CompletableFuture.completedFuture(null);
            connected = false;
            ws = null;
            scheduleReconnect();
            return CompletableFuture.completedFuture(null);
        }

        @Override
        public void onError(WebSocket webSocket, Throwable error) {
            // Same rule as onClose: an error from a socket that has been replaced leaves the
            // current connection alone.
            if (ws != null && ws != webSocket) return;
            connected = false;
            ws = null;
            scheduleReconnect();
        }
    }
}
