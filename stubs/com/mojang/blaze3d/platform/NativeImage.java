// Stand-in for Minecraft's Blaze3D (com.mojang.blaze3d): an RGBA image in memory.
package com.mojang.blaze3d.platform;

import java.nio.ByteBuffer;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private ByteBuffer pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = ByteBuffer.allocateDirect(width * height * 4);
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    /** Four bytes a pixel, R G B A, row by row; null once closed. */
    public ByteBuffer getPixelBytes() {
        return pixels;
    }

    @Override
    public void close() {
        pixels = null;
    }
}
