package stubserver;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the app's socket.io push server (engine.io v3, as socket.io-client 1.0.x speaks).
 * Every event goes out as "message" with {name, data}, as ChatService reads it.
 * /notification: "on_join" {user} subscribes the socket to that user's events.
 * /chat: "on_join" {user, room_id} joins the room (answered by name "join"); "message"
 * {room_id?, user?, message} stores the message in the room and relays it to everyone in it, the
 * sender included, with id, confirmed and created (epoch seconds); "get_messages_history"
 * {room_id?} answers with the room's messages_list, newest first. A missing room_id or user falls
 * back to the socket's last join, and a payload wrapped as {name, data} is read from its data.
 */
class Push {
    private final SocketIOServer server;
    private final SocketIONamespace notification, chat;
    private final Backend backend;
    final int port;

    Push(int port, Backend backend) {
        this.port = port;
        this.backend = backend;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        notification = server.addNamespace("/notification");
        chat = server.addNamespace("/chat");
        notification.addEventListener("on_join", Map.class, (client, data, ack) -> client.joinRoom("user:" + payload(data).get("user")));
        chat.addEventListener("on_join", Map.class, (client, data, ack) -> {
            Map<?, ?> d = payload(data);
            if (d.get("room_id") == null) return;
            String room = String.valueOf(d.get("room_id"));
            client.joinRoom(room);
            client.set("room", room);
            if (d.get("user") != null) client.set("user", d.get("user"));
            Map<String, Object> joined = new LinkedHashMap<>();
            joined.put("room_id", room);
            joined.put("user", client.get("user"));
            client.sendEvent("message", event("join", joined));
        });
        chat.addEventListener("message", Map.class, this::onMessage);
        chat.addEventListener("get_messages_history", Map.class, (client, data, ack) -> {
            String room = room(client, payload(data));
            if (room == null) return;
            client.sendEvent("message", event("get_messages_history", Map.of("room_id", room, "messages_list", backend.history(room))));
        });
        server.start();
    }

    private void onMessage(SocketIOClient client, Map<?, ?> data, AckRequest ack) {
        Map<?, ?> d = payload(data);
        String room = room(client, d);
        Object user = d.get("user") != null ? d.get("user") : client.get("user");
        if (room == null || user == null || d.get("message") == null) return;
        Map<String, Object> message = backend.chatMessage(room, user, String.valueOf(d.get("message")));
        relay(message);
        if (ack.isAckRequested()) ack.sendAckData(message);
    }

    private static Map<?, ?> payload(Map<?, ?> data) {
        return data.get("name") != null && data.get("data") instanceof Map<?, ?> inner ? inner : data;
    }

    private static String room(SocketIOClient client, Map<?, ?> d) {
        return d.get("room_id") != null ? String.valueOf(d.get("room_id")) : client.get("room");
    }

    private static Map<String, Object> event(String name, Object data) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("name", name);
        e.put("data", data);
        return e;
    }

    /** Sends {name, data} to every /notification socket joined as the user. */
    void notify(int user, String name, Map<String, Object> data) {
        notification.getRoomOperations("user:" + user).sendEvent("message", event(name, data));
    }

    /** Sends a stored chat message to everyone in its room. */
    void relay(Map<String, Object> message) {
        chat.getRoomOperations(String.valueOf(message.get("room_id"))).sendEvent("message", event("message", message));
    }

    void stop() {
        server.stop();
    }
}
