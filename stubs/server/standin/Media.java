// Stand-in media generator (JPEG pictures, MPEG audio frames, PCM tone, MPEG-TS filler) for the
// stand-in video server; used by tests and the README start command; not part of the app.
package standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

final class Media {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Media() {
    }

    /**
     * Draws a w x h JPEG: a gradient sky, a grid that shifts with pan/tilt and is scaled by zoom
     * (pass zoom 0 for no grid), and the text lines on top.
     */
    static byte[] jpeg(int w, int h, int quality, Color tint, double pan, double tilt, double zoom,
                       String... lines) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setPaint(new GradientPaint(0, 0, tint, 0, h, tint.darker().darker()));
        g.fillRect(0, 0, w, h);
        if (zoom > 0) {
            double step = Math.max(4, Math.min(w, h) / 6.0 * zoom);
            double ox = -pan / 360 * w * zoom, oy = tilt / 180 * h * zoom;
            g.setColor(new Color(255, 255, 255, 60));
            g.setStroke(new BasicStroke(1));
            for (double x = floorMod(ox, step); x < w; x += step) g.drawLine((int) x, 0, (int) x, h);
            for (double y = floorMod(oy, step); y < h; y += step) g.drawLine(0, (int) y, w, (int) y);
        }
        int size = Math.max(6, h / (lines.length + 2));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
        int widest = 1;
        for (String line : lines) widest = Math.max(widest, g.getFontMetrics().stringWidth(line));
        if (widest > w * 0.9) {                               // shrink so the longest line fits
            size = Math.max(6, (int) (size * w * 0.9 / widest));
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
        }
        for (int i = 0; i < lines.length; i++) {
            int y = size * (i + 2);
            g.setColor(Color.BLACK);
            g.drawString(lines[i], size / 2 + 1, y + 1);
            g.setColor(Color.WHITE);
            g.drawString(lines[i], size / 2, y);
        }
        g.dispose();
        return encode(img, quality);
    }

    private static double floorMod(double a, double m) {
        return a - Math.floor(a / m) * m;
    }

    private static byte[] encode(BufferedImage img, int quality) {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(out)) {
            ImageWriteParam p = writer.getDefaultWriteParam();
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionQuality(quality / 100f);
            writer.setOutput(ios);
            writer.write(null, new IIOImage(img, null, null), p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            writer.dispose();
        }
        return out.toByteArray();
    }

    // ---- MPEG-2 audio layer III (silent frames) ----
    static final int[] MPEG2_L3_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    static final int[] MPEG2_RATES = {22050, 24000, 16000};
    static final int SAMPLES_PER_FRAME = 576;

    /**
     * One silent mono MPEG-2 layer III frame: a 4-byte header without CRC, then 9 bytes of zeroed
     * side info (no granule data) and zeroed main data.
     */
    static byte[] mp3Frame(int rateIndex, int kbpsIndex, boolean padding) {
        int size = 72 * MPEG2_L3_KBPS[kbpsIndex] * 1000 / MPEG2_RATES[rateIndex] + (padding ? 1 : 0);
        byte[] f = new byte[size];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xF3;                                   // sync, MPEG-2, layer III, no CRC
        f[2] = (byte) (kbpsIndex << 4 | rateIndex << 2 | (padding ? 2 : 0));
        f[3] = (byte) 0xC0;                                   // mono
        return f;
    }

    // ---- PCM tone for the archive sound ----
    static final int PCM_RATE = 22050;

    /** 16-bit little-endian mono PCM, samples [first, first + count) of a sine at hz. */
    static byte[] tone(long first, int count, int hz) {
        byte[] b = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            long n = Math.floorMod(first + i, (long) PCM_RATE);   // integer hz: period divides 1 s
            short v = (short) Math.round(8000 * Math.sin(2 * Math.PI * hz * n / PCM_RATE));
            b[2 * i] = (byte) v;
            b[2 * i + 1] = (byte) (v >> 8);
        }
        return b;
    }

    // ---- MPEG-TS filler for HLS segments ----
    /** count 188-byte null packets (PID 0x1FFF): a valid transport stream that carries nothing. */
    static byte[] nullTs(int count) {
        byte[] b = new byte[188 * count];
        for (int p = 0; p < count; p++) {
            int o = 188 * p;
            b[o] = 0x47;
            b[o + 1] = 0x1F;
            b[o + 2] = (byte) 0xFF;
            b[o + 3] = (byte) (0x10 | (p & 0x0F));
            java.util.Arrays.fill(b, o + 4, o + 188, (byte) 0xFF);
        }
        return b;
    }
}
