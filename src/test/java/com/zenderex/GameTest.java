package com.zenderex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderex.block.entity.DisplayBlockEntity;
import com.zenderex.client.media.DisplayMediaManager;
import com.zenderex.client.media.DisplaySession;
import com.zenderex.client.streamlink.StreamlinkConfig;
import com.zenderex.network.UpdateDisplayPayload;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.watermedia.api.media.MediaAPI;
import org.watermedia.api.media.players.MediaPlayer;

/** Boots the stand-in game once a JVM, as the game boots once; each test gets its own game directory and screens. */
public abstract class GameTest {
    protected Path gameDir;

    @BeforeEach
    void enterWorld(@TempDir Path dir) {
        Main.boot();
        gameDir = dir;
        FabricLoader.getInstance().setGameDir(dir);
        StreamlinkConfig.reload();
        Minecraft.getInstance().gui.setScreen(null);
        run("sneak off", "look 180 0");
    }

    /** Breaks the test's screens, which closes their sessions. */
    @AfterEach
    void leaveWorld() {
        for (BlockEntity blockEntity : Main.server().overworld().blockEntities()) {
            Main.server().overworld().setBlock(blockEntity.getBlockPos(), Blocks.AIR.defaultBlockState(), 3);
        }
        run("tick 1");
    }

    /** Runs the start's commands and returns what they print. */
    protected static String run(String... commands) {
        return Arrays.stream(commands).map(Main::execute).collect(Collectors.joining("\n"));
    }

    /** Places a screen at x 64 -3, the player three blocks south of it and looking north. */
    protected static BlockPos screen(int x) {
        run("tp " + (x + 0.5) + " 64 0.5", "look 180 0", "place " + x + " 64 -3");
        return new BlockPos(x, 64, -3);
    }

    /** What the settings screen's save sends; the server applies it on its next tick. */
    protected static void configure(BlockPos pos, String url, boolean playing, String quality) {
        ClientPlayNetworking.send(new UpdateDisplayPayload(pos, url, 80, 9, 5, 32, playing, true, true, quality));
    }

    /** The test clip (four 500 ms frames: red, green, blue, yellow), copied so its player can be told apart. */
    protected String clip() throws IOException {
        Path copy = gameDir.resolve("clip.gif");
        if (!Files.exists(copy)) {
            Files.copy(Path.of("stubs/streamlink/channels/examplestreamer.gif"), copy);
        }
        return copy.toUri().toString();
    }

    /** Points the mod's config at the Streamlink stand-in. */
    protected void useStreamlink(String token) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/mydisplay-twitch.json"), "{\"oauthToken\": \"" + token
            + "\", \"streamlinkPath\": \"" + Path.of("stubs/streamlink/streamlink").toAbsolutePath() + "\"}");
        StreamlinkConfig.reload();
    }

    protected static DisplayBlockEntity client(BlockPos pos) {
        return (DisplayBlockEntity) Minecraft.getInstance().level.getBlockEntity(pos);
    }

    protected static DisplayBlockEntity server(BlockPos pos) {
        return (DisplayBlockEntity) Main.server().overworld().getBlockEntity(pos);
    }

    protected static DisplaySession session(BlockPos pos) {
        return DisplayMediaManager.get(pos);
    }

    protected static MediaPlayer player(String source) {
        return MediaAPI.players().stream().filter(p -> p.toString().startsWith(source + " ")).findFirst().orElse(null);
    }

    protected static String status(BlockPos pos) {
        return session(pos) == null ? "" : session(pos).status();
    }

    /** Streamlink stand-ins started by this JVM that serve these stream names. */
    protected static long streamlinks(String streams) {
        return ProcessHandle.current().descendants()
            .filter(process -> process.isAlive() && process.info().commandLine().orElse("").contains(streams)).count();
    }

    /** Ticks until the condition holds, for at most 15 s. */
    protected static void until(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Main.tick(1);
        }
        assertTrue(condition.getAsBoolean(), "condition not met in 15 s");
    }
}
