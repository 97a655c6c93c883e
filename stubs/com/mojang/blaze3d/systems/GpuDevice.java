// Stand-in for Minecraft's Blaze3D (com.mojang.blaze3d): the device; it creates textures and keeps the draws of the frame.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class GpuDevice {
    private final List<RenderPass.Drawn> drawn = new ArrayList<>();

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder(this);
    }

    public GpuTexture createTexture(Supplier<String> label, int usage, GpuFormat format, int width, int height, int depthOrLayers, int mipLevels) {
        return new GpuTexture(label.get(), width, height);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture);
    }

    /** The draws recorded since the game last cleared the list. */
    public List<RenderPass.Drawn> drawn() {
        return drawn;
    }
}
