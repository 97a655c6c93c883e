/*
 * Wraps WaterMedia for the display sessions. It reports whether FFmpeg is loaded, builds locators
 * and players, maps quality labels to WaterMedia qualities, and turns decoded AWT frames into RGBA
 * bytes in a NativeImage. createPlayback wires an AWT engine whose frame callback bumps a counter
 * kept in the Playback. Callers poll that counter to learn when a new frame exists before asking
 * for its size and a copy. Most Playback methods forward straight to the MediaPlayer, while width,
 * height and copyFrame read the engine's current image.
 */
package com.zenderex.client.media;

import com.mojang.blaze3d.platform.NativeImage;
import com.zenderex.MyDisplay;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.watermedia.api.media.MRL;
import org.watermedia.api.media.MediaAPI;
import org.watermedia.api.media.engines.AWTEngine;
import org.watermedia.api.media.players.MediaPlayer;
import org.watermedia.api.util.MediaQuality;

/**
 * Pont vers l'API WATERMeDIA : création du lecteur et copie des frames décodées.
 */
public final class WaterMediaBackend {
    /**
     * Résolution maximale des frames décodées : 720p.
     */
    private static final int MAX_WIDTH = 1280;
    private static final int MAX_HEIGHT = 720;

    private WaterMediaBackend() {
    }

    public static boolean isAvailable() {
        try {
            // Catching Throwable also turns linkage errors from a missing library into false.
            return MediaAPI.ffmpegLoaded();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static MRL mrl(URI uri) {
        return MediaAPI.mrl(uri);
    }

    public static boolean isMrlReady(MRL mrl) {
        // A locator without a status is neither ready nor failed, so callers keep waiting.
        return mrl != null && mrl.status() != null && mrl.status().loaded();
    }

    public static boolean isMrlFailed(MRL mrl) {
        return mrl != null && mrl.status() != null && mrl.status().failed();
    }

    public static Playback createPlayback(MRL mrl) {
        // Starts at 0, so 0 means no frame has been produced yet.
        AtomicLong generation = new AtomicLong();
        // Chaque nouvelle frame incrémente le compteur de génération.
        AWTEngine gfx = MediaAPI.awtEngine(generation::incrementAndGet);
        // The graphics supplier returns the same engine kept in the Playback, which later reads
        // its frames and releases it.
        MediaPlayer player = MediaAPI.createPlayer(mrl, () -> gfx, () -> MediaAPI.alEngine());
        // Decoding is capped at 1280×720 whatever quality is requested.
        player.maxSize(MAX_WIDTH, MAX_HEIGHT);
        MyDisplay.LOGGER.info("Lecteur WaterMedia créé (ffmpeg={}, awt={})",
                MediaAPI.ffmpegLoaded(), gfx != null);
        return new Playback(player, gfx, generation);
    }

    /** Traduction du libellé de qualité de l'UI vers WATERMeDIA. */
    public static MediaQuality qualityFromLabel(String label) {
        // Null or blank gives HIGH; "auto" and "source" give HIGHEST. 2160, 1440, 1080 and 720 give
        // 720, matching the decode cap; "720p60" gives 720, and unknown labels default to 720.
        if (label == null || label.isBlank()) {
            return MediaQuality.HIGH;
        }
        String normalized = label.toLowerCase(Locale.ROOT);
        if (normalized.equals("auto") || normalized.equals("source")) {
            return MediaQuality.HIGHEST;
        }
        int height = 720;
        // "1440" is tested before "144", so a 1440 label never falls into the 160 branch.
        if (normalized.contains("2160") || normalized.contains("1440") || normalized.contains("1080")
                || normalized.contains("720")) {
            height = 720;
        } else if (normalized.contains("480")) {
            height = 480;
        } else if (normalized.contains("360")) {
            height = 360;
        } else if (normalized.contains("160") || normalized.contains("144")) {
            // "480p" gives 480 and "360p30" gives 360, while both "160p" and "144p" give 160.
            height = 160;
        }
        return MediaQuality.of(height);
    }

    /**
     * Pairs a player with its AWT engine and frame counter. The session holds one at a time and
     * passes it to release when it is discarded.
     */
    public static final class Playback {
        private final MediaPlayer player;
        private final AWTEngine gfx;
        private final AtomicLong generation;

        public Playback(MediaPlayer player, AWTEngine gfx, AtomicLong generation) {
            this.player = player;
            this.gfx = gfx;
            this.generation = generation;
        }

        public boolean start() {
            return player.start();
        }

        public boolean startPaused() {
            return player.startPaused();
        }

        public boolean resume() {
            return player.resume();
        }

        public boolean pause() {
            return player.pause();
        }

        public boolean seek(long ms) {
            return player.seek(ms);
        }

        public long time() {
            return player.time();
        }

        public long duration() {
            return player.duration();
        }

        public boolean canSeek() {
            return player.canSeek();
        }

        public float speed() {
            return player.speed();
        }

        public void speed(float speed) {
            player.speed(speed);
        }

        public void stop() {
            player.stop();
        }

        /**
         * Libère tout. Le lecteur est stoppé avant d'être libéré.
         */
        public void release() {
            // Each step has its own try, so a failing stop or player release still lets the engine
            // be released.
            try {
                player.stop();
            } catch (Exception ignored) {
            }
            try {
                player.release();
            } catch (Exception ignored) {
            }
            try {
                gfx.release();
            } catch (Exception ignored) {
            }
        }

        public void volume(int percent) {
            player.volume(percent);
        }

        public void repeat(boolean repeat) {
            player.repeat(repeat);
        }

        public boolean playing() {
            return player.playing();
        }

        public boolean loading() {
            return player.loading();
        }

        public boolean buffering() {
            return player.buffering();
        }

        public boolean waiting() {
            return player.waiting();
        }

        public boolean paused() {
            return player.paused();
        }

        public boolean stopped() {
            return player.stopped();
        }

        public boolean ended() {
            return player.ended();
        }

        public boolean error() {
            return player.error();
        }

        public boolean liveSource() {
            return player.liveSource();
        }

        public boolean canPlay() {
            return player.canPlay();
        }

        public MediaPlayer.Status status() {
            return player.status();
        }

        /** Transmet la qualité voulue au lecteur. */
        public void quality(MediaQuality quality) {
            player.quality(quality);
        }

        /** Taille source : priorité à la frame AWT réelle, sinon metadata. */
        public int width() {
            // The decoded image comes first because copyFrame needs its exact size. Otherwise the
            // player metadata is used when positive, else the engine's own width.
            BufferedImage frame = gfx.image();
            if (frame != null) {
                return frame.getWidth();
            }
            int metadata = player.width();
            return metadata > 0 ? metadata : gfx.width();
        }

        public int height() {
            BufferedImage frame = gfx.image();
            if (frame != null) {
                return frame.getHeight();
            }
            int metadata = player.height();
            return metadata > 0 ? metadata : gfx.height();
        }

        public long frameGeneration() {
            return generation.get();
        }

        public boolean copyFrame(NativeImage destination) {
            BufferedImage frame = gfx.image();
            // Every false return happens before any write, so the destination keeps its previous
            // contents.
            if (frame == null || destination == null) {
                return false;
            }
            int width = frame.getWidth();
            int height = frame.getHeight();
            if (width != destination.getWidth() || height != destination.getHeight()) {
                return false;
            }
            // Only int-backed rasters are copied, and any other buffer type returns false.
            if (!(frame.getRaster().getDataBuffer() instanceof DataBufferInt data)) {
                return false;
            }
            int[] argb = data.getData();
            ByteBuffer pixels = destination.getPixelBytes();
            // An int array shorter than width × height is rejected instead of reading past its
            // end.
            if (pixels == null || argb.length < width * height) {
                return false;
            }

            pixels.clear();
            int count = width * height;
            // Each ARGB int becomes four bytes, with alpha forced opaque. For example, 0x80FF8000
            // gives R 0xFF, G 0x80, B 0x00 and A 0xFF.
            for (int i = 0; i < count; i++) {
                int p = argb[i];
                pixels.put((byte) ((p >> 16) & 0xFF)); // R
                pixels.put((byte) ((p >> 8) & 0xFF));  // G
                pixels.put((byte) (p & 0xFF));         // B
                pixels.put((byte) 0xFF);               // A
            }
            // After flip, the position is 0 and the limit is width × height × 4.
            pixels.flip();
            return true;
        }
    }
}
