/*
 * Checks DisplayPerf's per-tick upload budget and its view and distance culling against
 * DisplaySession objects built from a block position alone. beginTick comes before tryUpload
 * because it opens the budget for that tick, and the number of sessions passed to it changes how
 * many uploads fit. inView and shouldDraw are checked against the player's eye after the test
 * moves and turns the player.
 */
package com.zenderex.client.media;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderex.GameTest;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DisplayPerfTest extends GameTest {
    private static DisplaySession at(int x, int y, int z) {
        return new DisplaySession(new BlockPos(x, y, z));
    }

    @Test
    void uploadBudgetShrinksWithMoreScreens() {
        // One screen: two 720p frames plus five half frames; each upload is checked before it is counted.
        DisplayPerf.beginTick(Minecraft.getInstance(), List.of(at(0, 0, 0)));
        for (int i = 0; i < 5; i++) {
            assertTrue(DisplayPerf.tryUpload(1280, 720));
        }
        assertFalse(DisplayPerf.tryUpload(1, 1));
        // The same position is passed six times, so between the two ticks only the session count
        // changes. With six sessions the budget falls to two 720p uploads.
        DisplayPerf.beginTick(Minecraft.getInstance(), Collections.nCopies(6, at(0, 0, 0)));
        assertTrue(DisplayPerf.tryUpload(1280, 720));
        assertTrue(DisplayPerf.tryUpload(1280, 720));
        assertFalse(DisplayPerf.tryUpload(1, 1));
    }

    @Test
    void inViewAndShouldDraw() {
        // In Minecraft, yaw 180 faces negative z. So z -50 ahead is in view, while z -200 ahead
        // and z 30 behind are not. z 5 also passes, although it lies behind the eye.
        run("tp 0.5 64 0.5", "look 180 0");
        Minecraft client = Minecraft.getInstance();
        assertTrue(DisplayPerf.inView(client, at(3, 63, 5)));
        assertFalse(DisplayPerf.inView(client, at(3, 63, 30)));
        assertTrue(DisplayPerf.inView(client, at(3, 63, -50)));
        assertFalse(DisplayPerf.inView(client, at(3, 63, -200)));
        Vec3 camera = client.player.getEyePosition(1.0F);
        // Straight ahead along z, shouldDraw's cutoff falls between 120 and 130 blocks from the
        // eye.
        assertTrue(DisplayPerf.shouldDraw(camera, at(0, 64, -120)));
        assertFalse(DisplayPerf.shouldDraw(camera, at(0, 64, -130)));
    }
}
