package com.zenderex.client.media;

import com.zenderex.block.ScreenLink;
import com.zenderex.block.entity.DisplayBlockEntity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

/**
 * Registre des blocs écran chargés ET de leur session média.
 * <p>Suivi par ÉVÉNEMENTS (chargement/déchargement du bloc), avec une purge
 * à chaque tick des positions qui n'ont plus d'entité écran.
 */
public final class DisplayMediaManager {

	/**
	 * Concurrent collections let remove() change LOADED while the removeIf in tick() is iterating
	 * over it.
	 */
	private static final Set<BlockPos> LOADED = ConcurrentHashMap.newKeySet();
	private static final Map<BlockPos, DisplaySession> SESSIONS = new ConcurrentHashMap<>();

	private DisplayMediaManager() {
	}

	/** Synchronise les sessions avec les écrans chargés qui ont une URL. */
	public static void tick(Minecraft client) {
		// With no level loaded, every session is closed and tracking is emptied.
		if (client.level == null) {
			clear();
			return;
		}
		// Purge les positions qui n'ont plus d'entité écran.
		LOADED.removeIf(pos -> {
			if (client.level.getBlockEntity(pos) instanceof DisplayBlockEntity) {
				return false;
			}
			remove(pos);
			return true;
		});

		// Classe les sessions par distance et remet le budget d'upload à zéro avant de les synchroniser.
		DisplayPerf.beginTick(client, SESSIONS.values());
		Set<BlockPos> wanted = new HashSet<>();
		for (BlockPos pos : LOADED) {
			// A display with a blank URL is left out of the wanted set, so its session is closed
			// below.
			if (client.level.getBlockEntity(pos) instanceof DisplayBlockEntity display && !display.getUrl().isBlank()) {
				wanted.add(pos);
				// A session is created once per position and then synced on every tick.
				SESSIONS.computeIfAbsent(pos, DisplaySession::new).sync(display, client);
			}
		}
		// Ferme les sessions d'écrans qui n'ont plus d'URL ou plus de bloc.
		SESSIONS.entrySet().removeIf(entry -> {
			if (wanted.contains(entry.getKey())) {
				return false;
			}
			entry.getValue().close();
			return true;
		});
	}

	public static void track(BlockPos pos) {
		// Keys are made immutable, because a mutable BlockPos would change its hash after being
		// stored.
		LOADED.add(pos.immutable());
	}

	public static void remove(BlockPos pos) {
		LOADED.remove(pos.immutable());
		DisplaySession session = SESSIONS.remove(pos.immutable());
		if (session != null) {
			session.close();
		}
	}

	public static DisplaySession get(BlockPos pos) {
		return SESSIONS.get(pos.immutable());
	}

	/** With a level, the session of the screen's controller, so every block of a group finds it. */
	public static DisplaySession sessionFor(BlockGetter level, BlockPos pos) {
		if (level == null) {
			return get(pos);
		}
		return get(ScreenLink.find(level, pos).controller());
	}

	/** Positions des écrans chargés, suivis par événements. */
	public static Set<BlockPos> tracked() {
		return LOADED;
	}

	public static Collection<DisplaySession> sessions() {
		// This returns the live map view, not a copy.
		return SESSIONS.values();
	}

	public static void clear() {
		// Each session is closed before the map is cleared.
		SESSIONS.values().forEach(DisplaySession::close);
		SESSIONS.clear();
		LOADED.clear();
	}
}
