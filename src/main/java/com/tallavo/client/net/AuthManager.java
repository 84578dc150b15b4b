/*
 * Keeps the client's login session in a JSON config file holding the API base URL, token, username
 * and role, which init loads and which is rewritten after each successful auth reply or logout.
 * Login and registration POST credentials plus the currentMcNick value, while restoreSessionAsync
 * replays a saved token against the profile endpoint. Both paths pass replies to
 * handleAuthResponse, except that a restore answered with 401 goes to logout instead. A successful
 * reply stores the returned fields, forwards owned cosmetics to OwnershipService, marks the
 * session live and starts SyncClient, while logout clears the fields and disconnects. loggedIn and
 * statusText are volatile because HttpClient callbacks write them on other threads.
 */
package com.tallavo.client.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tallavo.TallaVoMod;
import com.tallavo.client.cosmetics.OwnershipService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

public final class AuthManager {
    /**
     * Result handed to callers: a success flag plus a user-facing message, either the server's
     * error text or a fixed status string.
     */
    public record AuthResult(boolean ok, String message) {}

    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("tallavo-auth.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Shared by all requests; the 6-second connect timeout is separate from the 8-second
     * per-request timeouts set further down.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(6))
            .build();

    /**
     * Replaced as a whole by load, and changed field by field inside the synchronized
     * handleAuthResponse and logout.
     */
    private static AuthStorageData data = new AuthStorageData();
    private static volatile boolean loggedIn;
    private static volatile String statusText = "Офлайн";

    private AuthManager() {}

    public static void init() {
        load();
        // Only a non-blank saved token starts a background session check, and init returns without
        // waiting for it.
        if (data.token != null && !data.token.isBlank()) {
            restoreSessionAsync();
        }
    }

    public static boolean isLoggedIn() {
        // Needs both a successful server reply and a non-blank token, so a token loaded from disk
        // does not count until a restore succeeds.
        return loggedIn && data.token != null && !data.token.isBlank();
    }

    public static String username() {
        return data.username == null ? "" : data.username;
    }

    public static String role() {
        return data.role == null ? "USER" : data.role;
    }

    public static String token() {
        return data.token == null ? "" : data.token;
    }

    public static String statusText() {
        return statusText;
    }

    public static String apiBaseUrl() {
        // Uses a built-in host when the stored value is null or blank, then trims it and strips
        // every trailing slash, so a value ending in two slashes loses both and endpoint paths can
        // be appended directly.
        String url = data.apiBaseUrl == null || data.apiBaseUrl.isBlank()
                ? "https://auth-service.example"
                : data.apiBaseUrl.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static String wsBaseUrl() {
        String api = apiBaseUrl();
        if (api.startsWith("https://")) {
            return "wss://" + api.substring("https://".length());
        }
        if (api.startsWith("http://")) {
            return "ws://" + api.substring("http://".length());
        }
        return "ws://" + api;
    }

    public static String currentMcNick() {
        class_310 mc = class_310.method_1551();
        // Returns an empty string when any object in the lookup chain is null, so the auth body
        // always carries a string here.
        if (mc == null || mc.method_1548() == null || mc.method_1548().method_1676() == null) {
            return "";
        }
        return mc.method_1548().method_1676();
    }

    public static CompletableFuture<AuthResult> loginAsync(String username, String password) {
        return authRequestAsync("/api/v1/auth/login", username, password);
    }

    public static CompletableFuture<AuthResult> registerAsync(String username, String password) {
        return authRequestAsync("/api/v1/auth/register", username, password);
    }

    private static CompletableFuture<AuthResult> authRequestAsync(String endpoint, String username, String password) {
        JsonObject body = new JsonObject();
        // The username is trimmed but the password is sent unchanged; null inputs become empty
        // strings rather than missing fields.
        body.addProperty("username", username == null ? "" : username.trim());
        body.addProperty("password", password == null ? "" : password);
        body.addProperty("mcNick", currentMcNick());

        HttpRequest req = HttpRequest.newBuilder()
                .uri(URI.create(apiBaseUrl() + endpoint))
                .timeout(Duration.ofSeconds(8))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body), StandardCharsets.UTF_8))
                .build();

        // Every HTTP reply, whatever its status, goes through handleAuthResponse; only transport
        // failures reach exceptionally, which wraps the exception message.
        return HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                .thenApply(resp -> handleAuthResponse(resp.statusCode(), resp.body()))
                .exceptionally(ex -> new AuthResult(false, "Ошибка сети: " + ex.getMessage()));
    }

    public static CompletableFuture<AuthResult> restoreSessionAsync() {
        String tok = token();
        // Nothing to restore without a token, so this returns an already-completed failure and
        // leaves statusText unchanged.
        if (tok.isBlank()) {
            return CompletableFuture.completedFuture(new AuthResult(false, "Нет сохранённого токена"));
        }
        statusText = "Подключение...";
        HttpRequest req = HttpRequest.newBuilder()
                .uri(URI.create(apiBaseUrl() + "/api/v1/auth/me"))
                .timeout(Duration.ofSeconds(8))
                .header("Authorization", "Bearer " + tok)
                .GET()
                .build();

        return HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                .thenApply(resp -> {
                    // A 401 means the saved token was rejected, so the session is cleared before
                    // reporting expiry; other failing statuses keep the token and only set the
                    // offline status.
                    if (resp.statusCode() == 401) {
                        logout();
                        return new AuthResult(false, "Сессия истекла");
                    }
                    AuthResult res = handleAuthResponse(resp.statusCode(), resp.body());
                    if (!res.ok()) statusText = "Офлайн";
                    return res;
                })
                .exceptionally(ex -> {
                    // A network failure leaves the saved token in place, so a later restore can
                    // try again.
                    statusText = "Сервер недоступен";
                    return new AuthResult(false, "Сервер недоступен");
                });
    }

    /**
     * Synchronized with logout so the shared data object is not edited by both at once. The body
     * is parsed before the status is checked, so a non-JSON error body lands in the catch and
     * reports "HTTP <status>", while an unparsable 2xx body reports a server-response error.
     * Fields absent from a 2xx reply keep their earlier values.
     */
    private static synchronized AuthResult handleAuthResponse(int status, String rawBody) {
        try {
            JsonObject json = JsonParser.parseString(rawBody).getAsJsonObject();
            if (status < 200 || status >= 300) {
                String err = json.has("error") ? json.get("error").getAsString() : "HTTP " + status;
                return new AuthResult(false, err);
            }
            if (json.has("token")) {
                data.token = json.get("token").getAsString();
            }
            if (json.has("user") && json.get("user").isJsonObject()) {
                JsonObject u = json.getAsJsonObject("user");
                if (u.has("username")) data.username = u.get("username").getAsString();
                if (u.has("role")) data.role = u.get("role").getAsString();
            }
            if (json.has("ownedCosmetics") && json.get("ownedCosmetics").isJsonArray()) {
                applyOwned(json.getAsJsonArray("ownedCosmetics"));
            }
            // The session is marked live only after the new fields are stored, then saved, and the
            // sync connection is opened last so it sees them.
            loggedIn = true;
            statusText = "В сети";
            save();
            SyncClient.connectNow();
            return new AuthResult(true, "Успешно");
        } catch (Exception e) {
            TallaVoMod.LOGGER.warn("Auth parse error: {}", e.toString());
            return new AuthResult(false, status < 200 || status >= 300 ? "HTTP " + status : "Ошибка ответа сервера");
        }
    }

    static void applyOwned(JsonArray arr) {
        // Non-primitive entries such as nested objects are skipped, and duplicate ids collapse
        // into one set entry.
        Set<String> next = new HashSet<>();
        for (JsonElement el : arr) {
            if (el.isJsonPrimitive()) {
                next.add(el.getAsString());
            }
        }
        OwnershipService.applyRemoteOwned(next);
    }

    public static synchronized void logout() {
        // Resets the fields to the same values a fresh AuthStorageData has, but keeps apiBaseUrl.
        data.token = "";
        data.username = "";
        data.role = "USER";
        loggedIn = false;
        statusText = "Офлайн";
        save();
        SyncClient.disconnect();
    }

    private static void load() {
        try {
            // A missing file, bad JSON or a literal null document all end in a fresh default
            // object, which is then written back to recreate the file.
            if (Files.exists(PATH)) {
                AuthStorageData loaded = GSON.fromJson(Files.readString(PATH, StandardCharsets.UTF_8), AuthStorageData.class);
                if (loaded != null) {
                    data = loaded;
                    // A loaded file without an apiBaseUrl gets the default filled in; it reaches
                    // disk only on the next save.
                    if (data.apiBaseUrl == null || data.apiBaseUrl.isBlank()) {
                        data.apiBaseUrl = "https://203.0.113.10";
                    }
                    return;
                }
            }
        } catch (Exception e) {
            TallaVoMod.LOGGER.warn("Failed to load tallavo-auth.json: {}", e.toString());
        }
        data = new AuthStorageData();
        save();
    }

    private static void save() {
        try {
            // Creates the config directory when needed; failures are only logged, so the in-memory
            // state can be ahead of the file.
            Files.createDirectories(PATH.getParent());
            Files.writeString(PATH, GSON.toJson(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            TallaVoMod.LOGGER.warn("Failed to save tallavo-auth.json: {}", e.toString());
        }
    }
}
