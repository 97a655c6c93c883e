// Stand-in for Minecraft's Blaze3D (com.mojang.blaze3d): a colour and depth target.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTextureView;

public record RenderTarget(GpuTextureView getColorTextureView, GpuTextureView getDepthTextureView) {
}
