/*
 * Turns a Twitch channel reference into the URL of one HLS stream variant by chaining three steps
 * inside resolveHls: a GraphQL POST that returns a playback token and signature, a GET of the
 * master playlist signed with them, and a regex pass over that playlist that picks one variant.
 * The channel name comes from MediaUrls.twitchChannel, so both bare names and twitch.tv URLs are
 * accepted. The only shared state is one static HttpClient, and the Token and Variant records just
 * carry data from one step to the next. Every exception thrown along the way is caught in
 * resolveHls, logged, and turned into an empty Optional.
 */
package com.zenderex.media;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenderex.MyDisplay;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves a Twitch stream (channel) to an HLS variant URL.
 *
 * <p>The flow:</p>
 * <ol>
 *   <li>POST a {@code PlaybackAccessToken_Template} GraphQL query to
 *       {@code gql.twitch.tv} with a client id.</li>
 *   <li>GET {@code usher.ttvnw.net/api/channel/hls/<channel>.m3u8?...&token=...&sig=...}.</li>
 *   <li>Parse the master playlist, pick the variant matching the requested
 *       quality (or the highest resolution when "auto").</li>
 * </ol>
 *
 * <p>Any failure yields an empty result.</p>
 */
public final class AlternateTwitchPlayer {
    /**
     * Sent as the Client-ID header on both the GraphQL request and the playlist request.
     */
    private static final String CLIENT_ID = "YOUR_TWITCH_CLIENT_ID";
    private static final String GQL_URL = "https://gql.twitch.tv/gql";
    private static final String PLAYBACK_QUERY = """
        query PlaybackAccessToken_Template($login: String!, $isLive: Boolean!, $vodID: ID!, $isVod: Boolean!, $playerType: String!) {
          streamPlaybackAccessToken(channelName: $login, params: {platform: \"web\", playerBackend: \"mediaplayer\", playerType: $playerType}) @include(if: $isLive) {
            value
            signature
          }
          videoPlaybackAccessToken(id: $vodID, params: {platform: \"web\", playerBackend: \"mediaplayer\", playerType: $playerType}) @include(if: $isVod) {
            value
            signature
          }
        }
        """;

    /**
     * Group 1 is the attribute text of an #EXT-X-STREAM-INF tag and group 2 the http(s) URL on the
     * very next line, so each match becomes one variant.
     */
    private static final Pattern STREAM_INF = Pattern.compile("#EXT-X-STREAM-INF:([^\\n]+)\\n(https?://\\S+)");
    /**
     * Only group 2, the height, is used later.
     */
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");
    /**
     * Captures the quoted NAME value, for example 720p60 from NAME="720p60", which pickVariant
     * matches against the requested quality.
     */
    private static final Pattern NAME = Pattern.compile("NAME=\"([^\"]+)\"");

    /**
     * One client is shared by every call; each request also sets its own 10 second timeout on top
     * of this 8 second connect timeout.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(8))
        .followRedirects(HttpClient.Redirect.NORMAL)
        .build();

    private AlternateTwitchPlayer() {
    }

    /**
     * Returns empty without any network traffic when no channel name can be found; the token must
     * be fetched first because the playlist URL is signed with it.
     */
    public static Optional<String> resolveHls(String rawUrl, String preferredQuality) {
        Optional<String> channel = MediaUrls.twitchChannel(rawUrl);
        if (channel.isEmpty()) {
            return Optional.empty();
        }

        try {
            Token token = fetchToken(channel.get());
            String master = fetchMasterPlaylist(channel.get(), token);
            return pickVariant(master, preferredQuality);
        } catch (Exception exception) {
            MyDisplay.LOGGER.warn("Alternate Player: impossible de résoudre {} : {}", channel.get(), exception.toString());
            return Optional.empty();
        }
    }

    /**
     * Posts a body of operationName, query and variables, and returns the token value and
     * signature. It throws IOException on a non-2xx status or when the token is absent or JSON
     * null, and other malformed bodies surface as Gson or null-pointer runtime exceptions, which
     * resolveHls also catches.
     */
    private static Token fetchToken(String channel) throws IOException, InterruptedException {
        JsonObject variables = new JsonObject();
        variables.addProperty("isLive", true);
        variables.addProperty("login", channel);
        variables.addProperty("isVod", false);
        variables.addProperty("vodID", "");
        variables.addProperty("playerType", "embed");

        JsonObject body = new JsonObject();
        body.addProperty("operationName", "PlaybackAccessToken_Template");
        body.addProperty("query", PLAYBACK_QUERY);
        body.add("variables", variables);

        HttpRequest request = HttpRequest.newBuilder(URI.create(GQL_URL))
            .timeout(Duration.ofSeconds(10))
            .header("Client-ID", CLIENT_ID)
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
            .build();

        HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        if (response.statusCode() < 200 || response.statusCode() >= 300) {
            throw new IOException("Twitch GQL HTTP " + response.statusCode());
        }
        JsonObject root = JsonParser.parseString(response.body()).getAsJsonObject();
        JsonObject data = root.getAsJsonObject("data");
        if (data == null || !data.has("streamPlaybackAccessToken") || data.get("streamPlaybackAccessToken").isJsonNull()) {
            throw new IOException("Pas de token de lecture — le canal est peut-être hors-ligne");
        }
        JsonObject token = data.getAsJsonObject("streamPlaybackAccessToken");
        return new Token(token.get("value").getAsString(), token.get("signature").getAsString());
    }

    private static String fetchMasterPlaylist(String channel, Token token) throws IOException, InterruptedException {
        // The channel goes into the path as is, since MediaUrls only yields letters, digits and
        // underscores; sig and token are URL-encoded because they are arbitrary strings taken from
        // the GraphQL response.
        String url = "https://usher.ttvnw.net/api/channel/hls/" + channel + ".m3u8?allow_source=true&allow_audio_only=true&fast_bread=true&playlist_include_framerate=true&reassignments_supported=true&player_backend=mediaplayer&player_type=embed&supported_codecs=avc1"
            + "&sig=" + URLEncoder.encode(token.signature(), StandardCharsets.UTF_8)
            + "&token=" + URLEncoder.encode(token.value(), StandardCharsets.UTF_8);

        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
            .timeout(Duration.ofSeconds(10))
            .header("Client-ID", CLIENT_ID)
            .GET()
            .build();
        HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        if (response.statusCode() < 200 || response.statusCode() >= 300) {
            throw new IOException("Twitch usher HTTP " + response.statusCode());
        }
        return response.body();
    }

    /**
     * Collects every variant in playlist order, then selects one by the requested quality, falling
     * back to the tallest variant; empty only when the playlist yields no variant at all.
     */
    private static Optional<String> pickVariant(String master, String preferredQuality) {
        List<Variant> variants = new ArrayList<>();
        Matcher matcher = STREAM_INF.matcher(master);
        while (matcher.find()) {
            String info = matcher.group(1);
            String url = matcher.group(2);

            // A variant without RESOLUTION keeps height 0, so it sorts lowest when picking the
            // tallest.
            int height = 0;
            Matcher res = RESOLUTION.matcher(info);
            if (res.find()) {
                height = Integer.parseInt(res.group(2));
            }
            String name = "";
            Matcher nameMatcher = NAME.matcher(info);
            if (nameMatcher.find()) {
                name = nameMatcher.group(1);
            }
            variants.add(new Variant(url, height, name));
        }

        if (variants.isEmpty()) {
            return Optional.empty();
        }

        // Null counts as auto; the value is trimmed and lowercased, so " Source " behaves like
        // "source" and selects the greatest height.
        String wanted = preferredQuality == null ? "auto" : preferredQuality.trim().toLowerCase(Locale.ROOT);
        if (wanted.isEmpty() || wanted.equals("auto") || wanted.equals("source")) {
            return variants.stream()
                .max(Comparator.comparingInt(Variant::height))
                .map(Variant::url);
        }

        // For each variant in order the tests are: name contains the request, height equals an
        // all-digit request, then height equals the digits before the first p. The first variant
        // passing any test wins, so "60" matches a variant named "1080p60" by name before any
        // height is compared, and an empty name never matches.
        for (Variant variant : variants) {
            String label = variant.name().toLowerCase(Locale.ROOT);
            if (label.contains(wanted)) {
                return Optional.of(variant.url());
            }
            // A digit string too long for int makes parseInt throw, which resolveHls turns into an
            // empty result.
            if (wanted.matches("\\d+") && variant.height() == Integer.parseInt(wanted)) {
                return Optional.of(variant.url());
            }
            if (wanted.matches("\\d+p.*")) {
                // For "720p60" the first 'p' sits at index 3, so target is 720 and any variant 720
                // pixels tall matches.
                int target = Integer.parseInt(wanted.substring(0, wanted.indexOf('p')));
                if (variant.height() == target) {
                    return Optional.of(variant.url());
                }
            }
        }

        // Nothing matched the request, so the tallest variant is used as for auto.
        return variants.stream()
            .max(Comparator.comparingInt(Variant::height))
            .map(Variant::url);
    }

    /**
     * Value and signature from the GraphQL response, passed together into the playlist query
     * string.
     */
    private record Token(String value, String signature) {
    }

    /**
     * Height is 0 and name is empty when the playlist omits RESOLUTION or NAME.
     */
    private record Variant(String url, int height, String name) {
    }
}
