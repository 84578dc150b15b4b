// Stand-in for Fabric Loader's mod discovery: reads every fabric.mod.json on the class path.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The parts of one {@code fabric.mod.json} that the stand-in loader uses. */
public record ModJson(URL source, String id, List<String> mixinConfigs,
                      List<String> mainEntrypoints, List<String> clientEntrypoints) {

    /** Every {@code fabric.mod.json} visible to {@code loader}, in class-path order. */
    public static List<ModJson> readAll(ClassLoader loader) {
        List<ModJson> mods = new ArrayList<>();
        try {
            Enumeration<URL> urls = loader.getResources("fabric.mod.json");
            while (urls.hasMoreElements()) mods.add(read(urls.nextElement()));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot list fabric.mod.json files", e);
        }
        return mods;
    }

    static ModJson read(URL url) throws IOException {
        JsonObject root;
        try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(in).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Malformed " + url + ": " + e.getMessage(), e);
        }
        // A file without an id is still read, under "<no id>", whereas Fabric Loader rejects it.
        String id = root.has("id") ? root.get("id").getAsString() : "<no id>";

        List<String> mixins = new ArrayList<>();
        if (root.has("mixins")) {
            for (JsonElement e : root.getAsJsonArray("mixins")) {
                if (e.isJsonPrimitive()) {
                    mixins.add(e.getAsString());
                } else {
                    // {"config": "...", "environment": "client" | "server" | "*"}
                    JsonObject o = e.getAsJsonObject();
                    String env = o.has("environment") ? o.get("environment").getAsString() : "*";
                    // Only "server" configs are dropped, as the side is fixed to the client;
                    // Fabric Loader matches the environment against its actual side.
                    if (!"server".equals(env)) mixins.add(o.get("config").getAsString());
                }
            }
        }

        List<String> main = new ArrayList<>();
        List<String> client = new ArrayList<>();
        if (root.has("entrypoints")) {
            JsonObject ep = root.getAsJsonObject("entrypoints");
            readEntrypoints(ep.getAsJsonArray("main"), main);
            readEntrypoints(ep.getAsJsonArray("client"), client);
        }
        return new ModJson(url, id, List.copyOf(mixins), List.copyOf(main), List.copyOf(client));
    }

    private static void readEntrypoints(JsonArray array, List<String> out) {
        if (array == null) return;
        for (JsonElement e : array) {
            // "com.example.Mod" or {"adapter": "default", "value": "com.example.Mod"}
            out.add(e.isJsonPrimitive() ? e.getAsString() : e.getAsJsonObject().get("value").getAsString());
        }
    }
}
