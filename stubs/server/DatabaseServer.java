package server;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** Server stand-in for the database: on loopback, hands back each request line a client sends. */
public class DatabaseServer implements Closeable {
    private final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    private BufferedReader in;

    public DatabaseServer() throws IOException {
        server.setSoTimeout(5000);
    }

    /** Opens a client socket to this server and accepts it. */
    public Socket connect() throws IOException {
        Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        Socket peer = server.accept();
        peer.setSoTimeout(5000);
        in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
        return client;
    }

    public String nextLine() throws IOException {
        return in.readLine();
    }

    @Override
    public void close() throws IOException {
        if (in != null) {
            in.close();
        }
        server.close();
    }
}
