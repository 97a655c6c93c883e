// Stand-in for Minecraft's Blaze3D (com.mojang.blaze3d): a vertex sort order, named only.
package com.mojang.blaze3d.vertex;

public record VertexSorting(String name) {
}
