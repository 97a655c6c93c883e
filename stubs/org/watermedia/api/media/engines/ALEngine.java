// Stand-in for WaterMedia (org.watermedia): the audio engine; there is no sound device, it only keeps the volume.
package org.watermedia.api.media.engines;

public class ALEngine {
    private volatile int volume = 100;

    public void volume(int volume) { this.volume = volume; }

    public int volume() { return volume; }

    public void release() {
        // Nothing to free without a sound device.
    }
}
