// Stand-in for the cloud account service (HTTPS GET /xml.php on 127.0.0.1 with a self-signed
// certificate made at start); used by tests and the README start command; not part of the app.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Stream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * GET /xml.php with Basic auth e-mail:password: a known account gets 200 text/xml listing its
 * servers ({@code <name>} first in each), or an empty body when it has none; an unknown e-mail or a
 * wrong password gets 403, a request without Basic auth 401.
 */
public final class Cloud {
    public static final String STORE_PASSWORD = "standin";

    private final Config.CloudCfg cfg;
    private final Function<String, VideoServer> servers;
    private final Path dir;
    private final Path trustStore;
    private final Path certificatePem;
    private final SSLContext clientContext;
    private final HttpsServer https;
    private final ExecutorService pool;

    Cloud(int port, Config.CloudCfg cfg, Function<String, VideoServer> servers) throws IOException {
        this.cfg = cfg;
        this.servers = servers;
        dir = Files.createTempDirectory("standin-cloud");
        Path keyStore = dir.resolve("cloud.p12");
        trustStore = dir.resolve("trust.p12");
        certificatePem = dir.resolve("cloud.pem");
        char[] pw = STORE_PASSWORD.toCharArray();
        try {
            keytool(keyStore);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keyStore)) {
                ks.load(in, pw);
            }
            X509Certificate certificate = (X509Certificate) ks.getCertificate("standin");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext serverContext = SSLContext.getInstance("TLS");
            serverContext.init(kmf.getKeyManagers(), null, null);

            KeyStore ts = KeyStore.getInstance("PKCS12");
            ts.load(null, null);
            ts.setCertificateEntry("standin", certificate);
            try (OutputStream out = Files.newOutputStream(trustStore)) {
                ts.store(out, pw);
            }
            Files.writeString(certificatePem, "-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(certificate.getEncoded())
                    + "\n-----END CERTIFICATE-----\n");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ts);
            X509TrustManager tm = null;
            for (TrustManager t : tmf.getTrustManagers()) if (t instanceof X509TrustManager x) tm = x;
            clientContext = SSLContext.getInstance("TLS");
            clientContext.init(null, new TrustManager[]{tm}, null);

            https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-cloud");
            t.setDaemon(true);
            return t;
        });
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        https.start();
    }

    private static void keytool(Path keyStore) throws IOException {
        Path tool = Path.of(System.getProperty("java.home"), "bin", "keytool");
        Process p = new ProcessBuilder(tool.toString(), "-genkeypair", "-alias", "standin",
                "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=127.0.0.1, O=standin",
                "-ext", "san=ip:127.0.0.1", "-validity", "30", "-storetype", "PKCS12",
                "-keystore", keyStore.toString(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while running keytool");
        }
    }

    public int port() { return https.getAddress().getPort(); }
    /** host:port, the value the app's cloudURL string needs. */
    public String hostPort() { return "127.0.0.1:" + port(); }
    /** Client SSLContext that trusts this stand-in's certificate (e.g. for HttpsURLConnection). */
    public SSLContext sslContext() { return clientContext; }
    /** PKCS12 trust store holding only the certificate; password {@link #STORE_PASSWORD}. */
    public Path trustStore() { return trustStore; }
    /** The certificate in PEM form. */
    public Path certificatePem() { return certificatePem; }

    void stop() {
        https.stop(0);
        pool.shutdownNow();
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException ignored) {
            // temp files only
        }
    }

    private void handle(HttpExchange ex) {
        try {
            if (!ex.getRequestURI().getPath().equals("/xml.php")) {
                VideoServer.send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!ex.getRequestMethod().equals("GET")) {
                ex.getResponseHeaders().set("Allow", "GET");
                VideoServer.send(ex, 405, null, null);
                return;
            }
            String pair = basic(ex.getRequestHeaders().getFirst("Authorization"));
            if (pair == null || pair.indexOf(':') < 0) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"cloud\"");
                VideoServer.send(ex, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String email = pair.substring(0, pair.indexOf(':')), password = pair.substring(pair.indexOf(':') + 1);
            Config.AccountCfg account = null;
            for (Config.AccountCfg a : cfg.accounts)
                if (a.email != null && a.email.equalsIgnoreCase(email) && password.equals(a.password)) account = a;
            if (account == null) {
                VideoServer.send(ex, 403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (account.servers.isEmpty()) {
                VideoServer.send(ex, 200, "text/xml; charset=UTF-8", null);
                return;
            }
            StringBuilder b = new StringBuilder("<servers>\n");
            for (String name : account.servers) {
                VideoServer s = servers.apply(name);
                if (s == null) continue;
                b.append("<server><name>").append(esc(s.cfg.name)).append("</name><url>127.0.0.1</url><port>")
                        .append(s.port()).append("</port><login>").append(esc(s.cfg.login))
                        .append("</login><password>").append(esc(s.cfg.password)).append("</password></server>\n");
            }
            b.append("</servers>\n");
            VideoServer.send(ex, 200, "text/xml; charset=UTF-8", b.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private static String basic(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        try {
            return new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
