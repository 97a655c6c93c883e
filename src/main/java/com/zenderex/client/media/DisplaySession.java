/*
 * Keeps one screen block's client playback in step with its block entity. Each sync copies the
 * entity's settings and restarts the player when the URL, player choice or quality changes. It
 * then advances playback, sets the volume by listener distance and uploads the newest decoded
 * frame to a GPU texture. A media is opened either directly or through a Streamlink lease resolved
 * asynchronously, then as a WaterMedia MRL that is polled until loaded before a Playback is built.
 * The target position comes from the shared game clock (start tick plus paused offset), so every
 * client seeks or adjusts speed toward the same point. Player and lease teardown runs on a daemon
 * pool, while textures are closed on the calling thread.
 */
package com.zenderex.client.media;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.zenderex.MyDisplay;
import com.zenderex.block.ScreenBounds;
import com.zenderex.block.entity.DisplayBlock;
import com.zenderex.block.entity.DisplayBlockEntity;
import com.zenderex.client.streamlink.StreamlinkConfig;
import com.zenderex.client.streamlink.StreamlinkLocator;
import com.zenderex.client.streamlink.StreamlinkPool;
import com.zenderex.media.MediaUrls;

import java.net.URI;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

import org.watermedia.api.media.MRL;
import org.watermedia.api.media.players.MediaPlayer;

/**
 * Session de lecture client propre à un bloc écran.
 */
public final class DisplaySession {
    /**
     * Daemon threads, so a player or Streamlink lease release still running never keeps the JVM
     * alive at exit. The cached pool lets a slow release run beside another instead of queuing
     * behind it.
     */
    private static final ExecutorService RELEASER = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "MyDisplay-Release");
        thread.setDaemon(true);
        return thread;
    });

    private final BlockPos pos;
    private String url = "";
    /**
     * URL actually handed to WaterMedia: the block URL, or the Streamlink play URL when a lease
     * was obtained. It is empty until openMedia runs, and a ".m3u8" in it marks the source as
     * live.
     */
    private String resolvedUrl = "";
    private float width = ScreenBounds.DEFAULT_WIDTH;
    private float height = ScreenBounds.DEFAULT_HEIGHT;
    /**
     * Radius beyond which the screen is silent. It is overwritten from the block entity on every
     * sync.
     */
    private float audioDistance = 32.0F;
    private boolean playing = true;
    private boolean loop = true;
    private boolean alternatePlayer = false;
    private String quality = "720p60";
    private Direction facing = Direction.NORTH;

    /**
     * Locator being prepared. While it is non-null and playback is null, updatePlaybackState keeps
     * polling it for loaded or failed.
     */
    private MRL mrl;
    private WaterMediaBackend.Playback playback;
    /**
     * Shown in the UI, but also read back by isFailed and sync, which match on its text. Changing
     * these strings therefore changes failure detection and the backend-missing retry.
     */
    private String status = "En attente d'une URL";
    /**
     * True once start or startPaused was issued for the current playback. Clearing it asks a later
     * sync to start again.
     */
    private boolean startIssued;
    private long lastStartMs;
    /**
     * Game tick at which playback is scheduled to begin. 0 or less means no scheduled start, so
     * there is no preload wait and no elapsed time.
     */
    private long startGameTime;
    private long pausedTimeMs;
    /**
     * Tick of the last corrective seek, used to space VOD seeks at least 15 ticks apart.
     */
    private long lastSeekGameTime;
    /**
     * Tick at which this client actually started or resumed playback. Long.MIN_VALUE means not
     * yet, which disables the late-join check.
     */
    private long startedAtGameTime = Long.MIN_VALUE;
    /**
     * Last player status written to the log, so each status change is logged once rather than
     * every sync.
     */
    private MediaPlayer.Status lastLoggedStatus;
    private StreamlinkPool.Lease streamlink;
    /**
     * Streamlink resolution still in flight. It is non-null only between restartPlayback and the
     * sync that finds it done.
     */
    private CompletableFuture<Optional<StreamlinkPool.Lease>> pendingResolve;

    private GpuTexture gpuTexture;
    private GpuTextureView gpuTextureView;
    private NativeImage nativeImage;
    private int textureWidth;
    private int textureHeight;
    /**
     * Frame counter value of the last uploaded frame. 0 means none, so any decoded frame counts as
     * new.
     */
    private long lastFrameGeneration;

    public DisplaySession(BlockPos pos) {
        this.pos = pos.immutable();
    }

    public BlockPos pos() {
        return pos;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public Direction facing() {
        return facing;
    }

    public String status() {
        return status;
    }

    /** Ligne de diagnostic : état réel de la session. */
    public String debugLine() {
        String player = playback == null ? "-" : String.valueOf(playback.status());
        return this.pos.toShortString()
                + " ui=" + this.status
                + " player=" + player
                + " streamlink=" + (this.streamlink != null && this.streamlink.alive())
                + " turbo=" + StreamlinkConfig.load().hasToken()
                + " frame=" + (this.gpuTextureView != null)
                + " startIssued=" + this.startIssued;
    }

    public boolean isLive() {
        return this.playback != null && this.playback.playing();
    }

    public boolean isFailed() {
        // Matches the error statuses set in this class ("Erreur …", "Impossible de démarrer",
        // "Média illisible").
        return this.status != null && (this.status.startsWith("Erreur")
                || this.status.contains("Impossible") || this.status.contains("illisible"));
    }

    public GpuTextureView textureView() {
        return gpuTextureView;
    }

    public void sync(DisplayBlockEntity blockEntity, Minecraft minecraft) {
        // Settings are copied before the media-change check so the restart and the playback steps
        // below see current values.
        this.facing = blockEntity.getBlockState().getValue(DisplayBlock.FACING);
        this.width = blockEntity.getScreenWidth();
        this.height = blockEntity.getScreenHeight();
        this.audioDistance = blockEntity.getAudioDistance();
        // The repeat flag is pushed only when the setting flips on a live player. A new playback
        // picks it up in updatePlaybackState.
        if (this.playback != null && this.loop != blockEntity.isLoop()) {
            this.playback.repeat(blockEntity.isLoop());
        }
        this.loop = blockEntity.isLoop();
        this.startGameTime = blockEntity.getStartGameTime();
        this.pausedTimeMs = blockEntity.getPausedTimeMs();

        String newUrl = blockEntity.getUrl();
        // A change to URL, player path or quality tears the session down and reopens it, because
        // the Streamlink lease and the MRL both depend on them.
        boolean mediaChanged = !Objects.equals(this.url, newUrl)
                || this.alternatePlayer != blockEntity.isAlternatePlayer()
                || !Objects.equals(this.quality, blockEntity.getQuality());
        this.alternatePlayer = blockEntity.isAlternatePlayer();
        this.quality = blockEntity.getQuality();
        // The second branch retries a session stuck on the backend-missing status once the backend
        // reports ready. In that state nothing is open and nothing is pending.
        if (mediaChanged) {
            this.url = newUrl;
            restartPlayback();
        } else if (!this.url.isBlank() && this.playback == null && this.mrl == null
                && this.pendingResolve == null && WaterMediaBackend.isAvailable()
                && this.status.contains("manquant")) {
            restartPlayback();
        }

        // Runs after any restart so a freshly created playback gets its state, volume and first
        // frame in this same call.
        this.playing = blockEntity.isPlaying();
        updatePlaybackState(minecraft);
        updateSpatialVolume(minecraft);
        pullVideoFrame(minecraft);
    }

    public void close() {
        releasePlayer();
        releaseTexture();
    }

    private void restartPlayback() {
        // Releasing first resets the counters and hands the old player and any lease to the
        // release pool before anything new is opened.
        releasePlayer();
        this.mrl = null;
        this.resolvedUrl = "";

        if (this.url.isBlank()) {
            this.status = "Aucune URL";
            return;
        }
        if (!WaterMediaBackend.isAvailable()) {
            // The word "manquant" in this status is what sync watches to retry once FFmpeg is
            // loaded.
            this.status = "WATERMeDIA manquant";
            MyDisplay.LOGGER.warn("WaterMedia/FFmpeg pas encore prêt (ffmpegLoaded=false)");
            return;
        }
        // Chemin alternatif : Streamlink (opt-in) avec ou sans jeton de session.
        if (this.alternatePlayer && MediaUrls.isTwitchLive(this.url)) {
            if (!StreamlinkLocator.available()) {
                this.status = "Streamlink manquant, Twitch anonyme…";
                openMedia(this.url);
                return;
            }
            this.status = StreamlinkConfig.load().hasToken()
                    ? "Streamlink + Turbo : connexion…"
                    : "Streamlink sans jeton (pubs possibles)…";
            String source = this.url;
            String requestedQuality = this.quality;
            // The result is polled in updatePlaybackState. If the session restarts first,
            // releasePlayer closes any lease this future still yields. Screens on the same channel
            // and quality share one process through the pool.
            this.pendingResolve = StreamlinkPool.acquire(source, requestedQuality);
            return;
        }
        openMedia(this.url);
    }

    private void updatePlaybackState(Minecraft minecraft) {
        // join is reached only after isDone, so it returns without blocking. A resolution that
        // failed lands in the catch and falls back to the block URL.
        if (this.pendingResolve != null && this.pendingResolve.isDone()) {
            try {
                Optional<StreamlinkPool.Lease> resolved = this.pendingResolve.join();
                this.pendingResolve = null;
                if (resolved.isPresent()) {
                    this.streamlink = resolved.get();
                    this.status = "Streamlink prêt, ouverture…";
                    // The lease is stored before opening so releasePlayer closes it on the next
                    // restart.
                    openMedia(this.streamlink.playUrl());
                } else {
                    this.status = "Streamlink indisponible, Twitch direct…";
                    openMedia(this.url);
                }
            } catch (Exception e) {
                this.pendingResolve = null;
                this.status = "Erreur Streamlink";
                openMedia(this.url);
            }
        }
        // A playback is built once, when the MRL reports loaded. Until then each sync only
        // refreshes the status, and a failed or unusable MRL is dropped.
        if (this.mrl != null && this.playback == null) {
            if (WaterMediaBackend.isMrlFailed(this.mrl)) {
                this.status = "Média illisible";
                this.mrl = null;
            } else if (WaterMediaBackend.isMrlReady(this.mrl)) {
                try {
                    this.playback = WaterMediaBackend.createPlayback(this.mrl);
                    this.playback.repeat(this.loop);
                    this.playback.quality(WaterMediaBackend.qualityFromLabel(this.quality));
                    // With startIssued cleared, syncPlayerLifecycle issues start (or startPaused
                    // before a scheduled tick) on this same sync.
                    this.startIssued = false;
                    this.lastStartMs = 0L;
                    this.lastLoggedStatus = null;
                    this.status = "Lecteur prêt";
                } catch (Exception e) {
                    MyDisplay.LOGGER.warn("Impossible de créer le lecteur : {}", e.toString());
                    this.status = "Erreur lecteur";
                    this.mrl = null;
                }
            } else {
                this.status = "Chargement du média…";
            }
        }

        if (this.playback == null) {
            return;
        }

        try {
            // Player errors here are logged and shown as a status instead of escaping sync.
            syncPlayerLifecycle(minecraft);
        } catch (Exception exception) {
            this.status = "Erreur lecture";
            MyDisplay.LOGGER.warn("Lecture écran {} : {}", this.pos.toShortString(), exception.toString());
        }
    }

    private void syncPlayerLifecycle(Minecraft minecraft) {
        // Without a loaded level the clock reads 0, which lands before any scheduled start tick.
        long gameTime = minecraft.level == null ? 0L : minecraft.level.getGameTime();
        long targetMs = targetMediaTime(gameTime);
        // When paused, the position is first aligned on the clock (a VOD seeks to pausedTimeMs).
        // Then only a player that is neither paused nor stopped is paused.
        if (!this.playing) {
            resyncToClock(gameTime, targetMs, true);
            if (!this.playback.paused() && !this.playback.stopped()) {
                this.playback.pause();
            }
            this.status = "Pause";
            return;
        }

        MediaPlayer.Status status = this.playback.status();
        if (status != this.lastLoggedStatus) {
            MyDisplay.LOGGER.info("Écran {} WaterMedia: {}", this.pos.toShortString(), status);
            this.lastLoggedStatus = status;
        }

        // With a start tick still in the future, the media is opened paused once and held paused
        // until that tick.
        if (this.startGameTime > 0L && gameTime < this.startGameTime) {
            // Préchargement d'avance : on démarre en pause chargée et on attend le coup d'envoi.
            if (!this.startIssued) {
                this.playback.startPaused();
                this.startIssued = true;
                this.lastStartMs = System.currentTimeMillis();
            } else if (!this.playback.paused() && !this.playback.stopped()) {
                this.playback.pause();
            }
            long remainingTicks = this.startGameTime - gameTime;
            // Ticks are rounded up to whole seconds at 20 per second, with a floor of 1. For
            // example, 21 ticks show 2 s, 20 ticks show 1 s and 1 tick shows 1 s.
            long remainingSeconds = Math.max(1L, (remainingTicks + 19L) / 20L);
            this.status = "Synchro " + remainingSeconds + "s";
            return;
        }

        long now = System.currentTimeMillis();

        // Lecture en cours : on recadre sur l'horloge globale.
        if (this.playback.playing()) {
            resyncToClock(gameTime, targetMs, false);
            this.status = isLiveStream() ? "LIVE" : "Lecture";
            return;
        }

        // Nothing is issued while the player is loading or buffering.
        if (this.playback.loading() || this.playback.buffering()) {
            this.status = this.playback.buffering() ? "Buffering…" : "Chargement…";
            return;
        }

        // When the last start is more than 5 s old, startIssued is cleared so the start branch
        // below retries within this same call. Within 5 s the error status stays.
        if (this.playback.error()) {
            this.status = "Erreur flux";
            if (this.startIssued && now - this.lastStartMs > 5_000L) {
                this.startIssued = false;
            }
        }

        // A player left paused after a start, such as the preloaded one once the start tick has
        // passed, is resumed. The resume tick then feeds the late-join check.
        if (this.playback.paused() && this.startIssued && !this.playback.error()) {
            this.playback.resume();
            this.startedAtGameTime = gameTime;
            this.status = "Reprise…";
            return;
        }

        if (!this.startIssued) {
            boolean started = this.playback.start();
            this.startIssued = true;
            this.lastStartMs = now;
            this.startedAtGameTime = gameTime;
            this.status = started ? "Connexion…" : "Impossible de démarrer";
            MyDisplay.LOGGER.info("Démarrage écran {} ok={} canPlay={}",
                    this.pos.toShortString(), started, this.playback.canPlay());
            return;
        }

        if (this.playback.waiting()) {
            this.status = "Connexion…";
            return;
        }

        // Relance uniquement après fin ou arrêt, passé un délai de grâce de 2 s.
        if ((this.playback.ended() || this.playback.stopped()) && now - this.lastStartMs > 2_000L) {
            // Clearing startIssued makes the next sync call start again.
            this.startIssued = false;
            this.status = this.playback.ended() ? "Terminé" : "Arrêté";
            return;
        }

        if (!this.playback.error()) {
            // Fallback when no earlier case matched: the raw player status name is shown.
            this.status = status == null ? "Connexion…" : status.name();
        }
    }

    /** Position (ms) à laquelle le média doit se trouver selon l'horloge globale synchronisée. */
    private long targetMediaTime(long gameTime) {
        // Paused means frozen at pausedTimeMs. Playing adds 50 ms per tick since startGameTime:
        // pausedTimeMs 10 000 and 100 ticks give 15 000 ms. Before the start tick, or while no start
        // is stamped (startGameTime 0), the elapsed part is 0.
        if (!this.playing) {
            return Math.max(0L, this.pausedTimeMs);
        }
        long ticksSinceStart = this.startGameTime > 0L ? Math.max(0L, gameTime - this.startGameTime) : 0L;
        return Math.max(0L, this.pausedTimeMs + ticksSinceStart * 50L);
    }

    /** Vrai pour une source live, Twitch live ou un flux HLS (.m3u8). */
    private boolean isLiveStream() {
        if (this.playback == null) {
            return false;
        }
        // Any one signal is enough. The Twitch test reads the block URL, the suffix test the
        // resolved one.
        return this.playback.liveSource()
                || MediaUrls.isTwitchLive(this.url)
                || this.resolvedUrl.toLowerCase(Locale.ROOT).contains(".m3u8");
    }

    /** Recale le décodeur sur l'horloge : seek pour la VOD, ajustement de vitesse pour le live. */
    private void resyncToClock(long gameTime, long targetMs, boolean paused) {
        // No correction is made while buffering or loading; a later sync tries again.
        if (this.playback == null || this.playback.buffering() || this.playback.loading()) {
            return;
        }
        boolean live = isLiveStream();
        // A late join means this client started more than 40 ticks (2 s at 50 ms per tick) after
        // the scheduled start tick.
        boolean lateJoin = this.startedAtGameTime != Long.MIN_VALUE && this.startGameTime > 0
                && this.startedAtGameTime > this.startGameTime + 40;

        // Live : jamais de seek. On garde la tête de lecture proche de la cible par légère
        // accélération ou ralentissement. Une arrivée en retard ne rattrape pas : elle rejoint le direct.
        if (live) {
            if (paused || lateJoin) {
                if (this.playback.speed() != 1.0F) {
                    this.playback.speed(1.0F);
                }
                return;
            }
            long drift = this.playback.time() - targetMs; // > 0 = notre lecture est en avance sur la cible
            // Within 300 ms of the target, speed returns to normal.
            if (Math.abs(drift) < 300) {
                if (this.playback.speed() != 1.0F) {
                    this.playback.speed(1.0F);
                }
                return;
            }
            // For example, a drift of -1 500 ms sets 1.08 and a drift of 2 000 ms sets 0.92. A
            // drift of 300 to 400 ms either way, or 8 000 ms or more, leaves the current speed
            // unchanged.
            if (drift < -400 && drift > -8000) {
                this.playback.speed(1.08F);
            } else if (drift > 400 && drift < 8000) {
                this.playback.speed(0.92F);
            }
            return;
        }

        // VOD : synchronisation stricte par seek (reprise décalée incluse).
        if (!this.playback.canSeek()) {
            return;
        }
        // Seeks are spaced at least 15 ticks apart. lastSeekGameTime restarts at 0 after each
        // release.
        if (gameTime - this.lastSeekGameTime < 15) {
            return;
        }
        long durationMs = this.playback.duration();
        long target = targetMs;
        // Looping media wraps the clock target, so 95 000 ms on a 60 000 ms video gives 35 000 ms.
        // Without loop, or with an unknown duration of 0 or less, the target is used as is.
        if (durationMs > 0 && this.loop) {
            target = target % durationMs;
        }
        // Only a gap over 400 ms triggers a seek.
        if (Math.abs(this.playback.time() - target) > 400) {
            this.playback.seek(target);
            this.lastSeekGameTime = gameTime;
        }
    }

    private void openMedia(String urlToOpen) {
        // Stored before parsing, so isLiveStream sees it even if the URI is rejected.
        this.resolvedUrl = urlToOpen;
        try {
            this.mrl = WaterMediaBackend.mrl(URI.create(urlToOpen));
            this.status = "Préparation WaterMedia…";
        } catch (Exception exception) {
            this.status = "URL invalide";
            MyDisplay.LOGGER.warn("URL média invalide {}: {}", urlToOpen, exception.toString());
        }
    }

    private void updateSpatialVolume(Minecraft minecraft) {
        if (this.playback == null) {
            return;
        }
        // Muted with no player entity or while the game is paused.
        if (minecraft.player == null || minecraft.isPaused()) {
            this.playback.volume(0);
            return;
        }

        float musicVolume = minecraft.options.getFinalSoundSourceVolume(SoundSource.RECORDS);
        Vec3 screenCenter = Vec3.atCenterOf(this.pos);
        double distance = minecraft.player.position().distanceTo(screenCenter);
        // Linear falloff: at 8 blocks with a radius of 32 the factor is 0.75, and with the record
        // volume at 0.5 the target is round(37.5) = 38. A radius of 0 or less always gives 0, so
        // no division happens.
        float attenuation = distance >= this.audioDistance ? 0.0F : (float) (1.0D - distance / this.audioDistance);
        int targetVolume = Math.clamp(Math.round(100.0F * attenuation * musicVolume), 0, 100);
        this.playback.volume(targetVolume);
    }

    private void pullVideoFrame(Minecraft minecraft) {
        if (this.playback == null) {
            return;
        }
        long generation = this.playback.frameGeneration();
        // 0 means nothing decoded yet, and an equal value means this frame was already uploaded.
        if (generation == 0L || generation == this.lastFrameGeneration) {
            return;
        }

        int frameWidth = this.playback.width();
        int frameHeight = this.playback.height();
        if (frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        // Pendant un screenshot, hors champ ou hors budget : on garde la dernière image (le son
        // continue), et la frame est retentée au tick suivant.
        if (DisplayPerf.capturingScreenshot(minecraft) || !DisplayPerf.inView(minecraft, this)
                || !DisplayPerf.tryUpload(frameWidth, frameHeight)) {
            return;
        }

        // The texture must match the frame size exactly, since copyFrame refuses mismatched sizes.
        ensureTexture(frameWidth, frameHeight);
        if (this.nativeImage == null) {
            return;
        }
        if (!this.playback.copyFrame(this.nativeImage)) {
            return;
        }
        if (this.gpuTexture != null) {
            RenderSystem.getDevice()
                    .createCommandEncoder()
                    .writeToTexture(this.gpuTexture, this.nativeImage);
            // Recorded only after a successful upload, so a frame skipped or failed above is
            // retried on a later sync.
            this.lastFrameGeneration = generation;
        }
    }

    private void ensureTexture(int frameWidth, int frameHeight) {
        // Reused while the frame size is unchanged.
        if (this.gpuTexture != null && this.textureWidth == frameWidth && this.textureHeight == frameHeight) {
            return;
        }
        // A size change releases the old image, texture and view (also resetting
        // lastFrameGeneration), then allocates new ones of the exact frame size.
        releaseTexture();
        this.textureWidth = frameWidth;
        this.textureHeight = frameHeight;
        this.nativeImage = new NativeImage(frameWidth, frameHeight, true);
        this.gpuTexture = RenderSystem.getDevice().createTexture(
                () -> "mydisplay/" + this.pos.toShortString(),
                5,
                GpuFormat.RGBA8_UNORM,
                frameWidth,
                frameHeight,
                1,
                1);
        // This view is what textureView returns to the renderer.
        this.gpuTextureView = RenderSystem.getDevice().createTextureView(this.gpuTexture);
    }

    /**
     * Fields are cleared before anything is released, so sync sees no player straight away. Stop,
     * release and close run on RELEASER, off the calling thread.
     */
    private void releasePlayer() {
        WaterMediaBackend.Playback oldPlayback = this.playback;
        this.playback = null;
        StreamlinkPool.Lease oldStreamlink = this.streamlink;
        this.streamlink = null;
        CompletableFuture<Optional<StreamlinkPool.Lease>> oldPending = this.pendingResolve;
        this.pendingResolve = null;
        // Counters are reset so the next playback begins with no start issued, no frame uploaded,
        // no seek and no start tick.
        this.startIssued = false;
        this.lastStartMs = 0L;
        this.lastLoggedStatus = null;
        this.lastFrameGeneration = 0L;
        this.lastSeekGameTime = 0L;
        this.startedAtGameTime = Long.MIN_VALUE;
        if (oldPlayback != null || oldStreamlink != null) {
            RELEASER.execute(() -> {
                if (oldPlayback != null) oldPlayback.release();
                if (oldStreamlink != null) oldStreamlink.close();
            });
        }
        // The pending future is not cancelled. Any lease it delivers is closed when it
        // completes, and an exceptional completion is ignored.
        if (oldPending != null) {
            // Une résolution Streamlink en vol ne doit pas survivre à la session.
            oldPending.whenComplete((result, throwable) -> {
                if (result != null) {
                    // The lease is closed on RELEASER, not on whichever thread completes the
                    // future.
                    result.ifPresent(lease -> RELEASER.execute(lease::close));
                }
            });
        }
    }

    private void releaseTexture() {
        // The view is closed before the texture it was made from, then the CPU-side image.
        if (this.gpuTextureView != null) {
            this.gpuTextureView.close();
            this.gpuTextureView = null;
        }
        if (this.gpuTexture != null) {
            this.gpuTexture.close();
            this.gpuTexture = null;
        }
        if (this.nativeImage != null) {
            this.nativeImage.close();
            this.nativeImage = null;
        }
        this.textureWidth = 0;
        this.textureHeight = 0;
        // Back to 0 so the first frame after a reallocation always uploads.
        this.lastFrameGeneration = 0L;
    }
}
