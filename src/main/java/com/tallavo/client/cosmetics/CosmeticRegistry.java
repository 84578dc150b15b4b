/*
 * Reads the bundled cosmetics catalogue from the registry.json resource through Gson into a list
 * of records and serves it read-only through all(). Any failure, such as a missing resource or bad
 * JSON, leaves an empty list and logs a warning, so callers see no definitions instead of an
 * exception.
 */
package com.tallavo.client.cosmetics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallavo.TallaVoMod;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CosmeticRegistry {
    /**
     * local marks the entries that OwnershipService grants without any remote ownership data.
     */
    public record CosmeticDefinition(String id, String name, String type, boolean local) {}
    private static List<CosmeticDefinition> definitions = List.of();

    private CosmeticRegistry() {}

    public static void load() {
        try (InputStream in = CosmeticRegistry.class.getResourceAsStream("/assets/tallavo/cosmetics/registry.json")) {
            if (in == null) throw new IllegalStateException("registry.json not found");
            // Gson returns null for an empty document, which the next line turns into an empty
            // list.
            definitions = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<ArrayList<CosmeticDefinition>>() {}.getType());
            if (definitions == null) definitions = List.of();
        } catch (Exception e) {
            definitions = List.of();
            TallaVoMod.LOGGER.warn("Cannot load local cosmetics registry: {}", e.toString());
        }
    }

    /**
     * Returns a read-only view of the current list; a later load() replaces the list, so a view
     * taken earlier keeps the old contents.
     */
    public static List<CosmeticDefinition> all() {
        return Collections.unmodifiableList(definitions);
    }
}
