/*
 * Carries a display's full settings from client to server as one custom payload, with a
 * hand-written codec that writes and reads the fields in a fixed order. The buffer holds no field
 * names, so write and read must list the fields in exactly the same order and with the same
 * codecs; adding a field means changing the record, write and read together, or every later field
 * is misread.
 */
package com.zenderex.network;

import com.zenderex.MyDisplay;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record UpdateDisplayPayload(BlockPos pos, String url, int volume, float width, float height, float audioDistance, boolean playing, boolean loop, boolean alternatePlayer, String quality) implements CustomPacketPayload {
    /**
     * The payload's identifier, wrapped in TYPE, which both the payload registry and the server
     * receiver are keyed on.
     */
    public static final Identifier ID = MyDisplay.id("update_display");
    public static final CustomPacketPayload.Type<UpdateDisplayPayload> TYPE = new CustomPacketPayload.Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateDisplayPayload> CODEC = StreamCodec.of(
        (buffer, value) -> write(buffer, value),
        buffer -> read(buffer)
    );

    /**
     * Volume is written as a variable-length int, the three sizes as floats, and both strings as
     * length-prefixed UTF-8.
     */
    private static void write(RegistryFriendlyByteBuf buffer, UpdateDisplayPayload value) {
        BlockPos.STREAM_CODEC.encode(buffer, value.pos);
        ByteBufCodecs.STRING_UTF8.encode(buffer, value.url);
        ByteBufCodecs.VAR_INT.encode(buffer, value.volume);
        ByteBufCodecs.FLOAT.encode(buffer, value.width);
        ByteBufCodecs.FLOAT.encode(buffer, value.height);
        ByteBufCodecs.FLOAT.encode(buffer, value.audioDistance);
        ByteBufCodecs.BOOL.encode(buffer, value.playing);
        ByteBufCodecs.BOOL.encode(buffer, value.loop);
        ByteBufCodecs.BOOL.encode(buffer, value.alternatePlayer);
        ByteBufCodecs.STRING_UTF8.encode(buffer, value.quality);
    }

    /**
     * Java evaluates constructor arguments left to right, so these decode calls consume the buffer
     * in the same order write produced it.
     */
    private static UpdateDisplayPayload read(RegistryFriendlyByteBuf buffer) {
        return new UpdateDisplayPayload(
            BlockPos.STREAM_CODEC.decode(buffer),
            ByteBufCodecs.STRING_UTF8.decode(buffer),
            ByteBufCodecs.VAR_INT.decode(buffer),
            ByteBufCodecs.FLOAT.decode(buffer),
            ByteBufCodecs.FLOAT.decode(buffer),
            ByteBufCodecs.FLOAT.decode(buffer),
            ByteBufCodecs.BOOL.decode(buffer),
            ByteBufCodecs.BOOL.decode(buffer),
            ByteBufCodecs.BOOL.decode(buffer),
            ByteBufCodecs.STRING_UTF8.decode(buffer)
        );
    }

    /**
     * Returning the shared TYPE lets the networking layer find the codec registered for this
     * payload.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
