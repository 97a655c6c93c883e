/*
 * Drives the mod end to end through GameTest's command runner. Each test places its screens at its
 * own x so tests do not meet, and sends settings the way the settings screen would. It then ticks
 * the game and reads the result back from the server entity, the client entity, the media session,
 * the media player or the printed frame. Playback sync is checked through the server clock fields
 * (start game time and paused milliseconds) and through the clip's frame colour and player time.
 * Several tests start child processes through the configured Streamlink path and count them by
 * their command line.
 */
package com.zenderex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderex.block.ModBlockEntities;
import com.zenderex.block.entity.DisplayBlock;
import com.zenderex.block.entity.DisplayBlockEntity;
import com.zenderex.client.DisplayAutoTest;
import com.zenderex.client.media.DisplayMediaManager;
import com.zenderex.client.render.DisplayBlockEntityRenderer;
import com.zenderex.client.render.DisplayWorldRenderer;
import com.zenderex.client.screen.DisplayConfigScreen;
import com.zenderex.network.UpdateDisplayPayload;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** One test a job of ../shared/JOBS.md, driven the way the start drives the mod. */
class JobsTest extends GameTest {
    /**
     * Finds this screen's panel line in the 'frame' output and returns its centre colour hex, or
     * null when no such line is printed, for example when the panel is not drawn.
     */
    private static String centre(BlockPos pos) {
        Matcher matcher = Pattern.compile("panel at " + pos.toShortString() + " texture mydisplay/" + pos.toShortString()
            + " 64x36 centre #(\\w+)").matcher(run("frame"));
        return matcher.find() ? matcher.group(1) : null;
    }

    @Test
    void loadTheMod() {
        // Block, block item and block entity type share the id display under the mod's namespace.
        assertInstanceOf(DisplayBlock.class, BuiltInRegistries.BLOCK.getValue(MyDisplay.id("display")));
        assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.getValue(MyDisplay.id("display")));
        assertEquals(ModBlockEntities.DISPLAY, BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(MyDisplay.id("display")));
        // configure() depends on both the payload type and its server receiver being registered.
        assertNotNull(PayloadTypeRegistry.serverboundPlay().get(UpdateDisplayPayload.TYPE));
        assertNotNull(ServerPlayNetworking.receiver(UpdateDisplayPayload.TYPE));
        assertInstanceOf(DisplayBlockEntityRenderer.class, BlockEntityRenderers.createEntityRenderers(
            new BlockEntityRendererProvider.Context()).get(ModBlockEntities.DISPLAY));
        // Render, tick and stopping listeners must be registered by client setup; a CLIENT_HOOKS
        // other than NOOP is what lets the block's sneak-use open a screen.
        assertFalse(LevelExtractionEvents.END_EXTRACTION.listeners().isEmpty());
        assertFalse(LevelRenderEvents.AFTER_SOLID_FEATURES.listeners().isEmpty());
        assertFalse(ClientTickEvents.END_CLIENT_TICK.listeners().isEmpty());
        assertFalse(ClientLifecycleEvents.CLIENT_STOPPING.listeners().isEmpty());
        assertTrue(MyDisplay.CLIENT_HOOKS != MyDisplay.ClientHooks.NOOP);
    }

    @Test
    void placeAScreen() {
        // GameTest.screen leaves the player looking north, so the screen faces SOUTH toward them;
        // 'look 90 0' then gives an EAST-facing one.
        BlockPos pos = screen(0);
        assertEquals(Direction.SOUTH, Main.server().overworld().getBlockState(pos).getValue(DisplayBlock.FACING));
        run("look 90 0", "place 0 64 -5");
        assertEquals(Direction.EAST, Main.server().overworld().getBlockState(new BlockPos(0, 64, -5)).getValue(DisplayBlock.FACING));
        // The client copy of the entity is read only after a tick.
        run("tick 1");
        DisplayBlockEntity display = client(pos);
        assertEquals("", display.getUrl());
        assertEquals(80, display.getVolume());
        assertEquals(9f, display.getScreenWidth());
        assertEquals(5f, display.getScreenHeight());
        assertEquals(32f, display.getAudioDistance());
        assertTrue(display.isPlaying() && display.isLoop() && display.isAlternatePlayer());
        assertEquals("720p60", display.getQuality());
        // The default 9 by 5 panel reaches x 9 and y 5 from the block origin and is 0.08 deep
        // against the south face (minZ 1 - 0.08).
        AABB shape = display.getBlockState().getShape(Minecraft.getInstance().level, pos).bounds();
        assertEquals(9, shape.maxX);
        assertEquals(5, shape.maxY);
        assertEquals(0.92, shape.minZ, 1e-9);
        // A screen with no URL shows the settings hint as its label.
        assertTrue(run("frame").contains("label at 0, 64, -3: Sneak + clic droit : réglages"));
    }

    @Test
    void openItsSettings() throws Exception {
        // Screens at 40 and 41 form one group; with no URL yet, each opens its own settings.
        BlockPos pos = screen(40);
        run("place 41 64 -3", "tick 1");
        // An unsneaked use returns PASS and leaves no screen open.
        assertEquals("PASS", run("use 40 64 -3"));
        assertNull(Minecraft.getInstance().gui.screen());
        run("sneak on");
        assertEquals("SUCCESS, screen: Screen Settings", run("use 40 64 -3"));
        assertInstanceOf(DisplayConfigScreen.class, Minecraft.getInstance().gui.screen());
        run("close");
        // Once the group's controller has a URL, its neighbour opens the controller's settings.
        configure(pos, clip(), true, "720p60");
        // Using block 41 now opens the settings of 40, whose URL field shows the clip.
        run("tick 2", "use 41 64 -3");
        assertTrue(run("screen").contains("EditBox URL = \"" + clip() + "\""));
    }

    @Test
    void editAndSave() {
        BlockPos pos = screen(80);
        // The screen dump lists widgets by index, and the typed and clicked indices below rely on
        // that order.
        run("tick 1", "sneak on", "use 80 64 -3");
        String screen = run("screen");
        assertFalse(screen.contains("screen.mydisplay"), screen);
        assertTrue(screen.contains("4 EditBox Width (blocks) = \"9\""), screen);
        // Field 2 is the URL and field 4 the width, where 100 is clamped to 64; after the three
        // clicks the screen is closed, and the saved values show quality 480p with playing off.
        run("type 2 ExampleStreamer", "type 4 100", "click 13", "click 10", "click 18");
        assertNull(Minecraft.getInstance().gui.screen());
        run("tick 2");
        DisplayBlockEntity display = client(pos);
        // A bare channel name is saved as a lowercase Twitch channel URL.
        assertEquals("https://www.twitch.tv/examplestreamer", display.getUrl());
        assertEquals(64f, display.getScreenWidth());
        assertEquals("480p", display.getQuality());
        assertFalse(display.isPlaying());
        // The new media starts ahead of the current game time (60 ticks ahead in
        // DisplayBlockEntityTest), so the shared clock has not begun yet.
        assertTrue(server(pos).getStartGameTime() > Main.server().overworld().getGameTime());
    }

    @Test
    void saveATwitchToken() throws Exception {
        screen(120);
        // Field 16 takes the token with the oauth: prefix and quotes; after click 17 the config
        // file holds it bare.
        run("tick 1", "sneak on", "use 120 64 -3", "type 16 oauth:\"abcdefghijklmnopqrstuvwxyz\"", "click 17");
        assertTrue(Files.readString(gameDir.resolve("config/mydisplay-twitch.json")).contains("\"oauthToken\": \"abcdefghijklmnopqrstuvwxyz\""));
        String screen = run("screen");
        // The status line and the emptied field with its hint confirm the save without showing the
        // token again.
        assertTrue(screen.contains("15 StringWidget Streamlink missing  ·  Turbo token saved"), screen);
        assertTrue(screen.contains("16 EditBox Twitch token = \"\" (hint: Token saved)"), screen);
    }

    @Test
    void playMedia() throws Exception {
        BlockPos pos = screen(160);
        // The second block makes a two-block group that 160 controls.
        run("place 161 64 -3");
        configure(pos, clip(), true, "720p60");
        String label = run("tick 1", "frame");
        // One tick after configuring, the label shows a status rather than the settings hint.
        assertTrue(label.contains("label at 160, 64, -3: ") && !label.contains("160, 64, -3: Sneak"), label);
        until(() -> status(pos).startsWith("Synchro"));
        until(() -> status(pos).equals("Lecture"));
        run("tick 2");
        // The centre pixel must be one of the clip's four frame colours.
        assertTrue("ff0000 00ff00 0000ff ffff00".contains(centre(pos)));
        // The other block of the two-block screen finds the controller's session: no label over the picture.
        assertFalse(run("frame").contains("label at 161, 64, -3"));
        assertTrue(player(clip()).playing());
        // An empty URL ends the session and brings the hint label back.
        configure(pos, "", true, "720p60");
        run("tick 2");
        assertNull(session(pos));
        assertTrue(run("frame").contains("label at 160, 64, -3: Sneak + clic droit : réglages"));
    }

    @Test
    void pauseResumeRestart() throws Exception {
        BlockPos pos = screen(200);
        configure(pos, clip(), true, "720p60");
        until(() -> status(pos).equals("Lecture"));
        // Ten ticks of play come before the pause, so the paused time is well above zero.
        run("tick 10");
        configure(pos, clip(), false, "720p60");
        run("tick 2");
        // The server applied it before its level's tick, two ticks ago.
        long paused = server(pos).getPausedTimeMs();
        // The paused time is the ticks from start to the tick the pause was applied, at 50 ms
        // each; for example, start 100 and pause applied at 130 give 1500 ms.
        assertEquals((gameTime() - 2 - server(pos).getStartGameTime()) * 50, paused);
        run("tick 10");
        assertEquals("Pause", status(pos));
        // While paused, the stored offset stays fixed and the player sits at that point within
        // tolerance.
        assertEquals(paused, server(pos).getPausedTimeMs());
        assertClipTime(paused, player(clip()).time());
        configure(pos, clip(), true, "720p60");
        run("tick 1");
        // Resuming the same media restarts the clock at the current tick with no load delay, and
        // the paused time stays on as the offset.
        assertEquals(gameTime() - 1, server(pos).getStartGameTime());
        run("tick 10");
        // Eleven ticks after resuming (one plus ten) put the clip 550 ms past the paused point.
        assertClipTime(paused + 550, player(clip()).time());
        configure(pos, clip(), true, "480p");
        run("tick 1");
        // A quality change counts as new media: the offset resets to 0, the start moves 60 ticks
        // ahead, and the session syncs again.
        assertEquals(0, server(pos).getPausedTimeMs());
        assertEquals(gameTime() - 1 + 60, server(pos).getStartGameTime());
        until(() -> status(pos).startsWith("Synchro"));
    }

    private static long gameTime() {
        return Main.server().overworld().getGameTime();
    }

    /** Within 400 ms of the expected time on the 2 s looping clip. */
    private static void assertClipTime(long expected, long actual) {
        // floorMod folds the difference into 0..1999 and the min takes the shorter way round the
        // loop; expected 1900 against actual 100 gives gap 1800, distance 200, and a pass.
        long gap = Math.floorMod(expected - actual, 2000);
        assertTrue(Math.min(gap, 2000 - gap) <= 400, expected + " vs " + actual);
    }

    @Test
    void twitchThroughStreamlink() throws Exception {
        // With an empty token, the status notes that Streamlink runs without one.
        useStreamlink("");
        BlockPos pos = screen(240);
        configure(pos, "examplestreamer", true, "1080p60");
        run("tick 1");
        assertEquals("Streamlink sans jeton (pubs possibles)…", status(pos));
        BlockPos twin = new BlockPos(240, 64, -5);
        run("place 240 64 -5");
        // A second screen on the same channel and quality; both sessions must go live.
        configure(twin, "examplestreamer", true, "1080p60");
        until(() -> session(pos).isLive() && session(pos).textureView() != null && session(twin).isLive());
        assertTrue(session(pos).debugLine().contains("streamlink=true"));
        // Screens on the same channel and quality share one process.
        assertEquals(1, streamlinks("1080p60,best"));
        BlockPos other = new BlockPos(242, 64, -3);
        run("place 242 64 -3");
        // An unknown channel ends as unreadable, and its debug line reports streamlink=false.
        configure(other, "nochannelhere", true, "720p60");
        until(() -> status(other).equals("Média illisible"));
        assertTrue(session(other).debugLine().contains("streamlink=false"));
    }

    @Test
    void soundByDistance() throws Exception {
        BlockPos pos = screen(280);
        configure(pos, clip(), true, "720p60");
        until(() -> status(pos).equals("Lecture"));
        // Records is set to 0.5 for one tick, during which the player's volume is taken from it,
        // so restoring it afterwards leaves the reading at 45.
        Minecraft.getInstance().options.setSoundSourceVolume(SoundSource.RECORDS, 0.5F);
        run("tick 1");
        Minecraft.getInstance().options.setSoundSourceVolume(SoundSource.RECORDS, 1.0F);
        // 3.04 blocks from the screen's centre, with an audio distance of 32 and Records at half.
        assertEquals(45, player(clip()).volume());
        // At z 40 the player is beyond the 32-block audio distance, so the volume drops to 0.
        run("tp 280.5 64 40", "tick 1");
        assertEquals(0, player(clip()).volume());
    }

    @Test
    void frameBudget() throws Exception {
        BlockPos pos = screen(320);
        configure(pos, clip(), true, "720p60");
        until(() -> status(pos).equals("Lecture"));
        // While the screenshot key is held, the drawn frame stays the same over 30 ticks (1.5 s,
        // three clip frames) though the player time moves; after release the texture changes
        // again.
        Minecraft.getInstance().options.keyScreenshot.setDown(true);
        String before = centre(pos);
        long time = player(clip()).time();
        run("tick 30");
        Minecraft.getInstance().options.keyScreenshot.setDown(false);
        assertEquals(before, centre(pos));
        assertTrue(player(clip()).time() != time);
        run("tick 30");
        assertFalse(before.equals(centre(pos)));
        // 200 blocks away, no panel line is printed at all.
        run("tp 320.5 64 200", "tick 1");
        assertNull(centre(pos));
    }

    @Test
    void autotest() throws Exception {
        useStreamlink("");
        // At x 1000 the autotest's screen stays clear of the screens of other tests.
        run("tp 1000.5 64 0.5", "look 180 0");
        System.setProperty("mydisplay.autotest", "true");
        PrintStream err = System.err;
        try {
            // The server cannot set the screen up (no player on it), so no session comes: it gives up after 90 s.
            ServerPlayer serverPlayer = Main.server().getPlayerList().getPlayers().removeFirst();
            run("tick 45");
            Main.server().getPlayerList().getPlayers().add(serverPlayer);
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            System.setErr(new PrintStream(log, true));
            // 20 ticks a second for 90 s, or 1800 calls, reach the autotest's timeout.
            for (int i = 0; i < 20 * 90; i++) {
                DisplayAutoTest.tick(Minecraft.getInstance());
            }
            System.setErr(err);
            assertTrue(log.toString().contains("AUTOTEST FAIL: timeout 90s sans image"));
            // Leaving the world starts it again in the next one.
            LocalPlayer player = Minecraft.getInstance().player;
            // A tick with no player counts as leaving the world and resets the autotest.
            Minecraft.getInstance().player = null;
            DisplayAutoTest.tick(Minecraft.getInstance());
            Minecraft.getInstance().player = player;
            run("tick 45");
            // The autotest's own screen stands here, facing south, set to the channel URL with an
            // audio distance of 48.
            BlockPos pos = new BlockPos(1000, 65, -6);
            assertEquals(Direction.SOUTH, Main.server().overworld().getBlockState(pos).getValue(DisplayBlock.FACING));
            assertEquals("https://www.twitch.tv/examplestreamer", server(pos).getUrl());
            assertEquals(48f, server(pos).getAudioDistance());
            until(() -> session(pos) != null && session(pos).isLive() && session(pos).textureView() != null);
        } finally {
            System.setErr(err);
            System.clearProperty("mydisplay.autotest");
        }
    }

    @Test
    void keepSettings() throws Exception {
        BlockPos pos = screen(360);
        configure(pos, clip(), true, "480p");
        // The test waits until the clock has run a few ticks, so the pause records a paused time
        // above zero.
        until(() -> gameTime() > server(pos).getStartGameTime() + 5);
        configure(pos, clip(), false, "480p");
        run("tick 2");
        DisplayBlockEntity before = server(pos);
        DisplayBlockEntity clientBefore = client(pos);
        // Saving and reloading rebuilds both the server and client entities from their saved data.
        assertEquals("reloaded", run("save-reload").substring(0, 8));
        assertTrue(server(pos) != before && client(pos) != clientBefore);
        for (DisplayBlockEntity after : new DisplayBlockEntity[] { server(pos), client(pos) }) {
            assertEquals(clip(), after.getUrl());
            assertEquals("480p", after.getQuality());
            assertFalse(after.isPlaying());
            // The clock fields come through the reload unchanged on both sides.
            assertEquals(before.getStartGameTime(), after.getStartGameTime());
            assertEquals(before.getPausedTimeMs(), after.getPausedTimeMs());
            assertTrue(after.getPausedTimeMs() > 0);
        }
    }

    @Test
    void removeAndStop() throws Exception {
        useStreamlink("");
        BlockPos pos = screen(400);
        configure(pos, "examplestreamer", true, "360p");
        until(() -> session(pos) != null && session(pos).isLive());
        assertEquals(1, streamlinks("360p,best"));
        // Breaking the block ends the session, and after some ticks the Streamlink process is gone
        // too.
        assertEquals("broken", run("break 400 64 -3"));
        run("tick 1");
        assertNull(session(pos));
        until(() -> streamlinks("360p,best") == 0);
        // Stopping the game empties every session and closes the world renderer's vertex buffer,
        // which the test reads by reflection.
        Main.stop();
        assertTrue(DisplayMediaManager.sessions().isEmpty());
        Field buffer = DisplayWorldRenderer.class.getDeclaredField("BUFFER");
        buffer.setAccessible(true);
        assertTrue(((StagedVertexBuffer) buffer.get(null)).isClosed());
    }
}
