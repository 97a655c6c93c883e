// Stand-in for Minecraft (net.minecraft): English translations from each mod's assets/<id>/lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public final class Language {
    private static Map<String, String> translations;

    private Language() {
    }

    /** The translation, or the key itself when none is known. */
    public static synchronized String getOrDefault(String key) {
        if (translations == null) {
            translations = new HashMap<>();
            // Always reads en_us from the classpath, unlike Minecraft, which loads the selected
            // language from resource packs.
            for (JsonObject mod : FabricLoader.getInstance().getModMetadata()) {
                String path = "assets/" + mod.get("id").getAsString() + "/lang/en_us.json";
                try (InputStream in = Language.class.getClassLoader().getResourceAsStream(path)) {
                    if (in != null) {
                        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                            JsonParser.parseReader(reader).getAsJsonObject().asMap()
                                .forEach((k, v) -> translations.put(k, v.getAsString()));
                        }
                    }
                } catch (Exception exception) {
                    throw new IllegalStateException("Cannot read " + path, exception);
                }
            }
        }
        return translations.getOrDefault(key, key);
    }
}
