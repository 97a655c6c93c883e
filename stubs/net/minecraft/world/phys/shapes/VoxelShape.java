// Stand-in for Minecraft (net.minecraft): a block shape, here a single box.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public record VoxelShape(AABB bounds) {
}
