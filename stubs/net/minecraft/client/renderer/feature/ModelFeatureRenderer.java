// Stand-in for Minecraft (net.minecraft): the model feature renderer, here only its crumbling overlay.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    public record CrumblingOverlay(int progress) {
    }
}
