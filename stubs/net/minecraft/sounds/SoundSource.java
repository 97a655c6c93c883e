// Stand-in for Minecraft (net.minecraft): the sound volume sliders.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, MUSIC, RECORDS
}
