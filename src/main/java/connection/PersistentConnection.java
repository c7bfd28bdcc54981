/*
 * Sends each request over a socket as one JSON object per line, with key a for the action and key
 * b for the data, then hands the sent object to an optional callback. A failed write is logged and
 * swallowed, so the caller sees no exception and the callback runs only after a write that
 * succeeded. appCheckToken is a public slot that sendAppCheckToken reads when it sends.
 */
package connection;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import callbacks.ValueCallback;
import logging.TaggedLogger;

/** The client end of the database connection: one JSON request a line. */
public class PersistentConnection {
    public final TaggedLogger logger = new TaggedLogger("PersistentConnection");
    public String appCheckToken;
    private final Socket socket;

    public PersistentConnection(Socket socket) {
        this.socket = socket;
    }

    public boolean isConnected() {
        return socket.isConnected() && !socket.isClosed();
    }

    public void sendAction(String action, boolean isSensitive, Map<String, ?> data, ValueCallback onComplete) {
        // Map.of rejects null values with a NullPointerException, so data must be a map, even if
        // it is empty.
        JSONObject request = new JSONObject(Map.of("a", action, "b", data));
        logger.debug(null, "Sending %s", isSensitive ? action + " (data hidden)" : request);
        try {
            OutputStream out = socket.getOutputStream();
            out.write((request + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            logger.debug(e, "Failed to send %s", action);
            return;
        }
        if (onComplete != null) {
            onComplete.onValue(request);
        }
    }

    public void sendAppCheckToken(boolean isSensitive) {
        sendAction("appcheck", isSensitive, Collections.singletonMap("token", appCheckToken), null);
    }
}
