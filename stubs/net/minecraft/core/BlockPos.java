// Stand-in for Minecraft (net.minecraft): an immutable block position.
package net.minecraft.core;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class BlockPos implements Comparable<BlockPos> {
    /**
     * Writes three ints, unlike Minecraft, which packs the position into one long.
     */
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = StreamCodec.of(
        (buffer, pos) -> buffer.writeInt(pos.x).writeInt(pos.y).writeInt(pos.z),
        buffer -> new BlockPos(buffer.readInt(), buffer.readInt(), buffer.readInt())
    );

    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public BlockPos relative(Direction direction, int distance) {
        return new BlockPos(x + direction.getStepX() * distance, y + direction.getStepY() * distance,
            z + direction.getStepZ() * distance);
    }

    public BlockPos relative(Direction direction) {
        return relative(direction, 1);
    }

    public BlockPos above() {
        return relative(Direction.UP);
    }

    public BlockPos immutable() {
        return this;
    }

    public String toShortString() {
        return x + ", " + y + ", " + z;
    }

    /** Orders by y, then z, then x. */
    @Override
    public int compareTo(BlockPos other) {
        if (y != other.y) return Integer.compare(y, other.y);
        if (z != other.z) return Integer.compare(z, other.z);
        return Integer.compare(x, other.x);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockPos pos && pos.x == x && pos.y == y && pos.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
