/*
 * Finds a way to run Streamlink on this machine and maps quality labels to Streamlink stream
 * names. commandPrefix tries the configured path first, then streamlink files under Python Scripts
 * folders and Program Files installs, then Python interpreters run with "-m streamlink". The first
 * existing regular file wins. Every call repeats the whole file-system search.
 */
package com.zenderex.client.streamlink;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public final class StreamlinkLocator {

	private StreamlinkLocator() {
	}

	/**
	 * Executable command for Streamlink.
	 *
	 * <p>Uses the configured path first, then known install locations, and finally
	 * falls back to {@code python.exe -m streamlink}.
	 */
	public static Optional<List<String>> commandPrefix() {
		// A configured path that is not an existing file is skipped rather than treated as an
		// error, so the search continues.
		StreamlinkConfig config = StreamlinkConfig.load();
		if (!config.streamlinkPath().isBlank()) {
			Path configured = Path.of(config.streamlinkPath());
			if (isUsable(configured)) {
				return Optional.of(List.of(configured.toString()));
			}
		}
		for (Path candidate : candidates()) {
			if (isUsable(candidate)) {
				return Optional.of(List.of(candidate.toString()));
			}
		}
		for (Path python : pythonInterpreters()) {
			if (isUsable(python)) {
				return Optional.of(List.of(python.toString(), "-m", "streamlink"));
			}
		}
		return Optional.empty();
	}

	public static boolean available() {
		return commandPrefix().isPresent();
	}

	/** The executable Streamlink is run with, or empty when none is found. */
	public static String describe() {
		return commandPrefix().map(prefix -> prefix.get(0)).orElse("");
	}

	/**
	 * Checks only that a regular file exists at the path, not that it can be run. An exception,
	 * such as from a malformed path, counts as unusable.
	 */
	private static boolean isUsable(Path path) {
		try {
			return path != null && Files.isRegularFile(path);
		} catch (Exception exception) {
			return false;
		}
	}

	/**
	 * Each variable that is not set adds nothing, so on a system without any of them this list is
	 * empty.
	 */
	private static List<Path> candidates() {
		List<Path> paths = new ArrayList<>();
		addEnvScripts(paths, System.getenv("APPDATA"), "Python");
		addEnvScripts(paths, System.getenv("LOCALAPPDATA"), "Programs", "Python");
		addEnvScripts(paths, System.getenv("LOCALAPPDATA"), "Python");

		String programs = System.getenv("ProgramFiles");
		if (programs != null) {
			paths.add(Path.of(programs, "Streamlink", "bin", "streamlink.exe"));
		}
		String programs86 = System.getenv("ProgramFiles(x86)");
		if (programs86 != null) {
			paths.add(Path.of(programs86, "Streamlink", "bin", "streamlink.exe"));
		}
		return paths;
	}

	/**
	 * For each subfolder of root joined with more, adds Scripts\streamlink.exe and
	 * Scripts\streamlink. A listing error keeps the paths added so far.
	 */
	private static void addEnvScripts(List<Path> paths, String root, String... more) {
		if (root == null || root.isBlank()) {
			return;
		}
		Path base = Path.of(root, more);
		if (!Files.isDirectory(base)) {
			return;
		}
		try (var stream = Files.newDirectoryStream(base)) {
			for (Path child : stream) {
				if (Files.isDirectory(child)) {
					paths.add(child.resolve("Scripts").resolve("streamlink.exe"));
					paths.add(child.resolve("Scripts").resolve("streamlink"));
				}
			}
		} catch (IOException ignored) {
		}
	}

	/**
	 * Every entry under LOCALAPPDATA\Programs\Python gets a python.exe candidate; commandPrefix
	 * drops those that are not files.
	 */
	private static List<Path> pythonInterpreters() {
		List<Path> paths = new ArrayList<>();
		String local = System.getenv("LOCALAPPDATA");
		if (local != null) {
			Path root = Path.of(local, "Programs", "Python");
			if (Files.isDirectory(root)) {
				try (var stream = Files.newDirectoryStream(root)) {
					for (Path child : stream) {
						paths.add(child.resolve("python.exe"));
					}
				} catch (IOException ignored) {
				}
			}
		}
		return paths;
	}

	/** Map a quality label to a Streamlink stream name. */
	public static String streamName(String quality) {
		if (quality == null || quality.isBlank() || quality.equalsIgnoreCase("auto")) {
			return "best";
		}
		String q = quality.trim().toLowerCase(Locale.ROOT);
		if (q.matches("[0-9]{3,4}p(60|50|30)?")) {
			// Requested stream first, "best" as fallback.
			return q + ",best";
		}
		return "best";
	}
}
