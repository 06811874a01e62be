// Stand-in for one video server (HTTP on 127.0.0.1: camera lists, images, PTZ, presets, live
// sound, HLS, msgpack RPC); used by tests and the README start command; not part of the app.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class VideoServer implements HttpHandler {
    private interface Action {
        void run(HttpExchange ex, Matcher m, Map<String, String> query) throws Exception;
    }

    private record Route(String method, Pattern path, Action action) {
    }

    static final class BadRequest extends Exception {
        BadRequest(String message) {
            super(message);
        }
    }

    private static final long AUDIO_LIMIT_NANOS = 10L * 60 * 1_000_000_000L;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Config.ServerCfg cfg;
    final List<Camera> cameras = new ArrayList<>();
    /** Cameras that have a microphone; microphone k is element k - 1. */
    final List<Camera> microphones = new ArrayList<>();
    private final Archive archive;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService pool;

    VideoServer(Config.ServerCfg cfg) {
        this.cfg = cfg;
        for (Config.CameraCfg c : cfg.cameras) {
            Camera cam = new Camera(cameras.size() + 1, c);
            cameras.add(cam);
            if (c.microphone != null) microphones.add(cam);
        }
        archive = new Archive(cfg.name, cfg.archive, cameras);
        String cam = "/cameras/(\\d+)";
        route("GET", "/cameras/?", (ex, m, q) -> json(ex, cameras.stream().map(this::cameraJson).toList()));
        route("GET", "/microphones/?", (ex, m, q) -> json(ex, microphonesJson()));
        route("GET", "/available-functions/?", (ex, m, q) -> json(ex, functionsJson()));
        route("POST", "/rpc", this::rpc);
        route("GET", cam + "/image", this::image);
        route("PUT", cam + "/ptz/pan-tilt/relative", this::panTilt);
        route("PUT", cam + "/ptz/zoom/relative", this::zoom);
        route("GET", cam + "/presets/?", (ex, m, q) -> json(ex, presetsJson(presetCamera(m))));
        route("GET", cam + "/presets/(\\d+)/preview", (ex, m, q) ->
                send(ex, 200, "image/jpeg", presetCamera(m).presetImage(presetIndex(m))));
        route("PUT", cam + "/presets/(\\d+)/activate", (ex, m, q) -> {
            ex.getRequestBody().readAllBytes();
            presetCamera(m).activate(presetIndex(m));
            send(ex, 200, null, null);
        });
        route("GET", cam + "/streaming/(main|sub)\\.m3u8", this::playlist);
        // Each segment is the same seven null transport-stream packets, whatever its sequence
        // number, so a player gets a valid stream with no picture, where a real server's segments
        // carry the camera's video.
        route("GET", cam + "/streaming/(main|sub)-(\\d+)\\.ts", (ex, m, q) -> {
            camera(m);
            send(ex, 200, "video/mp2t", Media.nullTs(7));
        });
        route("GET", "/microphones/(\\d+)/audio", this::audio);
    }

    private void route(String method, String regex, Action action) {
        routes.add(new Route(method, Pattern.compile(regex), action));
    }

    void start() throws IOException {
        pool = Executors.newFixedThreadPool(16, r -> {
            Thread t = new Thread(r, "standin-" + cfg.name);
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), cfg.port), 0);
        http.createContext("/", this);
        http.setExecutor(pool);
        http.start();
    }

    int port() {
        return http.getAddress().getPort();
    }

    void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- dispatch ----

    @Override
    public void handle(HttpExchange ex) {
        try {
            dispatch(ex);
        } catch (BadRequest e) {
            sendQuietly(ex, 400, e.getMessage());
        } catch (NotFound e) {
            sendQuietly(ex, 404, "Not Found");
        } catch (IOException e) {
            // the client went away
        } catch (Exception e) {
            sendQuietly(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void dispatch(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        if (path.equals("/")) {                       // the app's connection test: 404 = reachable
            send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (path.contains("/streaming/") && query.containsKey("authorization")) auth = query.get("authorization");
        if (!authorized(auth)) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + cfg.name + "\"");
            send(ex, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (Route r : routes) {
            Matcher m = r.path.matcher(path);
            if (!m.matches()) continue;
            if (!r.method.equals(ex.getRequestMethod())) {
                ex.getResponseHeaders().set("Allow", r.method);
                send(ex, 405, null, null);
            } else {
                r.action.run(ex, m, query);
            }
            return;
        }
        send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    private boolean authorized(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return false;
        try {
            String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            return pair.equals(cfg.login + ":" + cfg.password);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // ---- JSON lists ----

    private Map<String, Object> cameraJson(Camera c) {
        Map<String, Object> j = new LinkedHashMap<>();
        String uri = c.uri();
        j.put("uri", uri);
        j.put("name", c.name());
        j.put("width", c.width());
        j.put("height", c.height());
        j.put("pixel-aspect-ratio-x", 1);
        j.put("pixel-aspect-ratio-y", 1);
        j.put("streaming-uri", uri + "/streaming");
        j.put("image-uri", uri + "/image");
        if (c.hasPtz()) {
            Map<String, Object> ptz = new LinkedHashMap<>();
            if (c.hasPanTilt()) ptz.put("pan-tilt", Map.of("relative-uri", uri + "/ptz/pan-tilt/relative"));
            if (c.hasZoom()) ptz.put("zoom", Map.of("relative-uri", uri + "/ptz/zoom/relative"));
            if (!c.presets().isEmpty()) ptz.put("presets-uri", uri + "/presets/");
            j.put("ptz", ptz);
        }
        return j;
    }

    private List<Map<String, Object>> microphonesJson() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int k = 1; k <= microphones.size(); k++) {
            Camera c = microphones.get(k - 1);
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("name", c.microphone());
            j.put("camera-uri", c.uri());
            j.put("audio-uri", "/microphones/" + k + "/audio");
            list.add(j);
        }
        return list;
    }

    private List<Map<String, Object>> presetsJson(Camera c) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int k = 1; k <= c.presets().size(); k++) {
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("name", c.presets().get(k - 1).name);
            j.put("preview-uri", c.uri() + "/presets/" + k + "/preview");
            j.put("activate-uri", c.uri() + "/presets/" + k + "/activate");
            list.add(j);
        }
        return list;
    }

    private Map<String, Object> functionsJson() {
        List<String> f = new ArrayList<>(List.of("live", "ptz"));
        if (!microphones.isEmpty()) f.add("sound");
        if (cfg.archive) f.add("archive");
        return Map.of("available-functions", f);
    }

    // ---- images and PTZ ----

    private void image(HttpExchange ex, Matcher m, Map<String, String> q) throws Exception {
        Camera c = camera(m);
        int w = c.width(), h = c.height();
        String res = q.get("resolution");
        if (res != null) {
            Matcher r = Pattern.compile("(\\d{1,6})x(\\d{1,6})").matcher(res);
            if (!r.matches()) throw new BadRequest("resolution must be WxH");
            w = Math.min(w, Integer.parseInt(r.group(1)));
            h = Math.min(h, Integer.parseInt(r.group(2)));
        }
        int quality = number(q.getOrDefault("quality", "80"));
        if (w < 1 || h < 1 || quality < 1 || quality > 100) throw new BadRequest("bad resolution or quality");
        send(ex, 200, "image/jpeg", c.liveImage(w, h, quality, ZonedDateTime.now(ZoneId.systemDefault())));
    }

    private void panTilt(HttpExchange ex, Matcher m, Map<String, String> q) throws Exception {
        Camera c = camera(m);
        if (!c.hasPanTilt()) throw new NotFound();
        Element root = xml(ex, "pan-tilt-data");
        double x = axisValue(root, "x"), y = axisValue(root, "y"), speed = speed(root);
        c.moveRelative(x, y, speed);
        send(ex, 200, null, null);
    }

    private void zoom(HttpExchange ex, Matcher m, Map<String, String> q) throws Exception {
        Camera c = camera(m);
        if (!c.hasZoom()) throw new NotFound();
        Element root = xml(ex, "zoom-data");
        double z = axisValue(root, "zoom"), speed = speed(root);
        c.zoomRelative(z, speed);
        send(ex, 200, null, null);
    }

    private static Element xml(HttpExchange ex, String rootName) throws BadRequest, IOException {
        byte[] body = ex.getRequestBody().readNBytes(64 * 1024);
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setExpandEntityReferences(false);
            var builder = f.newDocumentBuilder();
            builder.setErrorHandler(null);
            Element root = builder.parse(new ByteArrayInputStream(body)).getDocumentElement();
            if (!root.getTagName().equals(rootName)) throw new BadRequest("root must be " + rootName);
            return root;
        } catch (BadRequest e) {
            throw e;
        } catch (Exception e) {
            throw new BadRequest("malformed XML: " + e.getMessage());
        }
    }

    private static double child(Element root, String name) throws BadRequest {
        NodeList l = root.getElementsByTagName(name);
        if (l.getLength() != 1) throw new BadRequest("need one <" + name + ">");
        try {
            double v = Double.parseDouble(l.item(0).getTextContent().trim());
            if (!Double.isFinite(v)) throw new NumberFormatException();
            return v;
        } catch (NumberFormatException e) {
            throw new BadRequest("<" + name + "> is not a number");
        }
    }

    private static double axisValue(Element root, String name) throws BadRequest {
        double v = child(root, name);
        if (v < -1 || v > 1) throw new BadRequest("<" + name + "> must be in -1..1");
        return v;
    }

    private static double speed(Element root) throws BadRequest {
        double s = child(root, "speed");
        if (s < 0) throw new BadRequest("<speed> must not be negative");
        return s;
    }

    // ---- live sound and HLS ----

    private void audio(HttpExchange ex, Matcher m, Map<String, String> q) throws Exception {
        // The stream is built from silent MPEG frames and ends after ten minutes, so a client
        // hears nothing, unlike a real microphone feed, which carries the captured sound.
        int k = number(m.group(1));
        if (k < 1 || k > microphones.size()) throw new NotFound();
        int rate = number(q.getOrDefault("sample_rate", "22050")), kbps = number(q.getOrDefault("bit_rate", "64"));
        int ri = indexOf(Media.MPEG2_RATES, rate), bi = indexOf(Media.MPEG2_L3_KBPS, kbps);
        if (ri < 0 || bi < 1) throw new BadRequest("unsupported sample_rate or bit_rate");
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, 0);                      // chunked
        OutputStream out = ex.getResponseBody();
        long start = System.nanoTime(), sent = 0, acc = 0;
        double frameNanos = Media.SAMPLES_PER_FRAME * 1e9 / rate;
        long remainder = 72L * kbps * 1000 % rate;
        try {
            while (System.nanoTime() - start < AUDIO_LIMIT_NANOS) {
                long due = (long) ((System.nanoTime() - start) / frameNanos) + 8;   // ~0.2 s ahead
                for (; sent < due; sent++) {
                    acc += remainder;
                    boolean pad = acc >= rate;
                    if (pad) acc -= rate;
                    byte[] frame = Media.mp3Frame(ri, bi, pad);
                    out.write(frame);
                    microphones.get(k - 1).audioBytes.addAndGet(frame.length);
                }
                out.flush();
                Thread.sleep(50);
            }
            out.close();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void playlist(HttpExchange ex, Matcher m, Map<String, String> q) throws Exception {
        camera(m);
        String auth = q.get("authorization");
        String suffix = auth == null ? "" : "?authorization="
                + URLEncoder.encode(auth, StandardCharsets.UTF_8).replace("+", "%20");
        // Sequence numbers come from the wall clock in two-second steps, and the three listed
        // segments are generated on request rather than recorded, so their content never changes.
        long seq = Instant.now().getEpochSecond() / 2;
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n");
        b.append("#EXT-X-MEDIA-SEQUENCE:").append(seq - 2).append('\n');
        for (long s = seq - 2; s <= seq; s++)
            b.append("#EXTINF:2.0,\n").append(m.group(2)).append('-').append(s).append(".ts").append(suffix).append('\n');
        send(ex, 200, "application/vnd.apple.mpegurl", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- RPC ----

    private void rpc(HttpExchange ex, Matcher m, Map<String, String> q) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("application/x-msgpack")) {
            send(ex, 415, "text/plain", "need application/x-msgpack".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = ex.getRequestBody().readNBytes(1 << 20);
        try {
            send(ex, 200, "application/x-msgpack", archive.call(body));
        } catch (Archive.RpcError e) {
            Map<String, Object> err = new HashMap<>();
            err.put("error", e.getMessage());
            send(ex, e.status, "application/x-msgpack", archive.pack(err));
        }
    }

    // ---- helpers ----

    static final class NotFound extends Exception {
    }

    private Camera camera(Matcher m) throws NotFound {
        int n = number(m.group(1));
        if (n < 1 || n > cameras.size()) throw new NotFound();
        return cameras.get(n - 1);
    }

    private Camera presetCamera(Matcher m) throws NotFound {
        Camera c = camera(m);
        if (c.presets().isEmpty()) throw new NotFound();
        return c;
    }

    /** 0-based index of the preset in group 2 of a path whose camera has presets. */
    private int presetIndex(Matcher m) throws NotFound {
        int k = number(m.group(2));
        if (k < 1 || k > presetCamera(m).presets().size()) throw new NotFound();
        return k - 1;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int indexOf(int[] a, int v) {
        for (int i = 0; i < a.length; i++) if (a[i] == v) return i;
        return -1;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException ignored) {
                // a malformed escape: the parameter is left out
            }
        }
        return q;
    }

    private static void json(HttpExchange ex, Object value) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        if (body == null || body.length == 0) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
        }
    }

    private static void sendQuietly(HttpExchange ex, int status, String text) {
        try {
            send(ex, status, "text/plain", String.valueOf(text).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException ignored) {
            // headers were already sent or the client is gone
        }
    }
}
