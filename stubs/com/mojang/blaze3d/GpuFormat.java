// Stand-in for Minecraft's Blaze3D (com.mojang.blaze3d): texture pixel formats.
package com.mojang.blaze3d;

public enum GpuFormat {
    RGBA8_UNORM
}
