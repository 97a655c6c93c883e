/*
 * Unit tests for WaterMediaBackend that run without the game. They check how a quality label maps
 * to a WaterMedia quality, and how Playback.copyFrame copies the frame shown by an AWT engine into
 * a NativeImage. Blank gives HIGH, Auto and source give HIGHEST, and larger heights are capped at
 * 720p.
 */
package com.zenderex.client.media;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;
import org.watermedia.api.media.MediaAPI;
import org.watermedia.api.media.engines.AWTEngine;

class WaterMediaBackendTest {
    @Test
    void qualityFromLabel() {
        assertEquals("HIGH", WaterMediaBackend.qualityFromLabel(" ").toString());
        assertEquals("HIGHEST", WaterMediaBackend.qualityFromLabel("Auto").toString());
        assertEquals("HIGHEST", WaterMediaBackend.qualityFromLabel("source").toString());
        assertEquals("720p", WaterMediaBackend.qualityFromLabel("1080p60").toString());
        // The larger labels hold "144" and "160": they keep the 720 cap.
        assertEquals("720p", WaterMediaBackend.qualityFromLabel("1440p60").toString());
        assertEquals("720p", WaterMediaBackend.qualityFromLabel("2160p").toString());
        assertEquals("480p", WaterMediaBackend.qualityFromLabel("480p").toString());
        assertEquals("360p", WaterMediaBackend.qualityFromLabel("360p").toString());
        // 144p maps upward to 160p.
        assertEquals("160p", WaterMediaBackend.qualityFromLabel("144p").toString());
        assertEquals("720p", WaterMediaBackend.qualityFromLabel("4k").toString());
    }

    @Test
    void copyFrameChecksSizeAndWritesRgbaOpaque() {
        BufferedImage frame = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        frame.setRGB(0, 0, 0x80112233);
        frame.setRGB(1, 0, 0x00445566);
        // The engine's callback does nothing. show hands it the frame before Playback reads it.
        AWTEngine gfx = MediaAPI.awtEngine(() -> {});
        gfx.show(frame, 0, 0);
        // Only the engine is supplied; the first argument is null and the counter is fresh.
        WaterMediaBackend.Playback playback = new WaterMediaBackend.Playback(null, gfx, new AtomicLong());
        // A 1x2 image holds as many pixels as the 2x1 frame, so copyFrame has to compare width and
        // height, not total size. The planted 7 proves nothing is written when it refuses.
        NativeImage wrongSize = new NativeImage(1, 2, true);
        wrongSize.getPixelBytes().put(0, (byte) 7);
        assertFalse(playback.copyFrame(wrongSize));
        assertEquals(7, wrongSize.getPixelBytes().get(0));
        NativeImage image = new NativeImage(2, 1, true);
        assertTrue(playback.copyFrame(image));
        byte[] pixels = new byte[8];
        image.getPixelBytes().get(0, pixels);
        // ARGB 0x80112233 becomes bytes 11 22 33 and alpha 0xFF, which is -1 as a signed byte.
        // Both the half-alpha and zero-alpha pixels come out opaque.
        assertArrayEquals(new byte[] { 0x11, 0x22, 0x33, -1, 0x44, 0x55, 0x66, -1 }, pixels);
    }
}
