// Stand-in for Minecraft's Blaze3D (com.mojang.blaze3d): shared samplers.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

public class SamplerCache {
    public GpuSampler getClampToEdge(FilterMode filter) {
        return new GpuSampler(filter);
    }
}
