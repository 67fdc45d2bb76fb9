/*
 * Stand-in for the app's backend server (WebSocket): ws://host:port/websocket/<userId>, no token. It takes the
 * client's location-change, answers its heartbeat ping (the library's pong), never closes idle sockets, and pushes
 * {"action": ..., "data": {...}} text frames.
 */
package backend;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Tracks each user's sockets under the id cut from the path after /websocket/ up to '?' or '/',
 * kept as the connection's attachment; send writes to that user's open sockets, close closes all.
 * Only location-change text frames are used, handed to the store's locate. The started latch opens
 * on start or on a server-level error, saved in failure.
 */
class Socket extends WebSocketServer {

    private static final String PATH = "/websocket/";
    private final Store store;
    private final Map<String, Set<WebSocket>> byUser = new ConcurrentHashMap<>();
    final CountDownLatch started = new CountDownLatch(1);
    volatile Exception failure;

    Socket(int port, Store store) {
        super(new InetSocketAddress(port));
        this.store = store;
        setReuseAddr(true);
        setConnectionLostTimeout(0);
    }

    /** The users with an open socket. */
    Set<String> online() {
        Set<String> ids = new HashSet<>();
        for (Map.Entry<String, Set<WebSocket>> e : byUser.entrySet()) {
            if (!e.getValue().isEmpty()) ids.add(e.getKey());
        }
        return ids;
    }

    /** The server closes this user's sockets. */
    void close(String userId) {
        Set<WebSocket> conns = byUser.get(userId);
        if (conns == null) return;
        for (WebSocket conn : conns) conn.close();
    }

    void send(String userId, String text) {
        Set<WebSocket> conns = byUser.get(userId);
        if (conns == null) return;
        for (WebSocket conn : conns) {
            if (conn.isOpen()) {
                conn.send(text);
                System.out.println("[backend] ws -> " + userId + " " + text);
            }
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        if (path == null || !path.startsWith(PATH) || path.length() == PATH.length()) {
            conn.close(1008, "unknown path");
            return;
        }
        String userId = path.substring(PATH.length()).split("[?/]")[0];
        conn.setAttachment(userId);
        byUser.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet()).add(conn);
        System.out.println("[backend] ws open " + userId);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String userId = conn.getAttachment();
        if (userId != null && byUser.containsKey(userId)) byUser.get(userId).remove(conn);
        System.out.println("[backend] ws close " + userId + " " + code);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            JSONObject json = new JSONObject(message);
            if ("location-change".equals(json.optString("action"))) {
                JSONObject data = json.getJSONObject("data");
                store.locate((String) conn.getAttachment(), data.optString("latitude"), data.optString("longitude"),
                        data.optString("userProviceId"), data.optString("userCityId"), data.optString("userAreaId"));
                System.out.println("[backend] ws <- " + conn.getAttachment() + " " + message);
            }
        } catch (Exception e) {
            // not JSON or not understood: ignored
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        // binary frames: ignored
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
        System.out.println("[backend] ws error " + ex);
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
