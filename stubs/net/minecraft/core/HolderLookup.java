// Stand-in for Minecraft (net.minecraft): registry lookups, passed through and never read here.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
