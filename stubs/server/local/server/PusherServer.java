// Local replacement of the backend's Pusher service: the Pusher websocket protocol (version 7) on 127.0.0.1:8090.
package local.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.exceptions.WebsocketNotConnectedException;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static local.server.RiderServer.GSON;
import static local.server.RiderServer.m;

/**
 * Connections get a socket id; private channels are joined with the signature from /pusher/auth; client
 * events are relayed to the channel's other members; the server publishes the driver events itself.
 */
class PusherServer extends WebSocketServer {

    static final String KEY = "local-rider-key";
    private static final String SECRET = "local-rider-secret";

    private final AtomicInteger ids = new AtomicInteger(1000);
    private final Map<WebSocket, String> socketIds = new ConcurrentHashMap<>();
    private final Map<String, Set<WebSocket>> channels = new ConcurrentHashMap<>();

    PusherServer(InetSocketAddress address) {
        super(address);
    }

    /** "key:hex HMAC-SHA256(secret, socket_id:channel_name)". */
    String sign(String socketId, String channel) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal((socketId + ":" + channel).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return KEY + ":" + hex;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the server; this library version leaves its selector and listening channel open, so they are closed here too. */
    void close() throws Exception {
        stop(1000);
        for (String name : new String[]{"selector", "server"}) {
            java.lang.reflect.Field f = WebSocketServer.class.getDeclaredField(name);
            f.setAccessible(true);
            ((java.io.Closeable) f.get(this)).close();
        }
    }

    /** Sends an event from the server to every open member of the channel. */
    void publish(String channel, String event, Object data) {
        String frame = frame(event, channel, GSON.toJson(data));
        for (WebSocket ws : channels.getOrDefault(channel, Set.of())) {
            send(ws, frame);
        }
    }

    /** A member that has gone (even between a check and the send) is skipped, so the others still get the frame. */
    private static void send(WebSocket ws, String frame) {
        try {
            ws.send(frame);
        } catch (WebsocketNotConnectedException gone) {
            // closed; onClose removes it from its channels
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        if (path == null || !path.startsWith("/app/" + KEY)) {
            conn.send(frame("pusher:error", null, GSON.toJson(m("code", 4001, "message", "App key not in use"))));
            conn.close(4001, "App key not in use");
            return;
        }
        String socketId = ids.incrementAndGet() + "." + (int) (Math.random() * 1000000);
        socketIds.put(conn, socketId);
        conn.send(frame("pusher:connection_established", null, GSON.toJson(m("socket_id", socketId, "activity_timeout", 120))));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        socketIds.remove(conn);
        channels.values().forEach(members -> members.remove(conn));
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject msg = GSON.fromJson(message, JsonObject.class);
        String event = msg.get("event").getAsString();
        JsonElement data = msg.get("data");
        JsonObject obj = data != null && data.isJsonObject() ? data.getAsJsonObject()
                : data != null && data.isJsonPrimitive() && data.getAsString().startsWith("{") ? GSON.fromJson(data.getAsString(), JsonObject.class) : new JsonObject();
        String channel = msg.has("channel") ? msg.get("channel").getAsString() : obj.has("channel") ? obj.get("channel").getAsString() : null;
        if (event.equals("pusher:ping")) {
            conn.send(frame("pusher:pong", null, "{}"));
        } else if (event.equals("pusher:subscribe")) {
            String auth = obj.has("auth") ? obj.get("auth").getAsString() : "";
            // Presence channels are checked with the same signature over socket id and channel as
            // private ones, whereas Pusher also signs the channel_data that presence subscriptions
            // carry. On success no member list is sent either.
            if ((channel.startsWith("private-") || channel.startsWith("presence-")) && !auth.equals(sign(socketIds.get(conn), channel))) {
                conn.send(frame("pusher:error", null, GSON.toJson(m("code", 4009, "message", "Invalid signature for " + channel))));
                return;
            }
            channels.computeIfAbsent(channel, c -> ConcurrentHashMap.newKeySet()).add(conn);
            conn.send(frame("pusher_internal:subscription_succeeded", channel, "{}"));
        } else if (event.equals("pusher:unsubscribe")) {
            channels.getOrDefault(channel, Set.of()).remove(conn);
        } else if (event.startsWith("client-")) {
            Set<WebSocket> members = channels.getOrDefault(channel, Set.of());
            // Client events on presence channels are refused here, though Pusher accepts them on
            // both private and presence channels.
            if (!channel.startsWith("private-") || !members.contains(conn)) {
                conn.send(frame("pusher:error", null, GSON.toJson(m("code", 4301, "message", "Client events need a subscribed private channel"))));
                return;
            }
            String frame = frame(event, channel, data == null ? "{}" : data.isJsonPrimitive() ? data.getAsString() : data.toString());
            for (WebSocket ws : members) {
                if (ws != conn) {
                    send(ws, frame);
                }
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            ex.printStackTrace();
        }
    }

    /** A Pusher frame; data always travels as a JSON-encoded string. */
    private static String frame(String event, String channel, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("event", event);
        if (channel != null) {
            o.addProperty("channel", channel);
        }
        o.addProperty("data", data);
        return o.toString();
    }
}
