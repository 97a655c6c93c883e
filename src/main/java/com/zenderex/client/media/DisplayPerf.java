/*
 * Rations texture uploads for display sessions each tick. beginTick must run first: it sorts the
 * sessions by distance from the player's eye, records each one's rank and distance, and resets a
 * shared pixel budget that grows when fewer than six sessions are live. Callers then read rank and
 * distance, test inView or shouldDraw, and call tryUpload, which draws down that budget until the
 * next beginTick.
 */
package com.zenderex.client.media;

import com.zenderex.block.ScreenBounds;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Budget global d'upload des frames, en pixels par tick. Les ecrans sont classes par distance ;
 * seuls ceux qui sont visibles et dans le budget recoivent de nouvelles frames, les autres
 * gardent leur derniere image et leur audio.
 *
 * Pendant un screenshot, on saute l'upload des frames, mais pas l'audio.
 */
public final class DisplayPerf {
    private static final int BASE_PIXEL_BUDGET = 1280 * 720 * 2;
    private static final double DRAW_DISTANCE = 128;
    private static final double ALWAYS_UPDATE_DISTANCE = 10;
    private static final Map<BlockPos, Integer> RANKS = new HashMap<>();
    private static final Map<BlockPos, Double> DISTANCES = new HashMap<>();
    private static int remainingPixels;
    private static int liveCount;

    private DisplayPerf() {
    }

    public static void beginTick(Minecraft client, Collection<DisplaySession> sessions) {
        RANKS.clear();
        DISTANCES.clear();
        liveCount = sessions.size();
        // With 2 live sessions the budget is 1843200 + 4 * 460800 = 3686400 pixels; at six or more
        // only the base 1843200 remains.
        remainingPixels = BASE_PIXEL_BUDGET + Math.max(0, 6 - liveCount) * (1280 * 360);

        // Without a player, distances are measured from the origin so ranking still works.
        Vec3 eye = client.player == null ? Vec3.ZERO : client.player.getEyePosition(1.0f);
        List<DisplaySession> ordered = sessions.stream()
                .sorted(Comparator.comparingDouble(s -> eye.distanceToSqr(Vec3.atCenterOf(s.pos()))))
                .toList();

        for (int i = 0; i < ordered.size(); i++) {
            DisplaySession session = ordered.get(i);
            RANKS.put(session.pos(), i);
            DISTANCES.put(session.pos(), Math.sqrt(eye.distanceToSqr(Vec3.atCenterOf(session.pos()))));
        }
    }

    public static int rank(BlockPos pos) {
        // Positions not seen in the last beginTick report rank 0, the same as the nearest session.
        return RANKS.getOrDefault(pos.immutable(), 0);
    }

    public static double distance(BlockPos pos) {
        return DISTANCES.getOrDefault(pos.immutable(), 0.0);
    }

    public static int liveCount() {
        return liveCount;
    }

    public static boolean capturingScreenshot(Minecraft client) {
        return client.options.keyScreenshot.isDown();
    }

    public static boolean tryUpload(int width, int height) {
        // Zero or negative sizes are charged as 1 pixel per side, so every upload costs something.
        int pixels = Math.max(1, width) * Math.max(1, height);
        // Only an already exhausted budget refuses, so an upload larger than what is left is still
        // accepted and drives the count below zero.
        if (remainingPixels <= 0) {
            return false;
        }
        remainingPixels -= pixels;
        return true;
    }

    /** Frustum/distance minimal : evite d'uploader une texture hors champ ou trop lointaine. */
    public static boolean inView(Minecraft client, DisplaySession session) {
        if (client.player == null) return true;
        Vec3 eye = client.player.getEyePosition(1.0f);
        AABB box = ScreenBounds.worldBox(session.pos(), session.facing(), session.width(), session.height());
        Vec3 center = box.getCenter();
        double distance = eye.distanceTo(center);
        if (distance <= ALWAYS_UPDATE_DISTANCE) return true;
        if (distance > DRAW_DISTANCE) return false;

        Vec3 toScreen = center.subtract(eye);
        // Skips normalizing a near-zero vector when the eye sits at the box center.
        if (toScreen.lengthSqr() < 0.0001) return true;
        double facing = client.player.getViewVector(1.0f).dot(toScreen.normalize());
        double widthHint = Math.max(session.width(), session.height());
        // A 4-block screen at 20 blocks gives extra = 0.2, so it stays in view while the cosine
        // exceeds -0.25; the slack is capped at 0.45.
        double extra = Math.min(0.45, widthHint / Math.max(8.0, distance));
        return facing > -0.05 - extra;
    }

    public static boolean shouldDraw(Vec3 camera, DisplaySession session) {
        Vec3 center = Vec3.atCenterOf(session.pos());
        // Measures to the block center rather than the screen box, comparing squared values to
        // avoid a square root.
        return camera.distanceToSqr(center) <= DRAW_DISTANCE * DRAW_DISTANCE;
    }
}
