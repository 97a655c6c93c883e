/*
 * Builds a screen's voxel shape as a thin slab starting at the controller block, and moves that
 * shape into world coordinates. Width and height are clamped to 1–64 blocks, and facing picks
 * which face of the block the slab lies against.
 */
package com.zenderex.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Shape and world bounds of a screen, anchored at its controller block. */
public final class ScreenBounds {
    public static final float DEFAULT_WIDTH = 9f;
    public static final float DEFAULT_HEIGHT = 5f;
    /**
     * Depth of the slab in blocks.
     */
    private static final double THICKNESS = 0.08d;

    private ScreenBounds() {
    }

    public static VoxelShape shape(Direction facing, float screenWidth, float screenHeight) {
        final double width = Math.clamp(screenWidth, 1f, 64f);
        final double height = Math.clamp(screenHeight, 1f, 64f);
        final double t = THICKNESS;

        return switch (facing) {
            // The slab spans the controller block, and NORTH and EAST grow it toward negative
            // coordinates. For example, width 9 facing NORTH gives x from -8 to 1.
            case SOUTH -> Shapes.box(0d, 0d, 1d - t, width, height, 1d);
            case NORTH -> Shapes.box(1d - width, 0d, 0d, 1d, height, t);
            case EAST -> Shapes.box(1d - t, 0d, 1d - width, 1d, height, 1d);
            case WEST -> Shapes.box(0d, 0d, 0d, t, height, width);
            // UP and DOWN fall back to a full block.
            default -> Shapes.block();
        };
    }

    public static AABB worldBox(BlockPos controller, Direction facing, float screenWidth, float screenHeight) {
        // bounds() gives the shape's local box, which is then offset by the controller position.
        // For example, a controller at (10,64,5) facing SOUTH with the default size gives x
        // 10..19, y 64..69 and z 5.92..6.
        return shape(facing, screenWidth, screenHeight).bounds()
            .move(controller.getX(), controller.getY(), controller.getZ());
    }
}
