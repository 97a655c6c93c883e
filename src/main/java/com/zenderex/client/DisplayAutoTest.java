/*
 * Runs an automatic self-check from the client tick when the mydisplay.autotest system property is
 * true. After 40 ticks in a singleplayer world, it asks the integrated server thread to place one
 * display block six blocks ahead of the first server player and apply fixed settings. It then logs
 * every media session's debug line every 20 ticks until a session is live with a texture (pass), a
 * session has failed, or more than 1800 ticks pass. All state is static and resets whenever the
 * player, level or integrated server is missing, so entering a world again reruns the test.
 */
package com.zenderex.client;

import com.zenderex.MyDisplay;
import com.zenderex.block.ModBlocks;
import com.zenderex.block.entity.DisplayBlock;
import com.zenderex.block.entity.DisplayBlockEntity;
import com.zenderex.client.media.DisplayMediaManager;
import com.zenderex.client.media.DisplaySession;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Banc d'essai automatique (activé par -Dmydisplay.autotest=true) :
 * crée UN écran 9×5 devant le joueur, URL Twitch de test, qualité 720p60,
 * autoplay, son actif, puis rapporte chaque seconde jusqu'à une image, un échec ou le timeout.
 */
public final class DisplayAutoTest {

	private static final String TEST_URL = "https://www.twitch.tv/examplestreamer";

	/**
	 * Set as soon as configure() has run, even if the server task later only logs an error, so
	 * placement is tried once per world.
	 */
	private static boolean configured;
	/**
	 * Latched by report() on pass, fail or timeout, and ends further reports until the world is
	 * left.
	 */
	private static boolean finished;
	/**
	 * Client ticks since the world became usable; it drives the 40-tick start delay, the 20-tick
	 * report cadence and the timeout.
	 */
	private static int ticksInWorld;
	private static int lastReportTick;

	private DisplayAutoTest() {
	}

	/**
	 * The property is read on each call, so the test stays off unless the JVM was started with it
	 * set to true.
	 */
	public static boolean enabled() {
		return Boolean.parseBoolean(System.getProperty("mydisplay.autotest", "false"));
	}

	public static void tick(Minecraft client) {
		if (!enabled()) {
			return;
		}
		if (client.player == null || client.level == null || !client.hasSingleplayerServer()) {
			configured = false;
			finished = false;
			ticksInWorld = 0;
			lastReportTick = 0;
			return;
		}
		ticksInWorld++;
		// At 20 ticks per second, 40 ticks gives the world about two seconds to settle before the
		// screen is placed.
		if (!configured && ticksInWorld >= 40) {
			configure(client);
			configured = true;
		}
		if (!configured || finished) {
			return;
		}
		// Rapport toutes les secondes ; succès = une session live avec image.
		if (ticksInWorld - lastReportTick >= 20) {
			lastReportTick = ticksInWorld;
			report(client);
		}
	}

	private static void configure(Minecraft client) {
		IntegratedServer server = client.getSingleplayerServer();
		if (server == null) {
			MyDisplay.LOGGER.error("AUTOTEST: pas de serveur intégré");
			return;
		}
		// World edits must run on the server thread, so the work is queued there and its outcome
		// only reaches the log.
		server.execute(() -> {
			if (server.getPlayerList().getPlayers().isEmpty()) {
				MyDisplay.LOGGER.error("AUTOTEST: aucun joueur serveur");
				return;
			}
			ServerPlayer player = server.getPlayerList().getPlayers().getFirst();
			ServerLevel level = player.level();
			// Écran posé à 6 blocs devant le joueur, tourné vers lui.
			BlockPos pos = placeScreen(level, player);
			BlockEntity blockEntity = level.getBlockEntity(pos);
			if (blockEntity instanceof DisplayBlockEntity display) {
				// The 9 and 5 are the width and height echoed in the log line below.
				display.applySettings(TEST_URL, 80, 9f, 5f, 48f, true, true, true, "720p60");
				MyDisplay.LOGGER.info("AUTOTEST: écran unique {}x{} à {} URL={}", 9f, 5f, pos.toShortString(), TEST_URL);
			} else {
				MyDisplay.LOGGER.error("AUTOTEST: impossible de créer l'écran à {}", pos.toShortString());
			}
		});
	}

	/** Pose le bloc écran devant le joueur, en dégageant le bloc qui occupe la place. */
	private static BlockPos placeScreen(ServerLevel level, ServerPlayer player) {
		Direction look = player.getDirection();
		// Only a horizontal direction can orient the screen, so any other falls back to NORTH.
		if (!look.getAxis().isHorizontal()) {
			look = Direction.NORTH;
		}
		Direction facing = look.getOpposite();
		// Example: a player at x=0, y=64 looking EAST gives x=6, y=65, one block above foot level.
		BlockPos bottom = player.blockPosition().relative(look, 6).above();
		if (!level.getBlockState(bottom).isAir() && !level.getBlockState(bottom).is(ModBlocks.DISPLAY)) {
			// Flag 3 both notifies neighbours and sends the change to clients.
			level.setBlock(bottom, Blocks.AIR.defaultBlockState(), 3);
		}
		level.setBlock(bottom, ModBlocks.DISPLAY.defaultBlockState().setValue(DisplayBlock.FACING, facing), 3);
		return bottom.immutable();
	}

	private static void report(Minecraft client) {
		// Only logs while waiting; the timeout check below still runs.
		if (DisplayMediaManager.sessions().isEmpty()) {
			MyDisplay.LOGGER.info("AUTOTEST: en attente de session média…");
		}
		for (DisplaySession session : DisplayMediaManager.sessions()) {
			MyDisplay.LOGGER.info("AUTOTEST: {}", session.debugLine());
			// Sessions are checked in map order, and the first that is live with a texture, or
			// failed, decides the result.
			if (session.isLive() && session.textureView() != null) {
				MyDisplay.LOGGER.info("AUTOTEST PASS: live + image ({})", session.status());
				finished = true;
				return;
			}
			if (session.isFailed()) {
				MyDisplay.LOGGER.error("AUTOTEST FAIL: {}", session.status());
				finished = true;
				return;
			}
		}
		// Timeout 90 s, also while no session exists.
		if (ticksInWorld > 20 * 90) {
			MyDisplay.LOGGER.error("AUTOTEST FAIL: timeout 90s sans image");
			finished = true;
		}
	}
}
