// Stand-in for Minecraft (net.minecraft): the client's side of the play connection.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
