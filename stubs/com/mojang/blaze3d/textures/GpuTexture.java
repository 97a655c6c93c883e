// Stand-in for Minecraft's Blaze3D (com.mojang.blaze3d): a texture that keeps the RGBA pixels written to it.
package com.mojang.blaze3d.textures;

public class GpuTexture implements AutoCloseable {
    private final String label;
    private final int width;
    private final int height;
    private final byte[] pixels;
    private boolean closed;

    public GpuTexture(String label, int width, int height) {
        this.label = label;
        this.width = width;
        this.height = height;
        this.pixels = new byte[width * height * 4];
    }

    public String getLabel() { return label; }
    public int getWidth(int mipLevel) { return width; }
    public int getHeight(int mipLevel) { return height; }
    public byte[] pixels() { return pixels; }
    public boolean isClosed() { return closed; }

    /** The pixel as 0xRRGGBB. */
    public int rgb(int x, int y) {
        int at = (y * width + x) * 4;
        return (pixels[at] & 0xFF) << 16 | (pixels[at + 1] & 0xFF) << 8 | pixels[at + 2] & 0xFF;
    }

    @Override
    public void close() {
        // This only sets the flag and leaves the pixel array readable, whereas Blaze3D frees the
        // GPU texture.
        closed = true;
    }
}
