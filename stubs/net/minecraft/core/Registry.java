// Stand-in for Minecraft (net.minecraft): a registry of entries by id.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Never frozen, unlike Minecraft's, which refuse entries after freezing.
 */
public final class Registry<T> {
    private final Map<Identifier, T> entries = new LinkedHashMap<>();

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        if (registry.entries.putIfAbsent(id, value) != null) {
            throw new IllegalStateException("Already registered: " + id);
        }
        return value;
    }

    public T getValue(Identifier id) {
        return entries.get(id);
    }
}
