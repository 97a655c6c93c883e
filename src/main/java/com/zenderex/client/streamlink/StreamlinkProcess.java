/*
 * Launches Streamlink for a Twitch channel as a child process serving the stream over HTTP on a
 * free loopback port, and returns an object holding that process and its local URL. start builds
 * the command line, starts the process, and blocks reading its merged output until a server
 * announcement, a process exit or the 75-second limit. On success a daemon thread keeps reading
 * output until the process ends. close and any failed start stop the whole process tree. Output
 * lines that appear to contain the OAuth token are masked or skipped in the log.
 */
package com.zenderex.client.streamlink;

import com.zenderex.MyDisplay;
import com.zenderex.media.MediaUrls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one Streamlink instance serving its stream over local HTTP and exposes that URL.
 */
public final class StreamlinkProcess implements AutoCloseable {

	/** Local server URL as printed by Streamlink. */
	private static final Pattern LOCAL_URL = Pattern.compile(
			"https?://(?:127\\.0\\.0\\.1|localhost):(\\d+)/?", Pattern.CASE_INSENSITIVE);

	/**
	 * Upper bound on how long start blocks its calling thread when no server announcement arrives.
	 */
	private static final Duration START_TIMEOUT = Duration.ofSeconds(75);

	private final Process process;
	private final String playUrl;

	private StreamlinkProcess(Process process, String playUrl) {
		this.process = process;
		this.playUrl = playUrl;
	}

	public String playUrl() {
		return playUrl;
	}

	public boolean alive() {
		return process.isAlive();
	}

	/**
	 * Starts Streamlink for a Twitch channel and waits for its local HTTP URL.
	 * Returns empty on any failure.
	 */
	public static Optional<StreamlinkProcess> start(String sourceUrl, String quality) {
		// Only URLs from which MediaUrls extracts a Twitch channel are handled; any other URL
		// returns empty without logging.
		Optional<String> channel = MediaUrls.twitchChannel(sourceUrl);
		if (channel.isEmpty()) {
			return Optional.empty();
		}
		Optional<List<String>> prefix = StreamlinkLocator.commandPrefix();
		if (prefix.isEmpty()) {
			MyDisplay.LOGGER.warn("Streamlink introuvable — lecture Twitch anonyme via WaterMedia");
			return Optional.empty();
		}

		int port;
		try {
			port = freePort();
		} catch (IOException exception) {
			MyDisplay.LOGGER.warn("Aucun port local libre pour Streamlink : {}", exception.toString());
			return Optional.empty();
		}

		List<String> command = new ArrayList<>(prefix.get());
		command.add("--player-external-http");
		command.add("--player-external-http-interface");
		command.add("127.0.0.1");
		command.add("--player-external-http-port");
		command.add(Integer.toString(port));
		command.add("--player-external-http-continuous");
		command.add("yes");
		command.add("--loglevel");
		command.add("info");
		command.add("--retry-max");
		command.add("1");

		StreamlinkConfig config = StreamlinkConfig.load();
		// The Authorization header goes in only when a token is stored; the log line below records
		// only whether one is present.
		if (config.hasToken()) {
			command.add("--twitch-api-header=Authorization=OAuth " + config.oauthToken());
		}
		// The channel URL and the stream name come last, as Streamlink's positional arguments.
		command.add("https://www.twitch.tv/" + channel.get());
		command.add(StreamlinkLocator.streamName(quality));

		ProcessBuilder builder = new ProcessBuilder(command);
		// Merging stderr into stdout lets one reader both watch for the announcement and consume
		// all output.
		builder.redirectErrorStream(true);
		MyDisplay.LOGGER.info("Streamlink: chaîne={} turbo={} port={} bin={}",
				channel.get(), config.hasToken(), port, prefix.get().get(0));

		final Process process;
		try {
			process = builder.start();
		} catch (IOException exception) {
			MyDisplay.LOGGER.warn("Impossible de lancer Streamlink : {}", exception.toString());
			return Optional.empty();
		}

		// The URL is built from the chosen port, not parsed from the output; the LOCAL_URL match
		// only signals readiness.
		String playUrl = "http://127.0.0.1:" + port + "/";
		try {
			waitUntilReady(process, playUrl);
			return Optional.of(new StreamlinkProcess(process, playUrl));
		} catch (Exception exception) {
			// Any failure while waiting, including interruption, stops the process tree before
			// start returns empty.
			destroy(process);
			MyDisplay.LOGGER.warn("Streamlink n'a pas démarré : {}", exception.getMessage());
			return Optional.empty();
		}
	}

	/**
	 * Reads Streamlink's output until it announces its local server; fails when the
	 * process exits first or the timeout passes.
	 */
	private static void waitUntilReady(Process process, String expectedUrl)
			throws IOException, InterruptedException {
		// Polls with ready() and an 80 ms sleep instead of a blocking readLine, so the deadline is
		// checked even while Streamlink prints nothing.
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		long deadline = System.nanoTime() + START_TIMEOUT.toNanos();
		String lastError = "timeout";
		boolean serverAnnounced = false;

		while (System.nanoTime() < deadline) {
			// If the process exits before any announcement, this fails at once. The message is the
			// last error line seen, or "timeout" if none was seen.
			if (!process.isAlive() && !serverAnnounced) {
				throw new IOException(lastError);
			}
			if (!reader.ready()) {
				Thread.sleep(80L);
				continue;
			}
			String line = reader.readLine();
			// A null line means end of stream. If the process is still running, the loop just
			// polls again.
			if (line == null) {
				if (!process.isAlive()) {
					throw new IOException(lastError);
				}
				continue;
			}
			String lower = line.toLowerCase(Locale.ROOT);
			// Lines that seem to carry the token are replaced by a fixed placeholder in the log.
			if (lower.contains("authorization=oauth") || lower.contains("oauth ")) {
				MyDisplay.LOGGER.info("Streamlink: [jeton masqué]");
			} else {
				MyDisplay.LOGGER.info("Streamlink: {}", line);
			}
			// The latest line mentioning "error:" or no playable streams becomes the failure
			// message, with the token masked.
			if (lower.contains("no playable streams") || lower.contains("error:")) {
				lastError = sanitize(line);
			}
			Matcher matcher = LOCAL_URL.matcher(line);
			// Either a loopback URL with a port or the words "starting server" count as ready. The
			// reader passes to the drain thread before returning.
			if (matcher.find() || lower.contains("starting server")) {
				serverAnnounced = true;
				// Keeps reading for as long as Streamlink runs, so its log never fills the pipe.
				Thread.ofPlatform().daemon().name("MyDisplay-Streamlink-log").start(() -> drainQuietly(reader));
				return;
			}
		}
		if (serverAnnounced) {
			return;
		}
		throw new IOException(lastError + " (" + expectedUrl + ")");
	}

	private static void drainQuietly(BufferedReader reader) {
		try {
			// Logs every line until Streamlink exits, skipping any that mention the token.
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.toLowerCase(Locale.ROOT).contains("oauth")) {
					MyDisplay.LOGGER.info("Streamlink: {}", line);
				}
			}
		} catch (IOException ignored) {
		}
	}

	/**
	 * Masks "oauth" followed by "=" or a space and a token-like run, in any case. For example,
	 * "OAuth abc123" becomes "OAuth ***".
	 */
	private static String sanitize(String line) {
		return line.replaceAll("(?i)oauth[= ][A-Za-z0-9._-]+", "OAuth ***");
	}

	/**
	 * Port 0 asks the OS for any free port on the loopback address; the socket closes on return,
	 * releasing that number for Streamlink.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return socket.getLocalPort();
		}
	}

	@Override
	public void close() {
		destroy(process);
	}

	/**
	 * First asks all descendants and then the process itself to stop, and waits 250 ms. Anything
	 * left running is force-killed. If interrupted, it restores the interrupt flag and force-kills
	 * only the main process.
	 */
	private static void destroy(Process process) {
		if (process == null) {
			return;
		}
		process.descendants().forEach(ProcessHandle::destroy);
		process.destroy();
		try {
			if (!process.waitFor(250, TimeUnit.MILLISECONDS)) {
				process.descendants().forEach(ProcessHandle::destroyForcibly);
				process.destroyForcibly();
			}
		} catch (InterruptedException exception) {
			Thread.currentThread().interrupt();
			process.destroyForcibly();
		}
	}
}
