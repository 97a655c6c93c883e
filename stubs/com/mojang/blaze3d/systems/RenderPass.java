// Stand-in for Minecraft's Blaze3D (com.mojang.blaze3d): a render pass that records its draws instead of drawing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

public class RenderPass implements AutoCloseable {
    private final GpuDevice device;
    private final Map<String, GpuTextureView> textures = new HashMap<>();
    private GpuBufferSlice vertexBuffer;

    RenderPass(GpuDevice device) {
        this.device = device;
    }

    /**
     * This stub ignores the pipeline, whereas Blaze3D binds it for later draws.
     */
    public void setPipeline(RenderPipeline pipeline) {
    }

    public void setUniform(String name, GpuBufferSlice value) {
    }

    public void bindTexture(String name, GpuTextureView texture, GpuSampler sampler) {
        textures.put(name, texture);
    }

    public void setVertexBuffer(int slot, GpuBufferSlice buffer) {
        this.vertexBuffer = buffer;
    }

    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type) {
    }

    public void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance) {
        // Nothing is drawn and the counts are ignored. Unlike Blaze3D, which issues a GPU draw,
        // this only records Sampler0's texture and the vertex buffer.
        device.drawn().add(new Drawn(textures.get("Sampler0"), vertexBuffer.buffer()));
    }

    @Override
    public void close() {
    }

    /** One recorded draw: the texture bound to Sampler0 and the vertices drawn. */
    public record Drawn(GpuTextureView sampler0, GpuBuffer vertices) {
    }
}
