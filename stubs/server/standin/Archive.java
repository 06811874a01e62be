// Stand-in for the video server's msgpack RPC (/rpc): server info and a recorded archive computed
// from a schedule; used by tests and the README start command; not part of the app.
package standin;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.msgpack.MessagePack;
import org.msgpack.MessageTypeException;
import org.msgpack.type.MapValue;
import org.msgpack.type.Value;
import org.msgpack.type.ValueFactory;

/**
 * The archive schedule: for camera channel c, video frames exist every 40 ms (and sound in
 * 40 ms frames when the camera has a microphone) in every epoch second s of the last 40 days up to
 * now for which {@code (floor(s / 600) + c) % 3 != 0}, i.e. 10-minute periods, two of every three
 * recorded. Times on the wire are server local time arrays [Y, M(1-12), D, h, m, s, ms].
 */
final class Archive {
    static final long KEEP_SECONDS = 40L * 86400;
    static final long PERIOD = 600;
    private static final long NONE = Long.MIN_VALUE;
    private static final int FRAME_MS = 40, FRAME_SAMPLES = Media.PCM_RATE * FRAME_MS / 1000;

    static final class RpcError extends Exception {
        final int status;

        RpcError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final String serverName;
    private final boolean granted;
    private final List<Camera> cameras;
    private final ZoneId zone = ZoneId.systemDefault();
    private final MessagePack msgpack = new MessagePack();

    Archive(String serverName, boolean granted, List<Camera> cameras) {
        this.serverName = serverName;
        this.granted = granted;
        this.cameras = cameras;
    }

    static boolean recorded(int channel, long second) {
        return Math.floorMod(Math.floorDiv(second, PERIOD) + channel, 3) != 0;
    }

    /** First recorded second >= s inside [lo, hi], or NONE. */
    static long nextRecorded(int ch, long s, long lo, long hi) {
        if (s < lo) s = lo;
        if (!recorded(ch, s)) s = (Math.floorDiv(s, PERIOD) + 1) * PERIOD;   // never 2 gaps in a row
        return s <= hi ? s : NONE;
    }

    /** Last recorded second <= s inside [lo, hi], or NONE. */
    static long prevRecorded(int ch, long s, long lo, long hi) {
        if (s > hi) s = hi;
        if (!recorded(ch, s)) s = Math.floorDiv(s, PERIOD) * PERIOD - 1;
        return s >= lo ? s : NONE;
    }

    /** Answers one RPC body; the reply is a msgpack map, {"result": ...} or {} when nothing. */
    byte[] call(byte[] body) throws RpcError {
        Value v;
        try {
            v = msgpack.read(body);
        } catch (IOException | RuntimeException e) {
            throw new RpcError(400, "body is not msgpack");
        }
        if (!v.isMapValue()) throw new RpcError(400, "body is not a map");
        MapValue m = v.asMapValue();
        Value pv = m.get(ValueFactory.createRawValue("params"));
        MapValue p = pv != null && pv.isMapValue() ? pv.asMapValue() : ValueFactory.createMapValue(new Value[0]);
        // Without the archive the RPC interface is not offered; the app's LoadServers takes a
        // successful get_server_info as "archive supported", so that fails here too.
        if (!granted) throw new RpcError(500, "the archive is not available on this server");
        Object result;
        try {
            String method = string(m, "method", null);
            switch (method) {
                case "get_server_info" -> result = serverInfo();
                case "archive.get_frames_timeline" -> result = timeline(p);
                case "archive.seek_frame" -> result = seekFrame(p);
                case "archive.seek_frames" -> result = seekFrames(p);
                default -> throw new RpcError(400, "unknown method " + method);
            }
        } catch (MessageTypeException | java.time.DateTimeException | ArithmeticException e) {
            throw new RpcError(400, "bad params: " + e);
        }
        Map<String, Object> reply = new HashMap<>();
        if (result != null) reply.put("result", result);
        return pack(reply);
    }

    byte[] pack(Map<String, Object> map) {
        try {
            return msgpack.write(map);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Object> serverInfo() {
        Map<String, Object> r = new HashMap<>();
        r.put("local_time", timeArray(ZonedDateTime.now(zone)));
        r.put("name", serverName);
        r.put("time_zone", zone.getId());
        return r;
    }

    private Map<String, Object> timeline(MapValue p) throws RpcError {
        String stream = string(p, "stream", "video3");
        long a0 = axis(times(p, "start_time")), a1 = axis(times(p, "end_time"));
        long unit = integer(p, "unit_len", null);
        if (unit <= 0) throw new RpcError(400, "unit_len must be positive");
        long n = Math.max(0, (a1 - a0) / unit);
        if (n > 1_000_000) throw new RpcError(400, "too many slots");
        List<Camera> chans = new ArrayList<>();
        if (p.containsKey(ValueFactory.createRawValue("channel"))) chans.add(camera(p));
        else chans.addAll(cameras);
        if (isAudio(stream)) chans.removeIf(c -> c.microphone() == null);
        long hi = Instant.now().getEpochSecond(), lo = hi - KEEP_SECONDS;
        int[] out = new int[(int) n];
        long x = realSecond(a0);
        for (int i = 0; i < n; i++) {
            long y = realSecond(a0 + (i + 1) * unit);
            for (Camera c : chans) {
                long f = nextRecorded(c.channel(), x, lo, hi);
                if (f != NONE && f < y) {
                    out[i] = 1;
                    break;
                }
            }
            x = y;
        }
        Map<String, Object> r = new HashMap<>();
        r.put("timeline", out);
        return r;
    }

    private Map<String, Object> seekFrame(MapValue p) throws RpcError {
        Camera cam = camera(p);
        if (isAudio(string(p, "stream", "video3"))) throw new RpcError(400, "seek_frame reads video streams");
        boolean forward = forward(p);
        long ms = epochMillis(times(p, "start_time"));
        long hi = Instant.now().getEpochSecond(), lo = hi - KEEP_SECONDS;
        long k = forward ? Math.floorDiv(ms + FRAME_MS - 1, FRAME_MS) : Math.floorDiv(ms, FRAME_MS);
        long sec = Math.floorDiv(k * FRAME_MS, 1000);
        long s = forward ? nextRecorded(cam.channel(), sec, lo, hi) : prevRecorded(cam.channel(), sec, lo, hi);
        if (s == NONE) return null;
        if (s != sec) k = forward ? s * 1000 / FRAME_MS : (s + 1) * 1000 / FRAME_MS - 1;   // first or last frame of s
        ZonedDateTime at = Instant.ofEpochMilli(k * FRAME_MS).atZone(zone);
        Map<String, Object> info = new HashMap<>();
        info.put("timestamp", timeArray(at));
        Map<String, Object> frame = new HashMap<>();
        frame.put("info", info);
        if (bool(p, "read_data")) frame.put("raw_bytes", cam.archiveImage(at));
        Map<String, Object> r = new HashMap<>();
        r.put("frame", frame);
        return r;
    }

    private Map<String, Object> seekFrames(MapValue p) throws RpcError {
        Camera cam = camera(p);
        if (!isAudio(string(p, "stream", null))) throw new RpcError(400, "seek_frames reads the audio stream");
        if (!forward(p)) throw new RpcError(400, "seek_frames goes forward only");
        long quantity = Math.min(1000, integer(p, "quantity", 1L));
        if (quantity < 1) throw new RpcError(400, "quantity must be positive");
        boolean read = bool(p, "read_data");
        if (cam.microphone() == null) return null;
        long nowMs = System.currentTimeMillis(), loMs = nowMs - KEEP_SECONDS * 1000;
        long k = Math.max(Math.floorDiv(epochMillis(times(p, "start_time")) + FRAME_MS - 1, FRAME_MS),
                Math.floorDiv(loMs + FRAME_MS - 1, FRAME_MS));
        int hz = 330 + 110 * cam.channel();
        List<Map<String, Object>> frames = new ArrayList<>();
        while (frames.size() < quantity && k * FRAME_MS + FRAME_MS <= nowMs) {
            long sec = Math.floorDiv(k * FRAME_MS, 1000);
            if (!recorded(cam.channel(), sec)) {         // skip to the next recorded period
                k = (Math.floorDiv(sec, PERIOD) + 1) * PERIOD * 1000 / FRAME_MS;
                continue;
            }
            Map<String, Object> info = new HashMap<>();
            info.put("codec", "pcm");
            info.put("timestamp", timeArray(Instant.ofEpochMilli(k * FRAME_MS).atZone(zone)));
            Map<String, Object> f = new HashMap<>();
            f.put("info", info);
            // Media.tone builds the samples on each request from the frame's sample offset k *
            // FRAME_SAMPLES and the channel's tone, so no recorded audio is kept or read.
            if (read) f.put("raw_bytes", Media.tone(k * FRAME_SAMPLES, FRAME_SAMPLES, hz));
            frames.add(f);
            k++;
        }
        if (frames.isEmpty()) return null;
        Map<String, Object> r = new HashMap<>();
        r.put("frames", frames);
        return r;
    }

    // ---- time ----

    static int[] timeArray(ZonedDateTime t) {
        return new int[]{t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(),
                t.getSecond(), t.getNano() / 1_000_000};
    }

    /** A (possibly shortened) local time array to epoch ms; out-of-range fields roll over. */
    long epochMillis(int[] t) {
        LocalDateTime d = LocalDateTime.of(t[0], 1, 1, 0, 0).plusMonths(at(t, 1, 1) - 1L)
                .plusDays(at(t, 2, 1) - 1L).plusHours(at(t, 3, 0)).plusMinutes(at(t, 4, 0))
                .plusSeconds(at(t, 5, 0)).plusNanos(at(t, 6, 0) * 1_000_000L);
        return d.atZone(zone).toInstant().toEpochMilli();
    }

    private static int at(int[] t, int i, int dflt) {
        return t.length > i ? t[i] : dflt;
    }

    /** Seconds on the protocol's axis, where every month has 31 days (ms ignored). */
    static long axis(int[] t) {
        long days = ((long) t[0] * 12 + at(t, 1, 1) - 1) * 31 + at(t, 2, 1) - 1;
        return days * 86400 + at(t, 3, 0) * 3600L + at(t, 4, 0) * 60L + at(t, 5, 0);
    }

    /** Epoch second of an axis point; the padding days of a short month map to the next month. */
    long realSecond(long axis) {
        long days = Math.floorDiv(axis, 86400), sod = Math.floorMod(axis, 86400);
        long months = Math.floorDiv(days, 31);
        int day = Math.floorMod(days, 31) + 1;
        LocalDate first = LocalDate.of(Math.toIntExact(Math.floorDiv(months, 12)), Math.floorMod(months, 12) + 1, 1);
        LocalDateTime d = day > first.lengthOfMonth() ? first.plusMonths(1).atStartOfDay()
                : first.withDayOfMonth(day).atStartOfDay().plusSeconds(sod);
        return d.atZone(zone).toEpochSecond();
    }

    // ---- params ----

    private static boolean isAudio(String stream) {
        if ("audio".equals(stream)) return true;
        if (stream.startsWith("video")) return false;
        throw new MessageTypeException("unknown stream " + stream);
    }

    private static Value get(MapValue p, String key) throws RpcError {
        Value v = p.get(ValueFactory.createRawValue(key));
        if (v == null) throw new RpcError(400, "missing " + key);
        return v;
    }

    private static String string(MapValue p, String key, String dflt) throws RpcError {
        if (dflt != null && !p.containsKey(ValueFactory.createRawValue(key))) return dflt;
        return get(p, key).asRawValue().getString();
    }

    private static long integer(MapValue p, String key, Long dflt) throws RpcError {
        if (dflt != null && !p.containsKey(ValueFactory.createRawValue(key))) return dflt;
        return get(p, key).asIntegerValue().getLong();
    }

    private static boolean bool(MapValue p, String key) throws RpcError {
        Value v = p.get(ValueFactory.createRawValue(key));
        return v == null || v.asBooleanValue().getBoolean();
    }

    private static boolean forward(MapValue p) throws RpcError {
        String d = string(p, "direction", "forward");
        if (!d.equals("forward") && !d.equals("backward")) throw new RpcError(400, "bad direction " + d);
        return d.equals("forward");
    }

    private static int[] times(MapValue p, String key) throws RpcError {
        Value[] a = get(p, key).asArrayValue().getElementArray();
        if (a.length < 1 || a.length > 7) throw new RpcError(400, key + " needs 1..7 fields");
        int[] t = new int[a.length];
        for (int i = 0; i < a.length; i++) t[i] = a[i].asIntegerValue().getInt();
        return t;
    }

    private Camera camera(MapValue p) throws RpcError {
        long ch = integer(p, "channel", null);
        if (ch < 1 || ch > cameras.size()) throw new RpcError(400, "no channel " + ch);
        return cameras.get((int) ch - 1);
    }
}
