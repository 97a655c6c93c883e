// Stand-in for Minecraft (net.minecraft): the client's copy of the level.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    /** Loads a block-entity update from the server into the client's own block entity. */
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity blockEntity = getBlockEntity(packet.getPos());
        if (blockEntity != null && blockEntity.getType() == packet.getType()) {
            blockEntity.loadWithComponents(new ValueInput(packet.getTag()));
        }
    }
}
