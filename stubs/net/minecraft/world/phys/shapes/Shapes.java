// Stand-in for Minecraft (net.minecraft): shape factories, in block units.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private Shapes() {
    }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return new VoxelShape(new AABB(minX, minY, minZ, maxX, maxY, maxZ));
    }

    public static VoxelShape block() {
        return box(0, 0, 0, 1, 1, 1);
    }
}
