// Stand-in camera of the stand-in video server (PTZ state, presets, live pictures); used by tests
// and the README start command; not part of the app.
package standin;

import java.awt.Color;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/** One camera: its configuration, current pan/tilt/zoom and request counters. Thread-safe. */
public final class Camera {
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final int channel;
    private final Config.CameraCfg cfg;
    private final Color tint;
    private double pan, tilt, zoom = 1;
    private final AtomicInteger imageRequests = new AtomicInteger();
    private final AtomicInteger ptzRequests = new AtomicInteger();
    private volatile int lastQuality;
    final AtomicLong audioBytes = new AtomicLong();

    Camera(int channel, Config.CameraCfg cfg) {
        this.channel = channel;
        this.cfg = cfg;
        float hue = (cfg.name.hashCode() & 0xFFFF) / 65536f;
        this.tint = Color.getHSBColor(hue, 0.5f, 0.7f);
    }

    public int channel() { return channel; }
    public String name() { return cfg.name; }
    public int width() { return cfg.width; }
    public int height() { return cfg.height; }
    public boolean hasPanTilt() { return cfg.panTilt; }
    public boolean hasZoom() { return cfg.zoom; }
    /** Microphone name, or null when the camera has none. */
    public String microphone() { return cfg.microphone; }
    public synchronized double pan() { return pan; }
    public synchronized double tilt() { return tilt; }
    public synchronized double zoom() { return zoom; }
    /** Live image requests answered with a picture so far. */
    public int imageRequests() { return imageRequests.get(); }
    /** JPEG quality asked by the latest live image request (0 before any). */
    public int lastQuality() { return lastQuality; }
    /** Accepted PTZ moves and preset activations so far. */
    public int ptzRequests() { return ptzRequests.get(); }
    /** Bytes of live sound sent from its microphone so far. */
    public long audioBytes() { return audioBytes.get(); }

    String uri() { return "/cameras/" + channel; }
    List<Config.PresetCfg> presets() { return cfg.presets; }
    boolean hasPtz() { return cfg.panTilt || cfg.zoom || !cfg.presets.isEmpty(); }

    /** Relative pan/tilt move: pan += x*speed*10, tilt += y*speed*10, clamped. */
    synchronized void moveRelative(double x, double y, double speed) {
        pan = clamp(pan + x * speed * 10, -180, 180);
        tilt = clamp(tilt + y * speed * 10, -90, 90);
        ptzRequests.incrementAndGet();
    }

    /** Relative zoom: zoom += z*speed, clamped to 1..10. */
    synchronized void zoomRelative(double z, double speed) {
        zoom = clamp(zoom + z * speed, 1, 10);
        ptzRequests.incrementAndGet();
    }

    /** Moves to preset index (0-based); the stored position is clamped like any move. */
    synchronized void activate(int index) {
        Config.PresetCfg p = cfg.presets.get(index);
        pan = clamp(p.pan, -180, 180);
        tilt = clamp(p.tilt, -90, 90);
        zoom = clamp(p.zoom, 1, 10);
        ptzRequests.incrementAndGet();
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    /** Live picture: name, server local time and PTZ position, at exactly w x h. */
    byte[] liveImage(int w, int h, int quality, ZonedDateTime now) {
        double p, t, z;
        synchronized (this) {
            p = pan;
            t = tilt;
            z = zoom;
        }
        imageRequests.incrementAndGet();
        lastQuality = quality;
        return Media.jpeg(w, h, quality, tint, p, t, z, cfg.name, now.format(CLOCK),
                String.format(Locale.ROOT, "pan %.1f tilt %.1f zoom %.1f", p, t, z));
    }

    /** Preset preview: the preset's name and stored position. */
    byte[] presetImage(int index) {
        Config.PresetCfg pr = cfg.presets.get(index);
        int w = Math.min(320, cfg.width), h = Math.max(1, w * cfg.height / Math.max(1, cfg.width));
        return Media.jpeg(w, h, 80, tint, pr.pan, pr.tilt, pr.zoom, pr.name,
                String.format(Locale.ROOT, "pan %.1f tilt %.1f zoom %.1f", pr.pan, pr.tilt, pr.zoom));
    }

    /** Archive picture of the small stream the app asks for ("video3"): name and the frame's timestamp. */
    byte[] archiveImage(ZonedDateTime at) {
        int w = Math.min(320, cfg.width), h = Math.max(1, w * cfg.height / Math.max(1, cfg.width));
        return Media.jpeg(w, h, 70, tint.darker(), 0, 0, 0, cfg.name,
                at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")), "archive");
    }
}
