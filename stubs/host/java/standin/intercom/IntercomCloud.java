package standin.intercom;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the door intercom's cloud, which can't be had here. A small HTTP server on
 * 127.0.0.1 (free port) answering the SDK's calls from an in-memory state: residents (mobile
 * number, SIP account, rooms), rooms with their doors, door calls and the doors opened.
 * <ul>
 * <li>POST v1/user/login (app_id, secret_key, mobile, ...): a token and the resident's SIP
 * account with the push server;</li>
 * <li>GET v1/rooms: the resident's rooms;</li>
 * <li>POST v1/doors/open (room_id, door_id, open_type): opens the door, or every door of the
 * room when door_id is empty, if the room is the resident's;</li>
 * <li>POST v1/calls/answer (transaction_id, status): records the answer to a door call.</li>
 * </ul>
 * A door calling a room (callRoom) is pushed as the cloud does it: a "makeCall" message on the
 * room's MQTT topic app/room_id/&lt;room id&gt;, through the broker given at start.
 * Answers: {"code":0,"message":"ok","data":...}; a refused token is HTTP 401.
 */
public class IntercomCloud {

    public static final int CODE_BAD_APP = 1101;
    public static final int CODE_NO_RESIDENT = 2001;
    public static final int CODE_NO_RIGHT = 3001;
    public static final int CODE_NO_DOOR = 3002;
    public static final int CODE_NO_CALL = 4004;

    /** A door of a room. */
    public static class Door {
        public final String id;
        public final String name;
        public final String sipNo;
        public final String guid;

        Door(String id, String name, String sipNo, String guid) {
            this.id = id;
            this.name = name;
            this.sipNo = sipNo;
            this.guid = guid;
        }
    }

    /** A room with its community (dep) and doors. */
    public static class Room {
        public final String id;
        public final String number;
        public final String depId;
        public final String depName;
        public final String building;
        public final String unit;
        public final List<Door> doors = new ArrayList<>();

        Room(String id, String number, String depId, String depName, String building, String unit) {
            this.id = id;
            this.number = number;
            this.depId = depId;
            this.depName = depName;
            this.building = building;
            this.unit = unit;
        }
    }

    /** A resident: mobile number, SIP account and rooms. */
    public static class Resident {
        public final String mobile;
        public final String sipNo;
        public final String sipPassword;
        public final List<String> roomIds = new ArrayList<>();
        String token;

        Resident(String mobile, String sipNo, String sipPassword) {
            this.mobile = mobile;
            this.sipNo = sipNo;
            this.sipPassword = sipPassword;
        }
    }

    /** A door opened: by whom, which door of which room, how. */
    public static class DoorOpen {
        public final String mobile;
        public final String roomId;
        public final String doorId;
        public final String openType;

        DoorOpen(String mobile, String roomId, String doorId, String openType) {
            this.mobile = mobile;
            this.roomId = roomId;
            this.doorId = doorId;
            this.openType = openType;
        }
    }

    /** A door calling a room, and the answer it got. */
    public static class DoorCall {
        public final String transactionId;
        public final String roomId;
        public final String doorId;
        public volatile String answerStatus;

        DoorCall(String transactionId, String roomId, String doorId) {
            this.transactionId = transactionId;
            this.roomId = roomId;
            this.doorId = doorId;
        }
    }

    private final String appId;
    private final String secretKey;
    private final String mqttHost;
    private final int mqttPort;
    private final Gson gson = new Gson();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<String, Resident> residents = new LinkedHashMap<>();
    private final Map<String, DoorCall> calls = new LinkedHashMap<>();
    private final List<DoorOpen> opens = new CopyOnWriteArrayList<>();
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private MqttClient push;

    /**
     * @param mqttHost, mqttPort the MQTT broker the pushes go through (and that sign-in names)
     */
    public IntercomCloud(String appId, String secretKey, String mqttHost, int mqttPort) {
        this.appId = appId;
        this.secretKey = secretKey;
        this.mqttHost = mqttHost;
        this.mqttPort = mqttPort;
    }

    public synchronized Room addRoom(String id, String number, String depId, String depName, String building, String unit) {
        Room room = new Room(id, number, depId, depName, building, unit);
        rooms.put(id, room);
        return room;
    }

    public synchronized Door addDoor(String roomId, String doorId, String name, String sipNo) {
        Door door = new Door(doorId, name, sipNo, "guid-" + doorId);
        rooms.get(roomId).doors.add(door);
        return door;
    }

    public synchronized Resident addResident(String mobile, String sipNo, String sipPassword, String... roomIds) {
        Resident resident = new Resident(mobile, sipNo, sipPassword);
        for (String roomId : roomIds) {
            resident.roomIds.add(roomId);
        }
        residents.put(mobile, resident);
        return resident;
    }

    public List<DoorOpen> getOpens() {
        return opens;
    }

    public synchronized DoorCall getCall(String transactionId) {
        return calls.get(transactionId);
    }

    public int getRequestCount() {
        return requests.get();
    }

    /** http://127.0.0.1:port/ */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public IntercomCloud start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (push != null) {
            try {
                if (push.isConnected()) {
                    push.disconnect();
                }
                push.close();
            } catch (MqttException ignored) {
            }
            push = null;
        }
    }

    /**
     * A door rings a room: the call is kept under a new transaction id and pushed to the room's
     * topic as "makeCall". Returns the transaction id.
     */
    public String callRoom(String roomId, String doorId) throws MqttException {
        Room room;
        Door door = null;
        String transactionId = UUID.randomUUID().toString().replace("-", "");
        synchronized (this) {
            room = rooms.get(roomId);
            for (Door d : room.doors) {
                if (d.id.equals(doorId)) {
                    door = d;
                }
            }
            if (door == null) {
                throw new IllegalArgumentException("no door " + doorId + " in room " + roomId);
            }
            calls.put(transactionId, new DoorCall(transactionId, roomId, doorId));
        }
        JsonObject data = new JsonObject();
        data.addProperty("incomingType", 1);
        data.addProperty("appRoomID", room.id);
        data.addProperty("doorGuid", door.guid);
        data.addProperty("doorName", door.name);
        data.addProperty("doorID", door.id);
        data.addProperty("doorSipNO", door.sipNo);
        data.add("disturbSip", new JsonArray());
        JsonObject message = new JsonObject();
        message.addProperty("cmd", "makeCall");
        message.addProperty("transactionID", transactionId);
        message.addProperty("expiredAt", String.valueOf(System.currentTimeMillis() / 1000 + 40));
        message.addProperty("title", door.name + "呼叫" + room.number);
        message.addProperty("content", room.depName + " " + door.name);
        message.add("data", data);
        publish("app/room_id/" + room.id, message.toString());
        return transactionId;
    }

    private synchronized void publish(String topic, String payload) throws MqttException {
        if (push == null) {
            push = new MqttClient("tcp://" + mqttHost + ":" + mqttPort, "intercom-cloud", new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            push.connect(options);
        }
        MqttMessage message = new MqttMessage(payload.getBytes(StandardCharsets.UTF_8));
        message.setQos(1);
        push.publish(topic, message);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange);
            String method = exchange.getRequestMethod();
            if ("POST".equals(method) && path.equals("/v1/user/login")) {
                login(exchange, params);
            } else if ("GET".equals(method) && path.equals("/v1/rooms")) {
                Resident resident = resident(exchange);
                if (resident != null) {
                    roomList(exchange, resident);
                }
            } else if ("POST".equals(method) && path.equals("/v1/doors/open")) {
                Resident resident = resident(exchange);
                if (resident != null) {
                    openDoor(exchange, resident, params);
                }
            } else if ("POST".equals(method) && path.equals("/v1/calls/answer")) {
                Resident resident = resident(exchange);
                if (resident != null) {
                    answer(exchange, params);
                }
            } else {
                send(exchange, 404, "{\"code\":404,\"message\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "{\"code\":500,\"message\":\"" + e + "\"}");
        }
    }

    private synchronized void login(HttpExchange exchange, Map<String, String> params) throws IOException {
        if (!appId.equals(params.get("app_id")) || !secretKey.equals(params.get("secret_key"))) {
            reply(exchange, CODE_BAD_APP, "unknown app", null);
            return;
        }
        Resident resident = residents.get(params.get("mobile"));
        if (resident == null) {
            reply(exchange, CODE_NO_RESIDENT, "no resident with this mobile number", null);
            return;
        }
        resident.token = UUID.randomUUID().toString();
        JsonObject tokenInfo = new JsonObject();
        tokenInfo.addProperty("token", resident.token);
        tokenInfo.addProperty("sign_key", String.valueOf(Math.abs(resident.token.hashCode())));
        tokenInfo.addProperty("expires_in", "7200");
        JsonObject sip = new JsonObject();
        sip.addProperty("sip_no", resident.sipNo);
        sip.addProperty("sip_password", resident.sipPassword);
        sip.addProperty("sip_domain", "127.0.0.1");
        sip.addProperty("rtcp_fb", "1");
        sip.addProperty("mqtt_host", mqttHost);
        sip.addProperty("mqtt_port", String.valueOf(mqttPort));
        sip.addProperty("user_id", "user-" + resident.mobile);
        JsonObject data = new JsonObject();
        data.add("token_info", tokenInfo);
        data.add("sip_info", sip);
        reply(exchange, 0, "ok", data);
    }

    private synchronized void roomList(HttpExchange exchange, Resident resident) throws IOException {
        JsonArray list = new JsonArray();
        for (String roomId : resident.roomIds) {
            Room room = rooms.get(roomId);
            JsonObject o = new JsonObject();
            o.addProperty("room_number_id", room.id);
            o.addProperty("room_number", room.number);
            o.addProperty("dep_id", room.depId);
            o.addProperty("dep_name", room.depName);
            o.addProperty("building_name", room.building);
            o.addProperty("unit_name", room.unit);
            o.addProperty("room_full_name", room.building + room.unit + room.number);
            o.addProperty("autu_type", "owner");
            list.add(o);
        }
        reply(exchange, 0, "ok", list);
    }

    private synchronized void openDoor(HttpExchange exchange, Resident resident, Map<String, String> params) throws IOException {
        String roomId = params.get("room_id");
        String doorId = params.get("door_id");
        Room room = rooms.get(roomId);
        if (room == null || !resident.roomIds.contains(roomId)) {
            reply(exchange, CODE_NO_RIGHT, "no right to this room", null);
            return;
        }
        List<String> opened = new ArrayList<>();
        for (Door door : room.doors) {
            if (doorId == null || doorId.isEmpty() || door.id.equals(doorId)) {
                opens.add(new DoorOpen(resident.mobile, roomId, door.id, params.get("open_type")));
                opened.add(door.id);
            }
        }
        if (opened.isEmpty()) {
            reply(exchange, CODE_NO_DOOR, "no such door", null);
            return;
        }
        reply(exchange, 0, "ok", gson.toJsonTree(String.join(",", opened)));
    }

    private synchronized void answer(HttpExchange exchange, Map<String, String> params) throws IOException {
        DoorCall call = calls.get(params.get("transaction_id"));
        if (call == null) {
            reply(exchange, CODE_NO_CALL, "no such call", null);
            return;
        }
        call.answerStatus = params.get("status");
        reply(exchange, 0, "ok", gson.toJsonTree(call.transactionId));
    }

    /** The resident of the request's token, or null after answering 401. */
    private synchronized Resident resident(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("X-Token");
        if (token != null) {
            for (Resident resident : residents.values()) {
                if (token.equals(resident.token)) {
                    return resident;
                }
            }
        }
        send(exchange, 401, "{\"code\":401,\"message\":\"token refused\"}");
        return null;
    }

    private void reply(HttpExchange exchange, int code, String message, com.google.gson.JsonElement data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        if (data != null) {
            body.add("data", data);
        }
        send(exchange, 200, body.toString());
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equals(exchange.getRequestMethod())) {
            try (InputStream in = exchange.getRequestBody()) {
                parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
            }
        }
        return params;
    }

    private static void parse(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
