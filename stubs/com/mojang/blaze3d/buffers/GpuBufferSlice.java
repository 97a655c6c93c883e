// Stand-in for Minecraft's Blaze3D (com.mojang.blaze3d): a view on a GPU buffer.
package com.mojang.blaze3d.buffers;

public record GpuBufferSlice(GpuBuffer buffer) {
}
