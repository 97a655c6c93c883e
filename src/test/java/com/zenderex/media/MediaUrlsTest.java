package com.zenderex.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class MediaUrlsTest {
    @Test
    void normalize() {
        assertEquals("https://www.twitch.tv/somestreamer", MediaUrls.normalize("  SomeStreamer "));
        // Mobile host, http, mixed case and a trailing /about all collapse to the plain channel
        // URL.
        assertEquals("https://www.twitch.tv/somestreamer", MediaUrls.normalize("http://m.twitch.tv/SomeStreamer/about"));
        assertEquals("https://www.twitch.tv/somestreamer", MediaUrls.normalize("twitch.tv/somestreamer"));
        assertEquals("https://www.twitch.tv/somestreamer/videos/123", MediaUrls.normalize("https://www.twitch.tv/somestreamer/videos/123"));
        // Video and clip links keep their path and case, Abc included.
        assertEquals("https://www.twitch.tv/somestreamer/clip/Abc", MediaUrls.normalize("https://www.twitch.tv/somestreamer/clip/Abc"));
        assertEquals("https://example.com/a.gif", MediaUrls.normalize("example.com/a.gif"));
        assertEquals("file:///tmp/a.gif", MediaUrls.normalize("file:///tmp/a.gif"));
        // abc comes back unchanged, although SomeStreamer above became a channel link. null and
        // blank input give an empty string.
        assertEquals("abc", MediaUrls.normalize("abc"));
        assertEquals("", MediaUrls.normalize(null));
        assertEquals("", MediaUrls.normalize("   "));
    }

    @Test
    void twitchChannelAndLive() {
        // A clips.twitch.tv link still yields its channel, while isTwitchLive reports that same
        // link as not live.
        assertEquals(Optional.of("somestreamer"), MediaUrls.twitchChannel("https://clips.twitch.tv/SomeStreamer"));
        assertEquals(Optional.empty(), MediaUrls.twitchChannel("https://example.com/somestreamer"));
        assertTrue(MediaUrls.isTwitchLive("somestreamer"));
        assertTrue(MediaUrls.isTwitchLive("https://www.twitch.tv/somestreamer"));
        assertFalse(MediaUrls.isTwitchLive("https://www.twitch.tv/somestreamer/videos/123"));
        assertFalse(MediaUrls.isTwitchLive("https://www.twitch.tv/somestreamer/clip/Abc"));
        assertFalse(MediaUrls.isTwitchLive("https://clips.twitch.tv/SomeStreamer"));
        assertFalse(MediaUrls.isTwitchLive(null));
    }
}
