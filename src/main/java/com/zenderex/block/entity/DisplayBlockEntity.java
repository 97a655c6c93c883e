package com.zenderex.block.entity;

import com.zenderex.MyDisplay;
import com.zenderex.block.ModBlockEntities;
import com.zenderex.block.ScreenBounds;
import com.zenderex.media.MediaUrls;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Synced config for one screen block.
 *
 * <p>{@link #screenWidth}/{@link #screenHeight} size the quad (in blocks); {@link #audioDistance} is
 * the audio range in blocks.
 * For synch, the authoritative clock is {@link #startGameTime} + {@link #pausedTimeMs}.
 */
public class DisplayBlockEntity extends BlockEntity {
    /**
     * These defaults match the fallbacks in loadAdditional; keep both in sync. The sizes come
     * from ScreenBounds.
     */
    private String url = "";
    private int volume = 80;
    private float screenWidth = ScreenBounds.DEFAULT_WIDTH;
    private float screenHeight = ScreenBounds.DEFAULT_HEIGHT;
    private float audioDistance = 32f;
    private boolean playing = true;
    private boolean loop = true;
    private boolean alternatePlayer = true;
    private String quality = "720p60";

    // Authoritative playback clock: game-tick when it started/resumed, plus paused offset in ms.
    private long startGameTime;
    /**
     * A startGameTime of 0 means the clock has not been stamped yet; the server tick fills it in.
     */
    private long pausedTimeMs;

    /** Delay in ticks (~3s) before playback starts after a restart. */
    private static final int START_DELAY_TICKS = 60;

    public DisplayBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DISPLAY, pos, state);
    }

    public String getUrl() { return url; }
    public int getVolume() { return volume; }
    public float getScreenWidth() { return screenWidth; }
    public float getScreenHeight() { return screenHeight; }
    public float getAudioDistance() { return audioDistance; }
    public boolean isPlaying() { return playing; }
    public boolean isLoop() { return loop; }
    public boolean isAlternatePlayer() { return alternatePlayer; }
    public String getQuality() { return quality; }

    /** Game-tick at which the current uninterrupted playback segment started. */
    public long getStartGameTime() { return startGameTime; }
    /** Milliseconds already played before the current segment (i.e. at the last pause). */
    public long getPausedTimeMs() { return pausedTimeMs; }

    /** Media position (ms) at the given game-tick. */
    public long mediaTimeAt(long gameTime) {
        // While paused, the frozen offset is returned regardless of gameTime.
        if (!playing) return Math.max(0L, pausedTimeMs);
        final long ticks = Math.max(0L, gameTime - startGameTime);
        // Each tick is 50 ms. For example, pausedTimeMs 1000 at 40 ticks past start gives 3000.
        // Before startGameTime, during the start delay, ticks clamp to 0, so the position holds.
        return Math.max(0L, pausedTimeMs + ticks * 50L);
    }

    /** Applies new settings; on the server also advances the playback clock. Sends a block update afterwards. */
    public void applySettings(String url, int volume, float screenWidth, float screenHeight,
                              float audioDistance, boolean playing, boolean loop, boolean alternatePlayer, String quality) {
        final String newUrl = MediaUrls.normalize(url);
        final String newQuality = (quality == null || quality.isBlank()) ? "720p60" : quality.trim();
        // Only URL, player or quality changes restart playback. Volume, size and loop keep the
        // clock running. URLs are compared after normalization and quality after trimming.
        final boolean restart = !this.url.equals(newUrl) || this.alternatePlayer != alternatePlayer
            || !this.quality.equals(newQuality);
        final boolean playChanged = this.playing != playing;

        this.url = newUrl;
        // Stored ranges: volume 0..200, size 1..64 blocks, audio 1..128 blocks.
        this.volume = Math.clamp(volume, 0, 200);
        this.screenWidth = Math.clamp(screenWidth, 1f, 64f);
        this.screenHeight = Math.clamp(screenHeight, 1f, 64f);
        this.audioDistance = Math.clamp(audioDistance, 1f, 128f);
        this.loop = loop;
        this.alternatePlayer = alternatePlayer;
        this.quality = newQuality;

        // On the client only the play flag is mirrored. The clock stays as last synced from the
        // server.
        final boolean serverSide = level != null && !level.isClientSide();
        if (serverSide) {
            stampClock(restart, playChanged, playing);
        } else {
            this.playing = playing;
        }
        // This override also pushes a block update to clients.
        setChanged();
    }

    /**
     * Advance the authoritative clock.
     *
     * <ul>
     *   <li>URL, quality or alternate player change: restart at 0 after delay.</li>
     *   <li>Pause: freeze elapsed media time into {@link #pausedTimeMs}.</li>
     *   <li>Resume: start a fresh segment from the paused media time.</li>
     * </ul>
     */
    private void stampClock(boolean restart, boolean playChanged, boolean newPlaying) {
        // Requires a non-null level; it is only reached from the server branch of applySettings.
        final long now = level.getGameTime();
        if (restart) {
            this.pausedTimeMs = 0L;
            // A 60-tick delay is 3000 ms, during which mediaTimeAt returns 0. A restart while
            // paused resets to 0 and stays paused.
            this.startGameTime = now + START_DELAY_TICKS;
            this.playing = newPlaying;
        } else if (playChanged && !newPlaying) {
            // Pausing: capture the current media time, then stop advancing.
            this.pausedTimeMs = mediaTimeAt(now);
            this.playing = false;
        } else if (playChanged) {
            // Resuming: new segment starting from the captured paused time.
            this.startGameTime = now;
            this.playing = true;
        } else {
            this.playing = newPlaying;
        }
    }

    /** Marks the block entity dirty and sends a block update to clients. */
    @Override
    public void setChanged() {
        super.setChanged();
        if (this.level != null) {
            final BlockState state = getBlockState();
            this.level.sendBlockUpdated(this.worldPosition, state, state, 3);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Only the client notifies the hooks; the server has nothing to release.
        if (this.level != null && this.level.isClientSide()) {
            MyDisplay.CLIENT_HOOKS.onDisplayRemoved(this.worldPosition);
        }
    }

    public static void tick(Level level, BlockPos pos, BlockState state, DisplayBlockEntity blockEntity) {
        // Stamps the clock for a playing block with a URL whose startGameTime is still 0, e.g. one
        // loaded without that key.
        if (!level.isClientSide() && !blockEntity.url.isBlank() && blockEntity.playing && blockEntity.startGameTime == 0L) {
            blockEntity.startGameTime = level.getGameTime();
            blockEntity.setChanged();
        }
        if (level.isClientSide()) {
            // Called every client tick, so onDisplayLoaded must tolerate repeated calls for the
            // same position.
            MyDisplay.CLIENT_HOOKS.onDisplayLoaded(pos);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        // The keys must match those read in loadAdditional.
        output.putString("url", this.url);
        output.putInt("volume", this.volume);
        output.putFloat("screenWidth", this.screenWidth);
        output.putFloat("screenHeight", this.screenHeight);
        output.putFloat("audioDistance", this.audioDistance);
        output.putBoolean("playing", this.playing);
        output.putBoolean("loop", this.loop);
        output.putBoolean("alternatePlayer", this.alternatePlayer);
        output.putString("quality", this.quality);
        output.putLong("startGameTime", this.startGameTime);
        output.putLong("pausedTimeMs", this.pausedTimeMs);
        super.saveAdditional(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing keys fall back to the field defaults. Loaded values are not re-clamped here.
        this.url = input.getStringOr("url", "");
        this.volume = input.getIntOr("volume", 80);
        this.screenWidth = input.getFloatOr("screenWidth", ScreenBounds.DEFAULT_WIDTH);
        this.screenHeight = input.getFloatOr("screenHeight", ScreenBounds.DEFAULT_HEIGHT);
        this.audioDistance = input.getFloatOr("audioDistance", 32f);
        this.playing = input.getBooleanOr("playing", true);
        this.loop = input.getBooleanOr("loop", true);
        this.alternatePlayer = input.getBooleanOr("alternatePlayer", true);
        this.quality = input.getStringOr("quality", "720p60");
        this.startGameTime = input.getLongOr("startGameTime", 0L);
        this.pausedTimeMs = input.getLongOr("pausedTimeMs", 0L);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registryLookup) {
        // The full state, clock included, goes to the client so it can compute mediaTimeAt itself.
        return saveWithoutMetadata(registryLookup);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
