// Stand-in for Minecraft (net.minecraft): typed reads from a saved tag, with a fallback when a key is missing.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public final class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public String getStringOr(String key, String fallback) { return tag.get(key) instanceof String value ? value : fallback; }
    public int getIntOr(String key, int fallback) { return tag.get(key) instanceof Integer value ? value : fallback; }
    public float getFloatOr(String key, float fallback) { return tag.get(key) instanceof Float value ? value : fallback; }
    public boolean getBooleanOr(String key, boolean fallback) { return tag.get(key) instanceof Boolean value ? value : fallback; }
    public long getLongOr(String key, long fallback) { return tag.get(key) instanceof Long value ? value : fallback; }
}
