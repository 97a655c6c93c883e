/*
 * Tests ScreenLink grouping and ScreenBounds shapes against a bare ClientLevel. put() sets a
 * screen block with a given facing, and url() gives its entity a URL. The tests then read groups,
 * tile UV ranges, the controller, the settings target and box corners.
 */
package com.zenderex.block;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenderex.block.entity.DisplayBlock;
import com.zenderex.block.entity.DisplayBlockEntity;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** ScreenLink's groups and ScreenBounds' shapes. */
class ScreenTest {
    /**
     * JUnit builds a new instance for each test method, so every test starts from an empty level.
     */
    private final ClientLevel level = new ClientLevel();

    private BlockPos put(int x, int y, int z, Direction facing) {
        BlockPos pos = new BlockPos(x, y, z);
        level.setBlock(pos, ModBlocks.DISPLAY.defaultBlockState().setValue(DisplayBlock.FACING, facing), 3);
        return pos;
    }

    private void url(BlockPos pos) {
        ((DisplayBlockEntity) level.getBlockEntity(pos)).applySettings("a.gif", 80, 9, 5, 32, true, true, true, "720p60");
    }

    @Test
    void groupsSameFacingNeighbours() {
        // A 3 by 2 block of south-facing screens, next to a north-facing one at x 3 and a
        // south-facing one at z 1, both of which must stay out of the group.
        for (int x = 0; x < 3; x++) {
            put(x, 64, 0, Direction.SOUTH);
            put(x, 65, 0, Direction.SOUTH);
        }
        put(3, 64, 0, Direction.NORTH);
        put(0, 64, 1, Direction.SOUTH);
        ScreenLink.Group group = ScreenLink.find(level, new BlockPos(2, 65, 0));
        assertEquals(Direction.SOUTH, group.facing());
        assertEquals(3, group.width());
        assertEquals(2, group.height());
        assertEquals(6, group.tiles().size());
        // Row 0 is the bottom row; col 1 of 3 spans the middle third of u, and the bottom half of v.
        ScreenLink.Tile tile = group.tiles().get(1);
        assertEquals(new BlockPos(1, 64, 0), tile.pos());
        // u runs 1/3..2/3, while v0 1 and v1 0.5 show v counting down from the top, so the bottom
        // row takes the lower half.
        assertEquals(List.of(1f / 3, 1f, 2f / 3, 0.5f), List.of(tile.u0(), tile.v0(), tile.u1(), tile.v1()));
        // Facing north, the viewer's left is east: the column order follows.
        put(3, 64, 5, Direction.NORTH);
        put(4, 64, 5, Direction.NORTH);
        assertEquals(new BlockPos(4, 64, 5), ScreenLink.find(level, new BlockPos(3, 64, 5)).tiles().getFirst().pos());
    }

    @Test
    void controllerAndConfigTarget() {
        BlockPos left = put(0, 64, 0, Direction.SOUTH);
        BlockPos middle = put(1, 64, 0, Direction.SOUTH);
        BlockPos right = put(2, 64, 0, Direction.SOUTH);
        // With no URL anywhere, the leftmost block controls and each block is its own settings
        // target.
        assertEquals(left, ScreenLink.find(level, right).controller());
        assertEquals(right, ScreenLink.configTarget(level, right));
        url(right);
        // Once right holds a URL it becomes the controller and the settings target for the whole
        // group.
        assertEquals(right, ScreenLink.find(level, left).controller());
        assertEquals(right, ScreenLink.configTarget(level, left));
        url(middle);
        // With both middle and right holding a URL, right's settings go to middle.
        assertEquals(middle, ScreenLink.configTarget(level, right));
    }

    @Test
    void otherBlockIsItsOwnGroup() {
        BlockPos pos = new BlockPos(5, 5, 5);
        ScreenLink.Group group = ScreenLink.find(level, pos);
        // A position with no screen block gives a one-tile group facing NORTH with full UVs.
        assertEquals(new ScreenLink.Group(Direction.NORTH, pos, 1, 1, List.of(new ScreenLink.Tile(pos, 0, 0, 0, 1, 1, 0))), group);
    }

    private static List<Double> box(Direction facing, float width, float height) {
        AABB box = ScreenBounds.shape(facing, width, height).bounds();
        return List.of(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
    }

    @Test
    void boundsFollowFacingAndClamp() {
        // South extends +x and +y, 0.08 deep at the south face; north mirrors toward -x (9 wide
        // gives -8..1), east runs toward -z and west toward +z.
        assertEquals(List.of(0d, 0d, 1 - 0.08, 9d, 5d, 1d), box(Direction.SOUTH, 9, 5));
        assertEquals(List.of(-8d, 0d, 0d, 1d, 5d, 0.08), box(Direction.NORTH, 9, 5));
        assertEquals(List.of(1 - 0.08, 0d, -2d, 1d, 2d, 1d), box(Direction.EAST, 3, 2));
        assertEquals(List.of(0d, 0d, 0d, 0.08, 2d, 3d), box(Direction.WEST, 3, 2));
        // Width 100 clamps to 64 and height 0 to 1; UP, not being horizontal, gives the full
        // block.
        assertEquals(List.of(0d, 0d, 1 - 0.08, 64d, 1d, 1d), box(Direction.SOUTH, 100, 0));
        assertEquals(List.of(0d, 0d, 0d, 1d, 1d, 1d), box(Direction.UP, 9, 5));
        // worldBox is the screen area in world coordinates: x 10..12 and y 64..65 for a 2 by 1
        // screen at x 10.
        AABB world = ScreenBounds.worldBox(new BlockPos(10, 64, -3), Direction.SOUTH, 2, 1);
        assertEquals(List.of(10d, 64d, 12d, 65d), List.of(world.minX, world.minY, world.maxX, world.maxY));
    }
}
