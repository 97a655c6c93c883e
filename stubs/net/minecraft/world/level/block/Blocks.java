// Stand-in for Minecraft (net.minecraft): the vanilla blocks MyDisplay names.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block(Block.Properties.of());

    private Blocks() {
    }
}
