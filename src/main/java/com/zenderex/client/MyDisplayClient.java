/*
 * Sets up the client side at mod start. It logs whether the media backend, a streamlink executable
 * and a stored token are present, then registers the block entity renderer and the world renderer.
 * It installs the callbacks reached through MyDisplay.CLIENT_HOOKS, which open the config screen
 * or start and stop tracking a display position in DisplayMediaManager. At the end of each client
 * tick the media sessions are synced before the autotest runs, so the test sees sessions already
 * updated that tick. When the client stops, the sessions and the world renderer are closed.
 */
package com.zenderex.client;

import com.zenderex.MyDisplay;
import com.zenderex.block.ModBlockEntities;
import com.zenderex.block.entity.DisplayBlockEntity;
import com.zenderex.client.media.DisplayMediaManager;
import com.zenderex.client.media.WaterMediaBackend;
import com.zenderex.client.render.DisplayBlockEntityRenderer;
import com.zenderex.client.render.DisplayWorldRenderer;
import com.zenderex.client.screen.DisplayConfigScreen;
import com.zenderex.client.streamlink.StreamlinkConfig;
import com.zenderex.client.streamlink.StreamlinkLocator;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;

/**
 * Initialisation CLIENT uniquement.
 * <p>Renderer de l'écran et câblage des hooks réseau ↔ GUI ↔ média : le serveur
 * dédié ne charge jamais ces classes.
 */
public class MyDisplayClient implements ClientModInitializer {

	/**
	 * The instance's register() hooks it in, while the shutdown hook calls the static close()
	 * instead.
	 */
	private final DisplayWorldRenderer worldRenderer = new DisplayWorldRenderer();

	@Override
	public void onInitializeClient() {
		MyDisplay.LOGGER.info("WaterMedia FFmpeg chargé: {}", WaterMediaBackend.isAvailable());
		MyDisplay.LOGGER.info("Streamlink: {} ({})",
				StreamlinkLocator.available() ? "trouvé" : "absent",
				StreamlinkLocator.describe());
		MyDisplay.LOGGER.info("Twitch Turbo (jeton local): {}",
				StreamlinkConfig.load().hasToken());

		BlockEntityRenderers.register(ModBlockEntities.DISPLAY, DisplayBlockEntityRenderer::new);
		worldRenderer.register();

		MyDisplay.CLIENT_HOOKS = new MyDisplay.ClientHooks() {
			@Override
			public void openDisplayScreen(BlockPos pos) {
				Minecraft minecraft = Minecraft.getInstance();
				// Nothing opens if no level is loaded or the position holds no display block
				// entity.
				if (minecraft.level != null && minecraft.level.getBlockEntity(pos) instanceof DisplayBlockEntity display) {
					minecraft.gui.setScreen(new DisplayConfigScreen(display));
				}
			}

			@Override
			public void onDisplayLoaded(BlockPos pos) {
				// Only records the position; the manager's next tick decides whether it gets a
				// session.
				DisplayMediaManager.track(pos);
			}

			@Override
			public void onDisplayRemoved(BlockPos pos) {
				DisplayMediaManager.remove(pos);
			}
		};

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			DisplayMediaManager.tick(client);
			DisplayAutoTest.tick(client);
		});
		// Libère les sessions média et le renderer à l'arrêt du client.
		ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
			DisplayMediaManager.clear();
			DisplayWorldRenderer.close();
		});
	}
}
