// Stand-in for WaterMedia (org.watermedia): the entry points MyDisplay calls.
package org.watermedia.api.media;

import java.net.URI;
import java.util.List;
import java.util.concurrent.*;
import java.util.function.Supplier;

import org.watermedia.api.media.engines.*;
import org.watermedia.api.media.players.MediaPlayer;

public final class MediaAPI {
    private static final ExecutorService LOADER =
            Executors.newCachedThreadPool(Thread.ofPlatform().name("WaterMedia-Loader").daemon().factory());

    private MediaAPI() { }

    /** The stand-in decoder (ImageIO) is always there. */
    public static boolean ffmpegLoaded() { return true; }

    /** A new source that starts loading in the background. */
    public static MRL mrl(URI uri) { return new MRL(uri, LOADER); }

    public static AWTEngine awtEngine(Runnable onFrame) { return new AWTEngine(onFrame); }

    public static ALEngine alEngine() { return new ALEngine(); }

    public static MediaPlayer createPlayer(MRL mrl, Supplier<AWTEngine> video, Supplier<ALEngine> audio) {
        return new MediaPlayer(mrl, video.get(), audio.get());
    }

    /** Players created and not yet released. */
    public static List<MediaPlayer> players() { return MediaPlayer.live(); }
}
