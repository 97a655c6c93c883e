// Stand-in for Minecraft (net.minecraft): the item that places a block through its placement rule.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public InteractionResult place(BlockPlaceContext context) {
        // Only air can be replaced here; Minecraft also places into replaceable blocks and checks
        // entity collisions.
        if (!context.getLevel().getBlockState(context.getClickedPos()).isAir()) {
            return InteractionResult.FAIL;
        }
        BlockState state = block.getStateForPlacement(context);
        if (state == null || !context.getLevel().setBlock(context.getClickedPos(), state, 11)) {
            return InteractionResult.FAIL;
        }
        return InteractionResult.SUCCESS;
    }
}
