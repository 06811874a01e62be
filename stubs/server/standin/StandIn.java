// Stand-in for the video servers the app talks to (plus their UDP discovery and the cloud
// account service), started from standin.json; used by tests and the README start command; not
// part of the app.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All stand-in services of one configuration. Every listener is on 127.0.0.1; port 0 in the
 * configuration picks a free port. Thread-safe.
 */
public final class StandIn {
    private final Config config;
    private final Map<String, VideoServer> servers = new LinkedHashMap<>();
    private Discovery discovery;
    private Cloud cloud;

    private StandIn(Config config) {
        this.config = config;
    }

    /** Reads the JSON configuration file and starts every video server in it. */
    public static StandIn start(String configPath) throws IOException {
        try (Reader r = Files.newBufferedReader(Path.of(configPath))) {
            return start(r);
        }
    }

    /** Reads a JSON configuration and starts every video server in it. */
    public static StandIn start(Reader json) throws IOException {
        Config c;
        try {
            c = new Gson().fromJson(json, Config.class);
        } catch (JsonParseException e) {
            throw new IOException("bad stand-in configuration: " + e.getMessage(), e);
        }
        if (c == null) throw new IOException("empty stand-in configuration");
        StandIn s = new StandIn(c);
        try {
            for (Config.ServerCfg sc : c.servers) {
                VideoServer v = new VideoServer(sc);
                v.start();
                s.servers.put(sc.name, v);
            }
        } catch (IOException | RuntimeException e) {
            s.stop();
            throw e;
        }
        return s;
    }

    public List<String> serverNames() {
        return List.copyOf(servers.keySet());
    }

    public int port(String server) { return server(server).port(); }
    public String login(String server) { return server(server).cfg.login; }
    public String password(String server) { return server(server).cfg.password; }
    /** Whether the server grants the archive (and so answers /rpc). */
    public boolean archive(String server) { return server(server).cfg.archive; }

    /** The camera with that channel number (from 1). */
    public Camera camera(String server, int channel) {
        List<Camera> list = server(server).cameras;
        if (channel < 1 || channel > list.size()) throw new IllegalArgumentException("no channel " + channel);
        return list.get(channel - 1);
    }

    private VideoServer server(String name) {
        VideoServer v = servers.get(name);
        if (v == null) throw new IllegalArgumentException("no stand-in server " + name);
        return v;
    }

    /** Starts the UDP discovery responder on 127.0.0.1 (0 = a free port); returns its port. */
    public synchronized int startDiscovery(int udpPort) throws IOException {
        if (discovery != null) throw new IllegalStateException("discovery already running");
        discovery = new Discovery(udpPort, new ArrayList<>(servers.values()));
        return discovery.port();
    }

    /** Starts the HTTPS cloud stand-in on 127.0.0.1 (0 = a free port). */
    public synchronized Cloud startCloud(int httpsPort) throws IOException {
        if (cloud != null) throw new IllegalStateException("cloud already running");
        cloud = new Cloud(httpsPort, config.cloud, servers::get);
        return cloud;
    }

    /** Stops every listener. */
    public synchronized void stop() {
        for (VideoServer v : servers.values()) v.stop();
        if (discovery != null) discovery.stop();
        if (cloud != null) cloud.stop();
        discovery = null;
        cloud = null;
    }

    /**
     * Starts everything from the configuration (argument 1, default stubs/server/standin.json),
     * prints the addresses and runs until killed.
     */
    public static void main(String[] args) throws Exception {
        StandIn s = start(args.length > 0 ? args[0] : "stubs/server/standin.json");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        for (String name : s.serverNames())
            System.out.println(name + " 127.0.0.1:" + s.port(name) + (s.archive(name) ? " (archive)" : ""));
        System.out.println("discovery udp 127.0.0.1:" + s.startDiscovery(s.config.discoveryPort));
        Cloud c = s.startCloud(s.config.cloud.port);
        System.out.println("cloud https://" + c.hostPort() + "/xml.php (certificate " + c.certificatePem()
                + ", trust store " + c.trustStore() + " password " + Cloud.STORE_PASSWORD + ")");
        System.out.flush();
        Thread.currentThread().join();
    }
}
