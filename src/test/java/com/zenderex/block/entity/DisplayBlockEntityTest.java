/*
 * Unit tests of DisplayBlockEntity on its own. in() attaches a new entity at 0 64 0 to a bare
 * server or client level, and ticks() advances that level's game time. The tests cover setting
 * clamps, the server clock arithmetic, client mirroring, the tag round trip, and the server tick
 * that stamps a missing start time.
 */
package com.zenderex.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderex.block.ModBlocks;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.Test;

class DisplayBlockEntityTest {
    private static DisplayBlockEntity in(Level level) {
        DisplayBlockEntity display = new DisplayBlockEntity(BlockPos.containing(0, 64, 0), ModBlocks.DISPLAY.defaultBlockState());
        display.setLevel(level);
        return display;
    }

    private static void ticks(Level level, int count) {
        for (int i = 0; i < count; i++) {
            level.tick();
        }
    }

    @Test
    void settingsAreNormalisedAndClamped() {
        DisplayBlockEntity display = in(new ServerLevel());
        // The bare name is trimmed into a channel URL; volume clamps to 0..200, sizes to 1..64 and
        // audio distance to 1..128, and a blank quality falls back to 720p60.
        display.applySettings(" somestreamer ", 500, 0.5f, 100f, 500f, true, false, false, "  ");
        assertEquals("https://www.twitch.tv/somestreamer", display.getUrl());
        assertEquals(200, display.getVolume());
        assertEquals(1f, display.getScreenWidth());
        assertEquals(64f, display.getScreenHeight());
        assertEquals(128f, display.getAudioDistance());
        assertEquals("720p60", display.getQuality());
        // At the low bounds, -5 becomes 0, -1 and 0 become 1, and the quality is trimmed.
        display.applySettings("", -5, 70f, -1f, 0f, true, false, false, " 480p ");
        assertEquals(0, display.getVolume());
        assertEquals(64f, display.getScreenWidth());
        assertEquals(1f, display.getScreenHeight());
        assertEquals(1f, display.getAudioDistance());
        assertEquals("480p", display.getQuality());
    }

    @Test
    void serverClock() {
        ServerLevel level = new ServerLevel();
        ticks(level, 100);
        DisplayBlockEntity display = in(level);
        display.applySettings("a.gif", 80, 9, 5, 32, true, true, true, "720p60");
        // New media at game time 100 starts 60 ticks later, at 160; before then mediaTimeAt
        // returns 0.
        assertEquals(160, display.getStartGameTime());
        assertEquals(0, display.mediaTimeAt(150));
        ticks(level, 80);
        display.applySettings("a.gif", 80, 9, 5, 32, false, true, true, "720p60");
        // Pausing at tick 180 stores (180 - 160) x 50 = 1000 ms, and mediaTimeAt then returns that
        // fixed value at any tick.
        assertEquals(1000, display.getPausedTimeMs());
        assertEquals(1000, display.mediaTimeAt(500));
        ticks(level, 20);
        display.applySettings("a.gif", 80, 9, 5, 32, true, true, true, "720p60");
        // Resuming at tick 200 starts the clock now and keeps 1000 as the offset, so tick 210
        // gives 1000 + 10 x 50 = 1500.
        assertEquals(200, display.getStartGameTime());
        assertEquals(1500, display.mediaTimeAt(210));
        // Volume, size and loop keep the clock running.
        display.applySettings("a.gif", 10, 3, 2, 8, true, false, true, "720p60");
        assertEquals(200, display.getStartGameTime());
        assertEquals(1000, display.getPausedTimeMs());
        // A new player restarts at 0 after the delay, paused when asked to be.
        display.applySettings("a.gif", 10, 3, 2, 8, false, false, false, "720p60");
        // Changing the alternate-player flag counts as new media: start 200 + 60 = 260 and offset
        // 0.
        assertEquals(260, display.getStartGameTime());
        assertEquals(0, display.getPausedTimeMs());
        assertFalse(display.isPlaying());
    }

    @Test
    void clientOnlyMirrorsPlay() {
        DisplayBlockEntity display = in(new ClientLevel());
        display.applySettings("a.gif", 80, 9, 5, 32, false, true, true, "720p60");
        assertEquals("https://a.gif", display.getUrl());
        assertFalse(display.isPlaying());
        assertEquals(0, display.getStartGameTime());
        assertEquals(0, display.getPausedTimeMs());
    }

    @Test
    void savedAndLoaded() {
        ServerLevel level = new ServerLevel();
        ticks(level, 10);
        DisplayBlockEntity display = in(level);
        display.applySettings("a.gif", 120, 3.5f, 2f, 40f, false, false, false, "480p");
        CompoundTag tag = display.saveWithoutMetadata(null);
        // The paused time is overwritten in the tag to check that it loads exactly as saved.
        tag.put("pausedTimeMs", 1234L);
        DisplayBlockEntity loaded = (DisplayBlockEntity) BlockEntity.loadStatic(display.getBlockPos(), display.getBlockState(), tag, null);
        assertEquals(display.getUrl(), loaded.getUrl());
        assertEquals(120, loaded.getVolume());
        assertEquals(3.5f, loaded.getScreenWidth());
        assertEquals(2f, loaded.getScreenHeight());
        assertEquals(40f, loaded.getAudioDistance());
        assertFalse(loaded.isPlaying() || loaded.isLoop() || loaded.isAlternatePlayer());
        assertEquals("480p", loaded.getQuality());
        // Settings applied at game time 10 give a start of 10 + 60 = 70.
        assertEquals(70, loaded.getStartGameTime());
        assertEquals(1234, loaded.getPausedTimeMs());

        // An empty tag loads every default, with start 0.
        DisplayBlockEntity defaults = (DisplayBlockEntity) BlockEntity.loadStatic(display.getBlockPos(), display.getBlockState(), new CompoundTag(), null);
        assertEquals("", defaults.getUrl());
        assertEquals(80, defaults.getVolume());
        assertEquals(9f, defaults.getScreenWidth());
        assertEquals(5f, defaults.getScreenHeight());
        assertEquals(32f, defaults.getAudioDistance());
        assertTrue(defaults.isPlaying() && defaults.isLoop() && defaults.isAlternatePlayer());
        assertEquals("720p60", defaults.getQuality());
        assertEquals(0, defaults.getStartGameTime());
    }

    @Test
    void serverTickStampsAnUnstampedClock() {
        ServerLevel level = new ServerLevel();
        ticks(level, 30);
        CompoundTag tag = new CompoundTag();
        tag.put("url", "a.gif");
        // Loaded with only a URL, the entity has start 0; one server tick sets it to the current
        // game time, 30, with no 60-tick delay.
        DisplayBlockEntity display = (DisplayBlockEntity) BlockEntity.loadStatic(BlockPos.containing(0, 64, 0), ModBlocks.DISPLAY.defaultBlockState(), tag, null);
        DisplayBlockEntity.tick(level, display.getBlockPos(), display.getBlockState(), display);
        assertEquals(30, display.getStartGameTime());
    }
}
