package com.cyrivik.network;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Sends a text as a UDP broadcast on the Wi-Fi network and hands every reply, with its sender's
 * address, to the listener until no reply comes for TIMEOUT ms. Without Wi-Fi nothing is sent.
 */
@EBean
public class BroadcastUDP {

    public static final int PORT = 9786;
    private static final int TIMEOUT = 3000;

    public interface BroadcastListener {
        void onReceive(String msg, String ip);

        void finish();
    }

    private Context context;
    private BroadcastListener listener;
    private volatile boolean load = false;
    private volatile DatagramSocket socket;
    // searches whose end has not been reported yet, counted on the UI thread
    private int running = 0;

    public void init(Context context, BroadcastListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void send(String text) {
        finish();
        // the search that finish() ended reports its end later: only the last report ends the load
        running++;
        load = true;
        sendNow(text);
    }

    @Background
    public void sendNow(String text) {
        try (DatagramSocket datagramSocket = new DatagramSocket()) {
            socket = datagramSocket;
            datagramSocket.setBroadcast(true);
            datagramSocket.setSoTimeout(TIMEOUT);
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            datagramSocket.send(new DatagramPacket(data, data.length, getBroadcastAddress(), PORT));
            byte[] buffer = new byte[4096];
            while (load) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                datagramSocket.receive(packet);
                onReceive(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8),
                        packet.getAddress().getHostAddress());
            }
        } catch (IOException e) {
            // a timeout, a closed socket or no network ends the search
        }
        finishLocal();
    }

    @UiThread
    void onReceive(String msg, String ip) {
        listener.onReceive(msg, ip);
    }

    @UiThread
    protected void finishLocal() {
        if (--running > 0) return;
        load = false;
        listener.finish();
    }

    public void finish() {
        load = false;
        if (socket != null) socket.close();
    }

    public boolean isLoad() {
        return load;
    }

    private InetAddress getBroadcastAddress() throws IOException {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        if (dhcp == null || dhcp.ipAddress == 0) throw new IOException("no Wi-Fi network");
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) quads[k] = (byte) (broadcast >> (k * 8));
        return InetAddress.getByAddress(quads);
    }
}
