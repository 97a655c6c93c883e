// Stand-in for Minecraft (net.minecraft): a typed registry key.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier identifier) {
}
