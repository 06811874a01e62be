// Stand-in for the video servers' UDP discovery responder (127.0.0.1); used by tests and the
// README start command; not part of the app.
package standin;

import com.google.gson.Gson;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers a datagram whose payload is {@code {}} with one datagram per running server,
 * {@code {"name":"<name>","network":{"http_port":<port>}}}, sent back to the sender's address.
 * Anything else is ignored.
 */
public final class Discovery {
    private final DatagramSocket socket;
    private final Collection<VideoServer> servers;
    private final Gson gson = new Gson();

    Discovery(int port, Collection<VideoServer> servers) throws IOException {
        this.servers = servers;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread t = new Thread(this::loop, "standin-discovery");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    void stop() {
        socket.close();
    }

    private void loop() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                String msg = new String(in.getData(), in.getOffset(), in.getLength(), StandardCharsets.UTF_8);
                if (!msg.trim().equals("{}")) continue;
                for (VideoServer s : servers) {
                    Map<String, Object> reply = new LinkedHashMap<>();
                    reply.put("name", s.cfg.name);
                    reply.put("network", Map.of("http_port", s.port()));
                    byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed by stop(), or one bad exchange: the loop condition decides
            }
        }
    }
}
