// Stand-in for Minecraft's Blaze3D (com.mojang.blaze3d): the render state MyDisplay reads.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.ProjectionType;
import net.minecraft.client.renderer.DynamicUniforms;

import org.joml.Matrix4f;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final DynamicUniforms DYNAMIC_UNIFORMS = new DynamicUniforms();
    private static final SamplerCache SAMPLER_CACHE = new SamplerCache();

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static ProjectionType getProjectionType() {
        return ProjectionType.PERSPECTIVE;
    }

    public static DynamicUniforms getDynamicUniforms() {
        return DYNAMIC_UNIFORMS;
    }

    /** The view rotation stays in the model-view matrix, identity here. */
    public static Matrix4f getModelViewMatrixCopy() {
        return new Matrix4f();
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLER_CACHE;
    }

    /** Nothing is drawn, so no projection or globals are bound. */
    public static void bindDefaultUniforms(RenderPass pass) {
    }
}
