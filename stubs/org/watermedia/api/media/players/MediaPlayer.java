// Stand-in for WaterMedia (org.watermedia): the media player, as MyDisplay calls it.
package org.watermedia.api.media.players;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.*;

import org.watermedia.api.media.MRL;
import org.watermedia.api.media.engines.*;
import org.watermedia.api.util.MediaQuality;

public final class MediaPlayer {
    public enum Status { WAITING, LOADING, BUFFERING, PLAYING, PAUSED, STOPPED, ENDED, ERROR }

    private static final List<MediaPlayer> LIVE = new CopyOnWriteArrayList<>();

    static {
        Executors.newSingleThreadScheduledExecutor(Thread.ofPlatform().name("WaterMedia-Clock").daemon().factory())
                .scheduleAtFixedRate(() -> LIVE.forEach(MediaPlayer::tick), 15, 15, TimeUnit.MILLISECONDS);
    }

    private final MRL mrl;
    private final AWTEngine video;
    private final ALEngine audio;
    private Status state = Status.WAITING;
    private long baseMs;      // time at anchorNanos
    private long anchorNanos; // wall clock from which PLAYING counts
    private float speed = 1.0F;
    private int maxWidth, maxHeight;
    private boolean repeat, started, released;
    private int shown = -1;   // frame index last given to the video engine

    public MediaPlayer(MRL mrl, AWTEngine video, ALEngine audio) {
        this.mrl = mrl;
        this.video = video;
        this.audio = audio;
        LIVE.add(this);
    }

    /** Backs MediaAPI.players(). */
    public static List<MediaPlayer> live() { return List.copyOf(LIVE); }

    public synchronized boolean start() { return begin(Status.PLAYING); }
    public synchronized boolean startPaused() { return begin(Status.PAUSED); }
    public synchronized boolean pause() { return change(Status.PLAYING, Status.PAUSED); }
    public synchronized boolean resume() { return change(Status.PAUSED, Status.PLAYING); }

    /** From the current time, or from 0 after the end or a stop. */
    private boolean begin(Status to) {
        if (!canPlay()) return false;
        long from = state == Status.ENDED || state == Status.STOPPED ? 0 : time();
        state = to;
        seek(from);
        return started = true;
    }

    private boolean change(Status from, Status to) {
        if (status() != from) return false;
        reanchor();
        state = to;
        return true;
    }

    public synchronized void stop() {
        baseMs = 0;
        state = Status.STOPPED;
    }

    public synchronized void release() {
        stop();
        released = true;
        LIVE.remove(this);
        audio.release();
    }

    public synchronized boolean seek(long ms) {
        if (!canPlay()) return false;
        long duration = duration();
        baseMs = duration > 0 ? Math.clamp(ms, 0, duration) : Math.max(0, ms);
        anchorNanos = System.nanoTime();
        return true;
    }

    /** Position in ms; a clip wraps at its duration with repeat on, else ends there. */
    public synchronized long time() {
        long t = baseMs;
        if (state == Status.PLAYING) t += (long) ((System.nanoTime() - anchorNanos) / 1e6 * speed);
        long duration = duration();
        if (duration <= 0 || t < duration) return t;
        if (repeat) return t % duration;
        if (state == Status.PLAYING) {
            state = Status.ENDED;
            baseMs = duration;
        }
        return duration;
    }

    /** Restarts the clock from the current time, so nothing jumps. */
    private void reanchor() {
        baseMs = time();
        anchorNanos = System.nanoTime();
    }

    public long duration() {
        long total = 0;
        for (long delay : mrl.delays()) total += delay;
        return total;
    }

    public synchronized void speed(float speed) {
        reanchor();
        this.speed = speed;
    }

    public synchronized void repeat(boolean repeat) {
        reanchor();
        this.repeat = repeat;
    }

    public synchronized void maxSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
        shown = -1; // shows the current frame again at the new size
    }

    public synchronized float speed() { return speed; }
    public void volume(int volume) { audio.volume(volume); } // the audio engine keeps it
    public int volume() { return audio.volume(); }
    public void quality(MediaQuality quality) { } // frames stay at source size, capped by maxSize
    public boolean canSeek() { return duration() > 0; }
    public int width() { return mrl.frames().isEmpty() ? 0 : mrl.frames().get(0).getWidth(); }
    public int height() { return mrl.frames().isEmpty() ? 0 : mrl.frames().get(0).getHeight(); }

    public synchronized Status status() {
        if (mrl.status().failed()) return Status.ERROR;
        if (!mrl.status().loaded()) return Status.LOADING;
        time(); // turns PLAYING into ENDED at the end of a clip
        return state;
    }

    public boolean playing() { return status() == Status.PLAYING; }
    public boolean paused() { return status() == Status.PAUSED; }
    public boolean stopped() { return status() == Status.STOPPED; }
    public boolean ended() { return status() == Status.ENDED; }
    public boolean error() { return status() == Status.ERROR; }
    public boolean loading() { return status() == Status.LOADING; }
    public boolean buffering() { return status() == Status.BUFFERING; }
    public boolean waiting() { return status() == Status.WAITING; }
    public boolean canPlay() { return mrl.status().loaded(); }
    /** A still picture has no duration, like a live stream. */
    public boolean liveSource() { return canPlay() && duration() == 0; }

    /** Run by the clock: gives the frame at time() to the video engine when it changed. */
    private void tick() {
        BufferedImage frame;
        int width;
        int height;
        synchronized (this) {
            if (released || !started || !canPlay()) return;
            long t = time();
            long[] delays = mrl.delays();
            int index = 0;
            while (index < delays.length - 1 && t >= delays[index]) t -= delays[index++];
            if (index == shown) return;
            shown = index;
            frame = mrl.frames().get(index);
            width = maxWidth;
            height = maxHeight;
        }
        try {
            video.show(frame, width, height);
        } catch (RuntimeException ignored) {
            // A failing callback must not stop the shared clock.
        }
    }

    @Override
    public String toString() {
        return mrl.uri() + " " + status() + " " + time() + "/" + duration() + "ms speed " + speed()
                + " volume " + volume();
    }
}
