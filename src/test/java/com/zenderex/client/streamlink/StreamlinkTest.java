/*
 * Tests Streamlink support: token sanitising, the JSON config, locating the executable, choosing
 * stream names, and starting a process that serves a channel on a local HTTP port. It also tests
 * sharing processes through pooled leases keyed by channel and quality. Processes are checked as
 * JVM descendants found by their command line, and every rewrite of the config file is followed by
 * StreamlinkConfig.reload.
 */
package com.zenderex.client.streamlink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderex.GameTest;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/** StreamlinkConfig, StreamlinkLocator, StreamlinkProcess and StreamlinkPool, against the Streamlink stand-in. */
class StreamlinkTest extends GameTest {
    private static final String CHANNEL = "https://www.twitch.tv/examplestreamer";

    @Test
    void tokenIsSanitised() {
        // Padding, an OAuth prefix in any case followed by a colon or space, and quotes are
        // stripped. Too short, holding "!", or null each give an empty string.
        assertEquals("abcdefghijklmnopqrstuvwxyz", StreamlinkConfig.sanitizeToken(" OAuth:\"abcdefghijklmnopqrstuvwxyz\" "));
        assertEquals("abcdefghijklmnopqrstuvwxyz", StreamlinkConfig.sanitizeToken("oauth abcdefghijklmnopqrstuvwxyz"));
        assertEquals("", StreamlinkConfig.sanitizeToken("short"));
        assertEquals("", StreamlinkConfig.sanitizeToken("abcdefghijklmnopqrstuvwxyz!"));
        assertEquals("", StreamlinkConfig.sanitizeToken(null));
    }

    @Test
    void configAndLocator() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // The token is invalid and the path is the game directory padded with spaces. load should
        // drop the token and trim the path.
        Files.writeString(StreamlinkConfig.file(), "{\"oauthToken\": \"not a token\", \"streamlinkPath\": \" " + gameDir + " \"}");
        StreamlinkConfig.reload();
        assertFalse(StreamlinkConfig.load().hasToken());
        assertEquals(gameDir.toString(), StreamlinkConfig.load().streamlinkPath());
        // A directory is not a usable executable, and nothing else is installed here.
        assertFalse(StreamlinkLocator.available());
        useStreamlink("");
        // After useStreamlink, describe reports the absolute path of stubs/streamlink/streamlink.
        assertEquals(Path.of("stubs/streamlink/streamlink").toAbsolutePath().toString(), StreamlinkLocator.describe());
    }

    @Test
    void streamNames() {
        assertEquals("best", StreamlinkLocator.streamName(null));
        assertEquals("best", StreamlinkLocator.streamName("Auto"));
        // A label is trimmed, lowercased and followed by best as a fallback. Auto, null and a bare
        // number with no p give best alone.
        assertEquals("720p60,best", StreamlinkLocator.streamName(" 720P60 "));
        assertEquals("480p,best", StreamlinkLocator.streamName("480p"));
        assertEquals("best", StreamlinkLocator.streamName("480"));
    }

    @Test
    void processServesTheChannelWithTheTokenHeader() throws Exception {
        useStreamlink("abcdefghijklmnopqrstuvwxyz");
        StreamlinkProcess process = StreamlinkProcess.start(CHANNEL, "160p").orElseThrow();
        try {
            // playUrl is the loopback address with some port and a trailing slash.
            assertTrue(process.playUrl().matches("http://127\\.0\\.0\\.1:\\d+/"));
            HttpResponse<byte[]> response = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create(process.playUrl())).build(), HttpResponse.BodyHandlers.ofByteArray());
            // The body matches the size of the channel's GIF under stubs/streamlink/channels.
            assertEquals(Files.size(Path.of("stubs/streamlink/channels/examplestreamer.gif")), response.body().length);
            // Exactly one child process carries the token as an Authorization header on its
            // command line.
            assertEquals(1, ProcessHandle.current().descendants().filter(handle -> handle.info().commandLine().orElse("")
                .contains("--twitch-api-header=Authorization=OAuth abcdefghijklmnopqrstuvwxyz")).count());
        } finally {
            process.close();
        }
        // The process may outlive close briefly, so its end is polled.
        until(() -> !process.alive());
        // An unknown channel and a non-Twitch URL both give no process.
        assertEquals(Optional.empty(), StreamlinkProcess.start("https://www.twitch.tv/nochannelhere", "160p"));
        assertEquals(Optional.empty(), StreamlinkProcess.start("https://example.com/a.gif", "160p"));
    }

    @Test
    void logAfterTheServerIsStillRead() throws Exception {
        // A Streamlink that keeps logging once its server is up, more than a pipe holds, then exits.
        Path chatty = gameDir.resolve("streamlink");
        Files.writeString(chatty, "#!/bin/sh\necho '[cli][info] Starting server, access with one of:'\nsleep 1\n"
            + "i=0; while [ $i -lt 2000 ]; do echo \"[stream.hls][info] Segment $i complete, written while it plays\"; i=$((i+1)); done\n");
        chatty.toFile().setExecutable(true);
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(StreamlinkConfig.file(), "{\"oauthToken\": \"\", \"streamlinkPath\": \"" + chatty + "\"}");
        StreamlinkConfig.reload();
        // The script writes its server line, then about 2000 log lines. If that output were not
        // read, the script would block on a full pipe and never exit, and the wait below would not
        // end.
        StreamlinkProcess process = StreamlinkProcess.start(CHANNEL, "160p").orElseThrow();
        try {
            until(() -> !process.alive());
        } finally {
            process.close();
        }
    }

    @Test
    void poolSharesAChannelAtOneQuality() throws Exception {
        useStreamlink("");
        // A full channel URL and the bare name share one 144p process; 240p gets its own.
        StreamlinkPool.Lease first = StreamlinkPool.acquire(CHANNEL, "144p").get().orElseThrow();
        StreamlinkPool.Lease second = StreamlinkPool.acquire("examplestreamer", "144p").get().orElseThrow();
        StreamlinkPool.Lease other = StreamlinkPool.acquire(CHANNEL, "240p").get().orElseThrow();
        assertEquals(first.playUrl(), second.playUrl());
        assertNotEquals(first.playUrl(), other.playUrl());
        // A second close of the same lease does not end the process, as second stays alive.
        first.close();
        first.close();
        assertFalse(first.alive());
        assertTrue(second.alive());
        second.close();
        // Once both leases are closed, no process with 144p,best remains.
        assertEquals(0, streamlinks("144p,best"));
        // A dead process is not handed out again.
        ProcessHandle.current().descendants().filter(handle -> handle.info().commandLine().orElse("").contains("240p,best"))
            .forEach(ProcessHandle::destroyForcibly);
        until(() -> !other.alive());
        StreamlinkPool.Lease fresh = StreamlinkPool.acquire(CHANNEL, "240p").get().orElseThrow();
        // The killed 240p process is replaced, so the new lease gets a different URL.
        assertNotEquals(other.playUrl(), fresh.playUrl());
        fresh.close();
        other.close();
    }
}
