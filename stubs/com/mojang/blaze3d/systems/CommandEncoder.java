// Stand-in for Minecraft's Blaze3D (com.mojang.blaze3d): opens render passes and writes textures.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

public class CommandEncoder {
    private final GpuDevice device;

    CommandEncoder(GpuDevice device) {
        this.device = device;
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTexture, Optional<Integer> clearColor,
                                       GpuTextureView depthTexture, OptionalDouble clearDepth) {
        // Every argument is ignored and nothing is cleared or targeted. Blaze3D's pass renders
        // into the given colour and depth views.
        return new RenderPass(device);
    }

    public void writeToTexture(GpuTexture texture, NativeImage image) {
        if (texture.isClosed() || image.getWidth() != texture.getWidth(0) || image.getHeight() != texture.getHeight(0)) {
            throw new IllegalArgumentException("Cannot write " + image.getWidth() + "x" + image.getHeight() + " to " + texture.getLabel());
        }
        image.getPixelBytes().get(0, texture.pixels());
    }
}
