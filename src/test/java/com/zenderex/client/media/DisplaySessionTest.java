/*
 * Runs DisplaySession against a live client and checks several behaviours: the status text it
 * reports, how a clip's player is sought to the screen's shared clock, how a live source's speed
 * is nudged toward that clock, and muting while a menu is open. The clock is held in the block
 * entity's startGameTime and pausedTimeMs tags. clockAt and the unstamped-start test rewrite those
 * tags on the client copy and reload it to place the clock at a chosen media time.
 */
package com.zenderex.client.media;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenderex.GameTest;
import com.zenderex.block.entity.DisplayBlockEntity;
import com.zenderex.network.UpdateDisplayPayload;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.ValueInput;

import org.junit.jupiter.api.Test;
import org.watermedia.api.media.players.MediaPlayer;

class DisplaySessionTest extends GameTest {
    /** Moves the client's clock so that the screen's media time is now targetMs, as a server update would. */
    private static void clockAt(BlockPos pos, long targetMs) {
        DisplayBlockEntity display = client(pos);
        CompoundTag tag = display.saveWithoutMetadata(null);
        // A tick lasts 50 ms, so starting targetMs/50 ticks back puts the clock at targetMs. For
        // 2950 that is 59 ticks back.
        tag.put("startGameTime", Minecraft.getInstance().level.getGameTime() - targetMs / 50);
        tag.put("pausedTimeMs", 0L);
        display.loadWithComponents(new ValueInput(tag));
    }

    @Test
    void statusPaths() throws Exception {
        // Each status path gets its own screen. noUrl is never configured.
        BlockPos noUrl = screen(800);
        BlockPos invalid = screen(802);
        BlockPos unreadable = screen(804);
        BlockPos clip = screen(806);
        configure(invalid, "bad url", true, "720p60");
        configure(unreadable, gameDir.resolve("missing.gif").toUri().toString(), true, "720p60");
        configure(clip, clip(), true, "720p60");
        run("tick 1");
        // The unconfigured screen is read through a session built and synced here by hand, rather
        // than through status().
        DisplaySession session = new DisplaySession(noUrl);
        session.sync(client(noUrl), Minecraft.getInstance());
        assertEquals("Aucune URL", session.status());
        assertEquals("URL invalide", status(invalid));
        // Unreadable media and clip loading settle over several ticks, so these statuses are
        // polled. A clip passes through the 3 s sync status before it plays.
        until(() -> status(unreadable).equals("Média illisible"));
        until(() -> status(clip).equals("Synchro 3s"));
        until(() -> status(clip).equals("Lecture"));
        // Sending the same clip again with the play flag false turns the status to Pause within
        // two ticks.
        configure(clip, clip(), false, "720p60");
        run("tick 2");
        assertEquals("Pause", status(clip));
    }

    @Test
    void clipIsSoughtToTheClockWrappingWhenLooping() throws Exception {
        BlockPos pos = screen(840);
        configure(pos, clip(), true, "720p60");
        until(() -> status(pos).equals("Lecture"));
        run("tick 16");
        // The clip loops, so a 2950 ms clock is expected to wrap round to about 1000 ms in the
        // player, within 300 ms.
        clockAt(pos, 2950);
        run("tick 1");
        assertEquals(1000, player(clip()).time(), 300);
    }

    @Test
    void clipWithNoStampedStartFollowsItsPausedTime() throws Exception {
        BlockPos pos = screen(860);
        ClientPlayNetworking.send(new UpdateDisplayPayload(pos, clip(), 80, 9, 5, 32, true, false, true, "720p60"));
        until(() -> status(pos).equals("Lecture"));
        run("tick 16");
        // A start tick of 0 is not stamped yet: the clock stands at pausedTimeMs, not at the world's age.
        CompoundTag tag = client(pos).saveWithoutMetadata(null);
        tag.put("startGameTime", 0L);
        tag.put("pausedTimeMs", 1500L);
        client(pos).loadWithComponents(new ValueInput(tag));
        run("tick 1");
        // The player lands within 200 ms of the 1500 ms paused time.
        assertEquals(1500, player(clip()).time(), 200);
    }

    @Test
    void liveSourceIsNudgedBySpeed() throws Exception {
        Path picture = gameDir.resolve("still.png");
        // The screen reports a plain 4x4 PNG as LIVE, which lets it exercise the live speed path.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", picture.toFile());
        BlockPos pos = screen(880);
        configure(pos, picture.toUri().toString(), true, "720p60");
        until(() -> status(pos).equals("LIVE"));
        run("tick 25");
        MediaPlayer player = player(picture.toUri().toString());
        // target is the clock's media time for the current tick. Each offset seeks the player away
        // from it, then one sync reacts.
        long target = client(pos).mediaTimeAt(Minecraft.getInstance().level.getGameTime());
        float[] speeds = new float[5];
        long[] offsets = { -1000, -350, -100, 1000, 9000 };
        // Speed is not reset between offsets, so a kept result is the previous step's speed: 1.08
        // left by -1000 for -350, and 0.92 left by +1000 for +9000.
        for (int i = 0; i < offsets.length; i++) {
            player.seek(target + offsets[i]);
            session(pos).sync(client(pos), Minecraft.getInstance());
            speeds[i] = player.speed();
        }
        // Behind: faster; within 300-400 ms the speed is kept; within 300 ms: normal; ahead: slower; 8 s off: kept.
        assertEquals("[1.08, 1.08, 1.0, 0.92, 0.92]", Arrays.toString(speeds));
    }

    @Test
    void silentWhileTheGameIsPaused() throws Exception {
        BlockPos pos = screen(920);
        configure(pos, clip(), true, "720p60");
        until(() -> status(pos).equals("Lecture"));
        // Opening any screen titled Game Menu mutes the clip on the next tick. Closing it brings
        // the volume back to 90.
        Minecraft.getInstance().gui.setScreen(new Screen(Component.literal("Game Menu")) {});
        run("tick 1");
        assertEquals(0, player(clip()).volume());
        run("close", "tick 1");
        assertEquals(90, player(clip()).volume());
    }
}
