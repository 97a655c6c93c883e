// Stand-in for Minecraft (net.minecraft): a packet for one side's listener.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
