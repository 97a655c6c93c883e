// Stand-in for Minecraft (net.minecraft): the server's level; its block changes and block-entity updates go to the client.
package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    public ServerLevel() {
        super(false);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (!super.setBlock(pos, state, flags)) {
            return false;
        }
        Minecraft client = Minecraft.getInstance();
        // Copies the change straight into the client level; Minecraft sends it as a packet to the
        // players tracking that chunk.
        client.execute(() -> client.level.setBlock(pos, state, flags));
        sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity blockEntity = getBlockEntity(pos);
        if (blockEntity != null && blockEntity.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet) {
            Minecraft client = Minecraft.getInstance();
            client.execute(() -> client.level.handleBlockEntityData(packet));
        }
    }
}
