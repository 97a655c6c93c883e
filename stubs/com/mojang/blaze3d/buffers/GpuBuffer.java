// Stand-in for Minecraft's Blaze3D (com.mojang.blaze3d): a GPU buffer, here the vertex positions it holds
// and the model origin they were placed from (both camera-relative).
package com.mojang.blaze3d.buffers;

import java.util.List;

import org.joml.Vector3f;

public record GpuBuffer(List<Vector3f> vertices, Vector3f origin) {
    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this);
    }
}
