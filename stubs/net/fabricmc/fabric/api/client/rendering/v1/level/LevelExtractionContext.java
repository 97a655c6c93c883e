// Stand-in for Fabric API (net.fabricmc): what the extraction phase hands its listeners.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.minecraft.client.multiplayer.ClientLevel;

public record LevelExtractionContext(ClientLevel level) {
}
