/*
 * Keeps one process-wide copy of the Twitch OAuth token and the Streamlink path, read lazily from
 * a JSON file in the Fabric config directory and written back whenever the token changes. load()
 * returns the cached instance and reads the file only on the first call or after reload() clears
 * the cache. write() makes the writing instance the cached one. Tokens pass through sanitizeToken
 * both when read and when saved, so a stored token is either empty or matches TOKEN.
 */
package com.zenderex.client.streamlink;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenderex.MyDisplay;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

/** Optional Twitch OAuth token and Streamlink path, stored in the config directory. */
public final class StreamlinkConfig {

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/** Accepts token-like strings; rejects obvious garbage. */
	private static final Pattern TOKEN = Pattern.compile("^[A-Za-z0-9._-]{20,256}$");

	private String oauthToken = "";
	private String streamlinkPath = "";

	private static final Object LOCK = new Object();
	private static StreamlinkConfig cached;

	private StreamlinkConfig() {
	}

	public static Path file() {
		return FabricLoader.getInstance().getConfigDir().resolve("mydisplay-twitch.json");
	}

	/**
	 * A missing file, malformed JSON or a non-string value leaves the empty defaults in place. The
	 * failure is only logged, and that config is still cached until reload().
	 */
	public static StreamlinkConfig load() {
		synchronized (LOCK) {
			if (cached != null) {
				return cached;
			}
			StreamlinkConfig config = new StreamlinkConfig();
			Path path = file();
			if (Files.isRegularFile(path)) {
				try {
					JsonObject json = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8))
							.getAsJsonObject();
					if (json.has("oauthToken")) {
						config.oauthToken = sanitizeToken(json.get("oauthToken").getAsString());
					}
					if (json.has("streamlinkPath")) {
						config.streamlinkPath = json.get("streamlinkPath").getAsString().trim();
					}
				} catch (Exception exception) {
					MyDisplay.LOGGER.warn("Impossible de lire {} : {}", path.getFileName(), exception.toString());
				}
			}
			cached = config;
			return config;
		}
	}

	public static void reload() {
		synchronized (LOCK) {
			cached = null;
		}
	}

	public String oauthToken() {
		return oauthToken;
	}

	/** Configured Streamlink executable; empty = auto-detect. */
	public String streamlinkPath() {
		return streamlinkPath;
	}

	public boolean hasToken() {
		return !oauthToken.isBlank();
	}

	public void saveToken(String rawToken) {
		oauthToken = sanitizeToken(rawToken);
		write();
	}

	public void clearToken() {
		oauthToken = "";
		write();
	}

	/**
	 * Writes both keys every time, so saving or clearing the token keeps the stored Streamlink
	 * path in the file.
	 */
	private void write() {
		synchronized (LOCK) {
			cached = this;
			JsonObject json = new JsonObject();
			json.addProperty("oauthToken", oauthToken);
			json.addProperty("streamlinkPath", streamlinkPath);
			try {
				Path path = file();
				Files.createDirectories(path.getParent());
				Files.writeString(path, GSON.toJson(json), StandardCharsets.UTF_8);
			} catch (IOException exception) {
				MyDisplay.LOGGER.warn("Impossible d'enregistrer le jeton Twitch : {}", exception.toString());
			}
		}
	}

	/** Strip a pasted "oauth:" prefix, quotes and whitespace; verify it looks like a token. */
	public static String sanitizeToken(String raw) {
		if (raw == null) {
			return "";
		}
		String token = raw.trim();
		if (token.regionMatches(true, 0, "oauth:", 0, 6)) {
			token = token.substring(6).trim();
		}
		if (token.regionMatches(true, 0, "oauth ", 0, 6)) {
			token = token.substring(6).trim();
		}
		token = token.replace("\"", "").trim();
		return TOKEN.matcher(token).matches() ? token : "";
	}

	/**
	 * True only when sanitizing leaves a non-blank token, so the screen accepts exactly what
	 * saveToken would keep.
	 */
	public static boolean looksLikeToken(String raw) {
		return !sanitizeToken(raw).isBlank();
	}
}
