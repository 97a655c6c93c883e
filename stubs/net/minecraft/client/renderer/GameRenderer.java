// Stand-in for Minecraft (net.minecraft): the targets and shared textures of the renderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import net.minecraft.client.renderer.texture.OverlayTexture;

public class GameRenderer {
    /**
     * Fixed at 854 by 480, unlike Minecraft, where the main target follows the window size.
     */
    private final RenderTarget mainRenderTarget = new RenderTarget(view("main colour", 854, 480), view("main depth", 854, 480));
    private final OverlayTexture overlayTexture = new OverlayTexture();
    private final GpuTextureView lightmap = view("lightmap", 16, 16);

    private static GpuTextureView view(String label, int width, int height) {
        GpuDevice device = RenderSystem.getDevice();
        return device.createTextureView(device.createTexture(() -> label, 5, GpuFormat.RGBA8_UNORM, width, height, 1, 1));
    }

    public RenderTarget mainRenderTarget() { return mainRenderTarget; }
    public OverlayTexture overlayTexture() { return overlayTexture; }
    public GpuTextureView lightmap() { return lightmap; }
}
