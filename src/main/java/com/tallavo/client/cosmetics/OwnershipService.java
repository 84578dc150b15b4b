/*
 * Keeps the owned cosmetic ids in a concurrent set and mirrors it to tallavo-cosmetics.json in the
 * config directory. load() must run after CosmeticRegistry.load(), because a first run and a
 * failed read both fall back to granting the registry entries marked local. applyRemoteOwned()
 * merges server data in and saves. Outside load(), which clears the set first, ids are only ever
 * added.
 */
package com.tallavo.client.cosmetics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallavo.TallaVoMod;

import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

public final class OwnershipService {
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("tallavo-cosmetics.json");
    /**
     * Concurrent set, so reads and merges from different threads need no external locking; save()
     * writes it out whole.
     */
    private static final Set<String> OWNED = ConcurrentHashMap.newKeySet();

    private OwnershipService() {}

    public static void load() {
        OWNED.clear();
        try {
            if (Files.exists(PATH)) {
                // An existing file is taken as the full set: local packs are not re-added here,
                // only on first run or after a failed read.
                Set<String> saved = new Gson().fromJson(Files.readString(PATH),
                        (Type) new TypeToken<HashSet<String>>() {}.getType());
                if (saved != null) OWNED.addAll(saved);
            } else {
                // Первый запуск: выдаём все локальные пакеты.
                for (var item : CosmeticRegistry.all()) if (item.local()) OWNED.add(item.id());
                // Writing the file now means the next launch takes the read branch above.
                save();
            }
        } catch (Exception e) {
            // При ошибке чтения локальные пакеты остаются доступными.
            for (var item : CosmeticRegistry.all()) if (item.local()) OWNED.add(item.id());
            TallaVoMod.LOGGER.warn("Local cosmetics ownership reset: {}", e.toString());
        }
    }

    public static boolean owns(String id) { return OWNED.contains(id); }

    public static void applyRemoteOwned(Set<String> remoteOwned) {
        if (remoteOwned == null) return;
        // Local packs are re-added and remote ids merged in; nothing is removed, so ids the server
        // stops reporting stay owned until the next load().
        for (var item : CosmeticRegistry.all()) if (item.local()) OWNED.add(item.id());
        OWNED.addAll(remoteOwned);
        save();
    }

    public static void save() {
        try {
            Files.createDirectories(PATH.getParent());
            // Gson writes the set as a JSON array of ids; a write failure is only logged and the
            // in-memory set is unchanged.
            Files.writeString(PATH, new Gson().toJson(OWNED));
        } catch (Exception e) {
            TallaVoMod.LOGGER.warn("Cannot save local cosmetics ownership: {}", e.toString());
        }
    }
}
