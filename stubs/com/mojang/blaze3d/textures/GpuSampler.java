// Stand-in for Minecraft's Blaze3D (com.mojang.blaze3d): a texture sampler.
package com.mojang.blaze3d.textures;

public record GpuSampler(FilterMode filter) {
}
