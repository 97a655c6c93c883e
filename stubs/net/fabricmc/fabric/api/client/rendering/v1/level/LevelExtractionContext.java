// Stand-in for Fabric API (net.fabricmc): what the extraction phase hands its listeners.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.minecraft.client.renderer.state.level.LevelRenderState;

public record LevelExtractionContext(LevelRenderState levelState) {
}
