// Stand-in for Minecraft's Blaze3D (com.mojang.blaze3d): texture filtering.
package com.mojang.blaze3d.textures;

public enum FilterMode {
    NEAREST, LINEAR
}
