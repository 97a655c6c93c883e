// Stand-in for Minecraft (net.minecraft): typed writes into a saved tag.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public final class ValueOutput {
    private final CompoundTag tag;

    public ValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    public void putString(String key, String value) { tag.put(key, value); }
    public void putInt(String key, int value) { tag.put(key, value); }
    public void putFloat(String key, float value) { tag.put(key, value); }
    public void putBoolean(String key, boolean value) { tag.put(key, value); }
    public void putLong(String key, long value) { tag.put(key, value); }
}
