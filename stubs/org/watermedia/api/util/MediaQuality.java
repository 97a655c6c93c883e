// Stand-in for WaterMedia (org.watermedia): the wanted quality, kept but not used for decoding.
package org.watermedia.api.util;

public final class MediaQuality {
    public static final MediaQuality HIGH = new MediaQuality("HIGH");
    public static final MediaQuality HIGHEST = new MediaQuality("HIGHEST");

    private final String name;

    private MediaQuality(String name) { this.name = name; }

    public static MediaQuality of(int height) { return new MediaQuality(height + "p"); }

    @Override
    public String toString() { return name; }
}
