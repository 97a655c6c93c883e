/*
 * Registers the serverbound display-update payload and a server receiver that copies its settings
 * onto the display block entity at the sent position. The payload type is registered before the
 * receiver, since Fabric needs the type and codec registered to decode incoming packets of it.
 */
package com.zenderex.network;

import com.zenderex.block.entity.DisplayBlockEntity;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public final class MyDisplayNetworking {
    private MyDisplayNetworking() {
    }

    public static void initialize() {
        PayloadTypeRegistry.serverboundPlay().register(UpdateDisplayPayload.TYPE, UpdateDisplayPayload.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(UpdateDisplayPayload.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            // Ignore updates from players farther than 16 blocks away, before the block is looked up.
            if (player.distanceToSqr(Vec3.atCenterOf(payload.pos())) > 256.0) {
                return;
            }
            BlockEntity blockEntity = player.level().getBlockEntity(payload.pos());
            // A position holding no block entity or a different kind is ignored silently; the
            // values are passed to applySettings exactly as received, so any range checks belong
            // there.
            if (blockEntity instanceof DisplayBlockEntity display) {
                display.applySettings(
                    payload.url(),
                    payload.volume(),
                    payload.width(),
                    payload.height(),
                    payload.audioDistance(),
                    payload.playing(),
                    payload.loop(),
                    payload.alternatePlayer(),
                    payload.quality()
                );
            }
        });
    }
}
