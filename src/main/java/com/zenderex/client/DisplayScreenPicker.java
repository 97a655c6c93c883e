/*
 * Finds which tracked display the player's crosshair points at within RANGE blocks, for opening a
 * screen from a distance. pick casts a ray from the eye along the view vector and intersects it
 * with each display's world box, built from its facing and screen size. It keeps the nearest hit
 * and then checks it against world blocks with visible, so a screen behind a wall is not chosen.
 * It returns null when no player or level exists or nothing qualifies.
 */
package com.zenderex.client;

import com.zenderex.block.ScreenBounds;
import com.zenderex.block.entity.DisplayBlock;
import com.zenderex.block.entity.DisplayBlockEntity;
import com.zenderex.client.media.DisplayMediaManager;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Détermine l'écran MyDisplay actuellement visé par le viseur (pour l'ouverture longue portée). */
public final class DisplayScreenPicker {
    public static final double RANGE = 40.0;

    private DisplayScreenPicker() {}

    /** L'écran visé le plus proche ayant une ligne de vue dégagée, ou null. */
    public static BlockPos pick(Minecraft client) {
        if (client.player == null || client.level == null) {
            return null;
        }

        Vec3 start = client.player.getEyePosition(1.0F);
        Vec3 end = start.add(client.player.getViewVector(1.0F).scale(RANGE));

        BlockPos best = null;
        // Starts just above RANGE so a hit at exactly 40 blocks is still accepted.
        double bestDist = RANGE + 0.001;

        for (BlockPos pos : DisplayMediaManager.tracked()) {
            if (!(client.level.getBlockEntity(pos) instanceof DisplayBlockEntity entity)) {
                continue;
            }

            Direction facing = entity.getBlockState().getValue(DisplayBlock.FACING);
            AABB box = ScreenBounds.worldBox(pos, facing, entity.getScreenWidth(), entity.getScreenHeight());

            Optional<Vec3> hit = box.clip(start, end);
            if (hit.isEmpty()) {
                continue;
            }

            Vec3 hitPoint = hit.get();
            double distance = start.distanceTo(hitPoint);
            // Rejects farther candidates before the world ray trace, so the costlier visibility
            // test runs only for screens closer than the current best.
            if (distance >= bestDist) {
                continue;
            }

            if (!visible(client, start, hitPoint, pos)) {
                continue;
            }

            bestDist = distance;
            // Stores an immutable copy of the position.
            best = pos.immutable();
        }

        return best;
    }

    private static boolean visible(Minecraft client, Vec3 start, Vec3 screenHit, BlockPos screenPos) {
        // Traces visual block shapes, ignoring fluids, from the eye to the point where the ray
        // meets the screen.
        BlockHitResult world = client.level.clip(new ClipContext(
                start,
                screenHit,
                ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE,
                client.player
        ));

        if (world.getType() == HitResult.Type.MISS) {
            return true;
        }

        BlockPos hitPos = world.getBlockPos();
        // Hitting the screen's own block, or any other display block, counts as a clear view.
        if (hitPos.equals(screenPos)) {
            return true;
        }

        BlockEntity hitEntity = client.level.getBlockEntity(hitPos);
        if (hitEntity instanceof DisplayBlockEntity) {
            return true;
        }

        // Visible seulement si le bloc touché n'est pas plus proche que l'écran.
        return world.getLocation().distanceToSqr(start) + 0.05 >= screenHit.distanceToSqr(start);
    }
}
