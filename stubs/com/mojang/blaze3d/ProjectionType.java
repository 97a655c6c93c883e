// Stand-in for Minecraft's Blaze3D (com.mojang.blaze3d): the projection and its vertex sorting.
package com.mojang.blaze3d;

import com.mojang.blaze3d.vertex.VertexSorting;

public enum ProjectionType {
    PERSPECTIVE, ORTHOGRAPHIC;

    public VertexSorting vertexSorting() {
        return new VertexSorting(this == PERSPECTIVE ? "distance to origin" : "by z");
    }
}
