// Stand-in for Minecraft (net.minecraft): the overlay (hurt flash) texture.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;

public class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;

    /**
     * Never filled, unlike Minecraft's, which holds the overlay colours.
     */
    private final GpuTextureView view = RenderSystem.getDevice().createTextureView(
        RenderSystem.getDevice().createTexture(() -> "overlay", 5, GpuFormat.RGBA8_UNORM, 16, 16, 1, 1));

    public GpuTextureView getTextureView() {
        return view;
    }
}
