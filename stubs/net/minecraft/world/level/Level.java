// Stand-in for Minecraft (net.minecraft): one side's world: its block states, block entities and clock.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "overworld"));

    private final boolean clientSide;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private long gameTime;

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    /**
     * Always the overworld here; Minecraft gives the level's own dimension.
     */
    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public List<BlockEntity> blockEntities() {
        return List.copyOf(blockEntities.values());
    }

    /** Sets the state; a block entity of another block is removed, and an entity block gets its own. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // flags are ignored and no neighbour updates run here; in Minecraft the flags choose those
        // updates and the sends to clients.
        BlockState old = getBlockState(pos);
        if (old.equals(state)) {
            return false;
        }
        if (state.isAir()) {
            states.remove(pos);
        } else {
            states.put(pos, state);
        }
        BlockEntity existing = blockEntities.get(pos);
        if (existing != null && !old.is(state.getBlock())) {
            blockEntities.remove(pos);
            existing.setRemoved();
            existing = null;
        }
        if (existing != null) {
            existing.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            setBlockEntity(entityBlock.newBlockEntity(pos, state));
        }
        return true;
    }

    /** Puts a block entity in place, removing the one it replaces. */
    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        BlockEntity old = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (old != null && old != blockEntity) {
            old.setRemoved();
        }
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** One game tick: the clock advances, then each block entity's ticker runs. */
    public void tick() {
        gameTime++;
        for (BlockEntity blockEntity : blockEntities()) {
            if (!blockEntity.isRemoved()) {
                tickBlockEntity(blockEntity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockState state = blockEntity.getBlockState();
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            // The ticker is fetched anew each tick here; Minecraft caches it and refreshes it when
            // the block entity is added or its state changes.
            BlockEntityTicker<T> ticker = entityBlock.getTicker(this, state,
                (BlockEntityType<T>) blockEntity.getType());
            if (ticker != null) {
                ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
    }

    /** Steps along the ray and stops in the first block whose shape holds the point. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 ray = context.getTo().subtract(from);
        Direction face = Direction.getApproximateNearest(-ray.x, -ray.y, -ray.z);
        // Sampling every 0.05 blocks can miss thinner shapes, tests only bounding boxes and
        // ignores the block and fluid modes; Minecraft traces exactly to the surface.
        int steps = (int) Math.ceil(Math.sqrt(ray.lengthSqr()) / 0.05);
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.add(ray.scale(steps == 0 ? 0 : (double) i / steps));
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            BlockState state = getBlockState(pos);
            if (!state.isAir() && state.getShape(this, pos).bounds().move(pos.getX(), pos.getY(), pos.getZ()).contains(point)) {
                return new BlockHitResult(point, face, pos, false);
            }
        }
        Vec3 to = context.getTo();
        return BlockHitResult.miss(to, face, BlockPos.containing(to.x, to.y, to.z));
    }
}
