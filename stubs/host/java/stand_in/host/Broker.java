package stand_in.host;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.locks.LockSupport;

/**
 * Stand-in infrastructure, not product code: an embedded MQTT broker (Moquette) on 127.0.0.1 and a
 * free port, in place of the cloud's and the home gateway's brokers.
 */
public class Broker {

    private Server server;
    private int port;

    /**
     * Starts the broker on 127.0.0.1 and a port the system chooses; returns that port.
     */
    public int start() throws IOException {
        return start(0);
    }

    public synchronized int start(int wantedPort) throws IOException {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(wantedPort));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("netty.epoll", "false");
        server = new Server();
        server.startServer(new MemoryConfig(p));
        port = server.getPort();
        for (int i = 0; port == 0 && i < 500; i++) { LockSupport.parkNanos(10_000_000L); port = server.getPort(); } // Netty may not have recorded the bound port yet
        return port;
    }

    public int getPort() {
        return port;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stopServer();
            server = null;
        }
    }
}
