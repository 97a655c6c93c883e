// Stand-in for Fabric API (net.fabricmc): sends a payload to the integrated server through its codec.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    /** Encoded, decoded, then handed to the server's receiver on the server thread. */
    public static void send(CustomPacketPayload payload) {
        deliver(payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload) {
        CustomPacketPayload.Type<T> type = (CustomPacketPayload.Type<T>) payload.type();
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = PayloadTypeRegistry.serverboundPlay().get(type);
        ServerPlayNetworking.PlayPayloadHandler<T> receiver = ServerPlayNetworking.receiver(type);
        if (codec == null || receiver == null) {
            throw new IllegalArgumentException("Payload " + type.id() + " may not be sent to the server");
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, (T) payload);
        T decoded = codec.decode(buffer);
        // Always delivers to the integrated server's first player; Fabric sends over the client's
        // connection to whatever server it has joined.
        IntegratedServer server = Minecraft.getInstance().getSingleplayerServer();
        server.execute(() -> receiver.receive(decoded,
            new ServerPlayNetworking.Context(server.getPlayerList().getPlayers().getFirst())));
    }
}
