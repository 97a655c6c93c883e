/*
 * Defines the screen block. Placement turns it to face the player who places it, and each block
 * carries a DisplayBlockEntity that ticks on both client and server. Its outline comes from
 * ScreenBounds, sized by that entity's width and height. A sneaking empty-hand use opens, on the
 * client only, the settings of whichever block ScreenLink picks as the group's target.
 */
package com.zenderex.block.entity;

import com.zenderex.MyDisplay;
import com.zenderex.block.ModBlockEntities;
import com.zenderex.block.ScreenBounds;
import com.zenderex.block.ScreenLink;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Bloc écran : tourné vers le joueur qui le pose, il porte un DisplayBlockEntity. */
public class DisplayBlock extends Block implements EntityBlock {
    /**
     * Only horizontal values exist here, so placement never hands getShape UP or DOWN; ScreenTest
     * shows ScreenBounds gives a plain full cube for UP.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public DisplayBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be added to the state definition, or the setValue(FACING, ...) calls in
        // placement and in the tests would have no such property to set.
        builder.add(FACING);
    }

    /** The screen faces the player who places it. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The placer's look direction is reversed: a player looking north (yaw 180 in the tests)
        // gets a SOUTH-facing screen that faces back at them, and yaw 90 gives EAST.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed screen gets its own entity, which holds its URL, size, volume and playback
        // clock, starting from defaults.
        return new DisplayBlockEntity(pos, state);
    }

    /**
     * Any other type gets null, so the game attaches no ticker; the cast in the lambda holds
     * because only ModBlockEntities.DISPLAY reaches it.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Same ticker on client and server; DisplayBlockEntity.tick tells the two apart.
        return type == ModBlockEntities.DISPLAY
            ? (tickLevel, pos, tickState, blockEntity) -> DisplayBlockEntity.tick(tickLevel, pos, tickState, (DisplayBlockEntity) blockEntity)
            : null;
    }

    /** The screen's panel, sized from its block entity, or the default size while it has none. */
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline grows with the configured size: a 9 by 5 screen facing south spans x 0..9
        // and y 0..5 from this block, as placeAScreen checks.
        if (level.getBlockEntity(pos) instanceof DisplayBlockEntity display) {
            return ScreenBounds.shape(state.getValue(FACING), display.getScreenWidth(), display.getScreenHeight());
        }
        return ScreenBounds.shape(state.getValue(FACING), ScreenBounds.DEFAULT_WIDTH, ScreenBounds.DEFAULT_HEIGHT);
    }

    /** Sneak + clic droit main vide : ouvre les réglages côté client ; un clic simple ne fait rien. */
    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // PASS lets the game go on with its normal handling, so a plain right click does nothing
        // here.
        if (!player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        // Both sides reach this method and both return SUCCESS so the click is consumed on each,
        // but only the client opens a screen.
        if (level.isClientSide()) {
            // configTarget can point at another block of the same group, so using a neighbour
            // edits the settings of the block that holds the group's URL.
            MyDisplay.CLIENT_HOOKS.openDisplayScreen(ScreenLink.configTarget(level, pos));
        }
        return InteractionResult.SUCCESS;
    }
}
