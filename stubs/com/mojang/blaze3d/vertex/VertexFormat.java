// Stand-in for Minecraft's Blaze3D (com.mojang.blaze3d): a vertex layout, named only.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {
    public enum IndexType {
        SHORT, INT
    }
}
