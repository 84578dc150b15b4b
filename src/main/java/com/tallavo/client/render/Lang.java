/*
 * Loads two translation tables from JSON files, one per language, and resolves keys against them,
 * checking Russian first and then English. load fills both maps once. After that, t, has and
 * module read the maps, and t records every key found in neither map in MISSING until logMissing
 * prints and clears the set. Calls made before load see empty maps, so every key counts as missing
 * and comes back unchanged.
 */
package com.tallavo.client.render;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tallavo.TallaVoMod;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;

/**
 * Локализация TallaVo: файлы {@code lang/ru_ru.json} и {@code lang/en_us.json}
 * читаются один раз в {@link #load()}; перевод ищется сначала в ru, затем в en.
 *
 * <p>Отсутствующие ключи собираются в набор и выводятся в лог через {@link #logMissing()}.</p>
 */
public final class Lang {

    private static final Map<String, String> RU = new HashMap<>();
    private static final Map<String, String> EN = new HashMap<>();
    private static final Set<String> MISSING = new LinkedHashSet<>();

    private static boolean loaded;

    private Lang() {}

    public static void load() {
        if (loaded) return;
        // The flag is set before reading, so a read that fails is not retried by later calls to
        // load.
        loaded = true;

        class_3300 resourceManager = class_310.method_1551().method_1478();
        RU.clear();
        EN.clear();
        read(resourceManager, "ru_ru", RU);
        read(resourceManager, "en_us", EN);

        TallaVoMod.LOGGER.info("Localization loaded: ru={} en={}", RU.size(), EN.size());
    }

    private static void read(class_3300 resourceManager, String lang, Map<String, String> out) {
        class_2960 id = class_2960.method_60655("tallavo", "lang/" + lang + ".json");
        // With no resource manager, the file is read from the classpath under assets/tallavo/lang.
        // Otherwise an absent resource makes orElseThrow throw, and the catch below logs it as a
        // warning instead of letting it propagate.
        try (InputStream stream = resourceManager == null
                ? Lang.class.getResourceAsStream("/assets/tallavo/lang/" + lang + ".json")
                : resourceManager.method_14486(id).orElseThrow().method_14482()) {
            if (stream == null) {
                throw new IllegalStateException("language resource not found: " + lang);
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            for (String key : json.keySet()) {
                // Only primitive values are kept; nested objects, arrays and JSON nulls are
                // skipped.
                if (json.get(key).isJsonPrimitive()) {
                    out.put(key, json.get(key).getAsString());
                }
            }
        } catch (Exception e) {
            TallaVoMod.LOGGER.warn("Cannot load language {}: {}", lang, e.toString());
        }
    }

    public static String t(String key) {
        if (key == null) return "";
        String ru = RU.get(key);
        if (ru != null) return ru;
        String en = EN.get(key);
        if (en != null) return en;
        // An unresolved key is stored once no matter how often it is requested, and the key itself
        // is returned as the visible text.
        MISSING.add(key);
        return key;
    }

    public static String t(String key, Object... args) {
        String s = t(key);
        for (int i = 0; i < args.length; i++) {
            // Placeholders are replaced by index: with text "Hit {0} for {1}" and args ("Zombie",
            // 5) the result is "Hit Zombie for 5". Every occurrence is replaced, and a placeholder
            // with no matching argument stays as written.
            s = s.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return s;
    }

    /** вывести все отсутствующие ключи один раз — для диагностики в логе */
    public static void logMissing() {
        if (MISSING.isEmpty()) return;
        TallaVoMod.LOGGER.warn("Missing translations ({}): {}", MISSING.size(), MISSING);
        // Clearing means a key is reported once per logMissing call that finds it; the same key
        // requested again later is collected and reported anew.
        MISSING.clear();
    }

    /** название модуля по ключу {@code tallavo.module.<id>}, иначе fallback или сам id */
    public static String module(String id, String fallback) {
        String key = "tallavo.module." + id;
        // Calling has first keeps modules without a translation out of MISSING. A null or blank
        // fallback falls through to the raw id.
        return has(key) ? t(key) : (fallback != null && !fallback.isBlank() ? fallback : id);
    }

    public static boolean has(String key) {
        return RU.containsKey(key) || EN.containsKey(key);
    }
}
