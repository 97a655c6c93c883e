// Stand-in for Minecraft's Blaze3D (com.mojang.blaze3d): how vertices make primitives.
package com.mojang.blaze3d;

public enum PrimitiveTopology {
    TRIANGLES, QUADS
}
