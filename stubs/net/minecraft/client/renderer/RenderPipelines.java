// Stand-in for Minecraft (net.minecraft): the render pipeline MyDisplay draws with.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

public final class RenderPipelines {
    public static final RenderPipeline ENTITY_CUTOUT = new RenderPipeline("entity_cutout", new VertexFormat("new_entity"), PrimitiveTopology.QUADS);

    private RenderPipelines() {
    }
}
