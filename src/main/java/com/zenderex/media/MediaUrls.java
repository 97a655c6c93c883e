package com.zenderex.media;

import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MediaUrls {
    /**
     * Whole string of 4 to 25 letters, digits or underscores, treated as a bare channel name.
     */
    private static final Pattern TWITCH_CHANNEL = Pattern.compile("^[a-zA-Z0-9_]{4,25}$");
    /**
     * Unanchored and used with find, so "twitch.tv/Foo_Bar/videos/123" still yields "foo_bar";
     * callers exclude such links by checking the path themselves.
     */
    private static final Pattern TWITCH_URL = Pattern.compile(
        "(?:https?://)?(?:www\\.|m\\.|clips\\.)?twitch\\.tv/([a-zA-Z0-9_]{4,25})",
        Pattern.CASE_INSENSITIVE
    );

    private MediaUrls() {
    }

    public static String normalize(String raw) {
        if (raw == null) {
            return "";
        }

        String value = raw.trim();
        if (value.isEmpty()) {
            return "";
        }

        if (TWITCH_CHANNEL.matcher(value).matches()) {
            return "https://www.twitch.tv/" + value.toLowerCase(Locale.ROOT);
        }

        Optional<String> twitch = twitchChannel(value);
        // Video and clip links also yield a channel name, so they are left for the later steps
        // instead of becoming a channel page.
        if (twitch.isPresent() && !value.toLowerCase(Locale.ROOT).contains("/videos/") && !value.toLowerCase(Locale.ROOT).contains("/clip/")) {
            return "https://www.twitch.tv/" + twitch.get();
        }

        if (!value.contains("://") && value.contains(".")) {
            return "https://" + value;
        }

        return value;
    }

    public static Optional<String> twitchChannel(String raw) {
        if (raw == null || raw.isBlank()) {
            return Optional.empty();
        }

        String value = raw.trim();
        if (TWITCH_CHANNEL.matcher(value).matches()) {
            return Optional.of(value.toLowerCase(Locale.ROOT));
        }

        Matcher matcher = TWITCH_URL.matcher(value);
        if (matcher.find()) {
            return Optional.of(matcher.group(1).toLowerCase(Locale.ROOT));
        }

        return Optional.empty();
    }

    public static boolean isTwitchLive(String raw) {
        if (raw == null) {
            return false;
        }
        String lower = raw.toLowerCase(Locale.ROOT);
        if (lower.contains("/videos/") || lower.contains("/clip/") || lower.contains("clips.twitch.tv")) {
            return false;
        }
        return twitchChannel(raw).isPresent();
    }
}
