/*
 * Keeps the set of display positions whose sound the local player has turned back on, so a
 * position is muted unless its key is in that set. The set is read once, lazily, from a JSON file
 * in the Fabric config directory, on the first isMuted or setMuted call. Each setMuted call then
 * rewrites the whole file from the current set. LOCK serializes the one-time load and every write,
 * while the concurrent set itself can be read without the lock.
 */
package com.zenderex.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenderex.MyDisplay;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * Préférences purement locales, persistées dans {@code config/mydisplay-client.json} :
 * l'ensemble des écrans dont le son a été réactivé (chaque écran est muet par défaut).
 */
public final class DisplayClientSettings {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Object LOCK = new Object();
    /**
     * Keys built by key(), for example "minecraft:overworld:10,64,-3".
     */
    private static final Set<String> UNMUTED = ConcurrentHashMap.newKeySet();
    /**
     * Guarded by LOCK and set even when reading fails, so a broken file is read only once and
     * leaves the set empty.
     */
    private static boolean loaded;

    private DisplayClientSettings() {}

    public static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("mydisplay-client.json");
    }

    /** Vrai si l'écran est muet (par défaut, tous les écrans le sont). */
    public static boolean isMuted(BlockPos pos) {
        load();
        return !UNMUTED.contains(key(pos));
    }

    public static void setMuted(BlockPos pos, boolean muted) {
        load();
        String key = key(pos);
        if (muted) {
            UNMUTED.remove(key);
        } else {
            UNMUTED.add(key);
        }
        // Persists immediately, even when the set did not change.
        write();
    }

    /**
     * Prefixes the coordinates with the current level's dimension, so identical coordinates in two
     * dimensions keep separate settings; with no level loaded the prefix is "unknown".
     */
    private static String key(BlockPos pos) {
        Minecraft client = Minecraft.getInstance();
        String dimension = "unknown";
        if (client.level != null) {
            dimension = client.level.dimension().identifier().toString();
        }
        return dimension + ":" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    private static void load() {
        synchronized (LOCK) {
            if (loaded) {
                return;
            }
            // Starts from an empty set, so only entries read from the file survive the first load.
            UNMUTED.clear();
            Path path = file();
            if (Files.isRegularFile(path)) {
                try {
                    JsonObject json = JsonParser.parseString(
                            Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (json.has("unmuted") && json.get("unmuted").isJsonArray()) {
                        for (JsonElement element : json.getAsJsonArray("unmuted")) {
                            // Nested arrays or objects in the list are skipped, while numbers and
                            // booleans are kept as their string form.
                            if (element.isJsonPrimitive()) {
                                UNMUTED.add(element.getAsString());
                            }
                        }
                    }
                } catch (Exception exception) {
                    MyDisplay.LOGGER.warn("Impossible de lire {} : {}", path.getFileName(), exception.toString());
                }
            }
            loaded = true;
        }
    }

    private static void write() {
        synchronized (LOCK) {
            JsonObject json = new JsonObject();
            JsonArray unmuted = new JsonArray();
            // Serializes a copy of the set taken inside the lock.
            for (String key : new HashSet<>(UNMUTED)) {
                unmuted.add(key);
            }
            json.add("unmuted", unmuted);
            try {
                Path path = file();
                Files.createDirectories(path.getParent());
                Files.writeString(path, GSON.toJson(json), StandardCharsets.UTF_8);
            } catch (Exception exception) {
                MyDisplay.LOGGER.warn("Impossible d'enregistrer le muet local : {}", exception.toString());
            }
        }
    }
}
