package stand_in.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in, not product code: the gateways on the home LAN answering the app's UDP host search,
 * which here runs over 127.0.0.1 instead of the multicast group. It listens on 127.0.0.1 and a
 * free port (the app's UDPSendService sends there); for each search packet ({"head":{"cmd":"0000"
 * or "0002"},...}) every gateway on this LAN answers with {"head":{"cmd":same},"body":{"datas":
 * [{"id","host_mac","host_ip"}]}} to 127.0.0.1 and the port the app's UDPGetService listens on.
 */
public class LanDiscovery {

    /** A gateway on the LAN: its id, MAC and the address of its local broker. */
    public static class LanHost {
        public final String id;
        public String mac, ip;

        LanHost(String id, String mac, String ip) {
            this.id = id;
            this.mac = mac;
            this.ip = ip;
        }
    }

    private final Map<String, LanHost> hosts = new ConcurrentHashMap<>();
    private final List<String> searches = new CopyOnWriteArrayList<>();
    private final int replyPort;
    private DatagramSocket socket;
    private Thread thread;

    /** replyPort: where the app listens for answers. */
    public LanDiscovery(int replyPort) {
        this.replyPort = replyPort;
    }

    /** Starts listening on 127.0.0.1; returns the port searches are to be sent to. */
    public synchronized int start() throws SocketException {
        socket = new DatagramSocket(null);
        // the app's sender binds this port too (on the wildcard address); the exact address wins
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        final DatagramSocket s = socket;
        thread = new Thread(() -> loop(s), "lan-discovery");
        thread.setDaemon(true);
        thread.start();
        return socket.getLocalPort();
    }

    public synchronized void stop() {
        if (socket != null) socket.close();
        socket = null;
    }

    /** Puts a gateway on the LAN. */
    public LanHost addHost(String hostId, String mac, String ip) {
        LanHost host = new LanHost(hostId, mac, ip);
        hosts.put(hostId, host);
        return host;
    }

    public void removeHost(String hostId) {
        hosts.remove(hostId);
    }

    /** The search packets received so far. */
    public List<String> searches() {
        return new ArrayList<>(searches);
    }

    private void loop(DatagramSocket s) {
        byte[] buf = new byte[4096];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                return;
            }
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            String cmd;
            try {
                cmd = JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("head").get("cmd").getAsString();
            } catch (RuntimeException e) {
                continue;
            }
            if (!"0000".equals(cmd) && !"0002".equals(cmd)) continue;
            searches.add(text);
            for (LanHost host : hosts.values()) {
                byte[] out = answer(cmd, host).getBytes(StandardCharsets.UTF_8);
                try {
                    s.send(new DatagramPacket(out, out.length, InetAddress.getLoopbackAddress(), replyPort));
                } catch (IOException e) {
                    return;
                }
            }
        }
    }

    private static String answer(String cmd, LanHost host) {
        JsonObject head = new JsonObject();
        head.addProperty("cmd", cmd);
        JsonObject data = new JsonObject();
        data.addProperty("id", host.id);
        data.addProperty("host_mac", host.mac);
        data.addProperty("host_ip", host.ip);
        JsonArray datas = new JsonArray();
        datas.add(data);
        JsonObject body = new JsonObject();
        body.add("datas", datas);
        JsonObject msg = new JsonObject();
        msg.add("head", head);
        msg.add("body", body);
        return msg.toString();
    }
}
