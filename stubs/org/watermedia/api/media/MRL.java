// Stand-in for WaterMedia (org.watermedia): a media source, read off-thread and decoded with ImageIO.
package org.watermedia.api.media;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Executor;

import javax.imageio.*;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.*;

public class MRL {
    public enum Status {
        LOADING, LOADED, FAILED;

        public boolean loading() { return this == LOADING; }
        public boolean loaded() { return this == LOADED; }
        public boolean failed() { return this == FAILED; }
    }

    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(3))
            .followRedirects(HttpClient.Redirect.NORMAL).build();

    private final URI uri;
    private volatile Status status = Status.LOADING;
    private volatile List<BufferedImage> frames = List.of();
    private volatile long[] delays = new long[0];

    MRL(URI uri, Executor loader) {
        this.uri = uri;
        loader.execute(this::load);
    }

    public URI uri() { return uri; }
    public Status status() { return status; }
    /** Decoded TYPE_INT_ARGB frames: one for a still picture, every frame of a GIF. */
    public List<BufferedImage> frames() { return frames; }
    /** Delay of each frame in ms; empty for a still picture. */
    public long[] delays() { return delays; }

    private void load() {
        try {
            decode(read());
            status = Status.LOADED;
        } catch (Exception e) {
            status = Status.FAILED;
        }
    }

    private byte[] read() throws Exception {
        String scheme = String.valueOf(uri.getScheme()).toLowerCase();
        if (scheme.equals("file")) return Files.readAllBytes(Path.of(uri));
        if (!scheme.equals("http") && !scheme.equals("https")) throw new IOException("unsupported " + scheme);
        HttpRequest request = HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(5)).build();
        HttpResponse<byte[]> response = HTTP.send(request, HttpResponse.BodyHandlers.ofByteArray());
        if (response.statusCode() / 100 != 2) throw new IOException("HTTP " + response.statusCode());
        return response.body();
    }

    private void decode(byte[] bytes) throws IOException {
        ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes));
        Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
        // In this stub, any source that ImageIO cannot read, a video among them, ends as FAILED,
        // while WaterMedia itself also plays video.
        if (!readers.hasNext()) throw new IOException("not a picture");
        ImageReader reader = readers.next();
        reader.setInput(in);
        int count = reader.getNumImages(true);
        if (!reader.getFormatName().equalsIgnoreCase("gif") || count < 2) {
            frames = List.of(copy(reader.read(0)));
            return;
        }
        Node screen = reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0");
        BufferedImage canvas = new BufferedImage(attr(screen, "LogicalScreenDescriptor", "logicalScreenWidth"),
                attr(screen, "LogicalScreenDescriptor", "logicalScreenHeight"), BufferedImage.TYPE_INT_ARGB);
        List<BufferedImage> list = new ArrayList<>();
        long[] ms = new long[count];
        for (int i = 0; i < count; i++) {
            Node meta = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            int delay = attr(meta, "GraphicControlExtension", "delayTime"); // in 1/100 s
            ms[i] = (delay == 0 ? 10 : delay) * 10L;
            // Draws the frame onto the running canvas, then keeps a copy of the canvas.
            Graphics2D g = canvas.createGraphics();
            g.drawImage(reader.read(i), attr(meta, "ImageDescriptor", "imageLeftPosition"),
                    attr(meta, "ImageDescriptor", "imageTopPosition"), null);
            g.dispose();
            list.add(copy(canvas));
        }
        frames = List.copyOf(list);
        delays = ms;
    }

    private static BufferedImage copy(BufferedImage source) {
        BufferedImage out = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(source, 0, 0, null);
        g.dispose();
        return out;
    }

    /** An int attribute of the first element named tag in a metadata tree; 0 when absent. */
    private static int attr(Node tree, String tag, String name) {
        Node node = ((Element) tree).getElementsByTagName(tag).item(0);
        return node == null ? 0 : Integer.parseInt(((Element) node).getAttribute(name));
    }
}
