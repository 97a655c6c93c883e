// Stand-in for Minecraft (net.minecraft): the client options MyDisplay reads.
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.sounds.SoundSource;

public class Options {
    public final KeyMapping keyScreenshot = new KeyMapping("key.screenshot");
    private final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);

    public void setSoundSourceVolume(SoundSource source, float volume) {
        volumes.put(source, volume);
    }

    /** A source's slider times the master slider; each starts at 1. */
    public float getFinalSoundSourceVolume(SoundSource source) {
        float master = volumes.getOrDefault(SoundSource.MASTER, 1.0F);
        return source == SoundSource.MASTER ? master : master * volumes.getOrDefault(source, 1.0F);
    }
}
