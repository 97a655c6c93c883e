// Stand-in for Minecraft's Blaze3D (com.mojang.blaze3d): a render pipeline's vertex format and topology.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.vertex.VertexFormat;

public record RenderPipeline(String name, VertexFormat vertexFormat, PrimitiveTopology topology) {
    public VertexFormat getVertexFormatBinding(int binding) {
        return binding == 0 ? vertexFormat : null;
    }

    public PrimitiveTopology getPrimitiveTopology() {
        return topology;
    }
}
