// Stand-in for WaterMedia (org.watermedia): the video engine that holds the current frame.
package org.watermedia.api.media.engines;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class AWTEngine {
    private final Runnable onFrame;
    private volatile BufferedImage image;
    private volatile boolean released;

    public AWTEngine(Runnable onFrame) { this.onFrame = onFrame; }

    /** The current frame (TYPE_INT_ARGB), or null before the first one. */
    public BufferedImage image() { return image; }

    public int width() { BufferedImage current = image; return current == null ? 0 : current.getWidth(); }
    public int height() { BufferedImage current = image; return current == null ? 0 : current.getHeight(); }

    public void release() {
        released = true;
        image = null;
    }

    /** Called by the player: shows a new frame, scaled down to fit maxWidth x maxHeight. */
    public void show(BufferedImage frame, int maxWidth, int maxHeight) {
        if (released) return;
        int w = frame.getWidth();
        int h = frame.getHeight();
        double scale = Math.min((double) maxWidth / w, (double) maxHeight / h);
        if (maxWidth > 0 && maxHeight > 0 && scale < 1) {
            int sw = Math.max(1, (int) Math.round(w * scale));
            int sh = Math.max(1, (int) Math.round(h * scale));
            BufferedImage scaled = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = scaled.createGraphics();
            g.drawImage(frame, 0, 0, sw, sh, null);
            g.dispose();
            frame = scaled;
        }
        image = frame;
        onFrame.run();
    }
}
