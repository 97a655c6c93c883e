// Stand-in for Minecraft (net.minecraft): how a use or a placement ended.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL
}
