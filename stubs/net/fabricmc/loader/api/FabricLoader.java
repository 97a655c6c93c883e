// Stand-in for Fabric Loader (net.fabricmc): the game directory and the entrypoints of fabric.mod.json.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("").toAbsolutePath();
    private List<JsonObject> mods;

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Set by the game that starts the loader. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath();
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** Every fabric.mod.json on the classpath, read once. */
    public synchronized List<JsonObject> getModMetadata() {
        if (mods != null) {
            return mods;
        }
        List<JsonObject> read = new ArrayList<>();
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    read.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (Exception exception) {
            throw new IllegalStateException("Cannot read fabric.mod.json", exception);
        }
        mods = List.copyOf(read);
        return mods;
    }

    /** Creates each class a mod names under this entrypoint key; a missing or wrong one fails. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject mod : getModMetadata()) {
            JsonObject all = mod.getAsJsonObject("entrypoints");
            if (all == null || !all.has(key)) {
                continue;
            }
            // Each entry must be a plain class name with a no-argument constructor; Fabric also
            // accepts objects with value and adapter, and static fields or methods named as
            // Class::member.
            for (JsonElement entry : all.getAsJsonArray(key)) {
                try {
                    entrypoints.add(type.cast(Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (Exception exception) {
                    // Fabric throws EntrypointException instead.
                    throw new IllegalStateException("Could not create entrypoint " + entry + " (" + key + ")", exception);
                }
            }
        }
        return entrypoints;
    }
}
