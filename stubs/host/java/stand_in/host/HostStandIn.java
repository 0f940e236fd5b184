package stand_in.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in, not product code: the home gateways ("hosts") and the cloud service the app talks to
 * over MQTT, which can't run here. One Paho client on the broker answers cloud commands on topic
 * Server001 (and Server001_WLM, routed by head.topic) and host commands on topic &lt;hostId&gt;,
 * replies on the session topic (or, before a session exists, on the requester's user-id topic) and
 * pushes host events on &lt;hostId&gt;mqtt. Every answer is computed from the request and a small
 * in-memory state (accounts, hosts, users, devices, areas, scenes, automations, messages, Wi-Fi
 * devices, backups) that the requests change.
 * <p>
 * Messages are {"head":{cmd,session_id,...},"body":{"attributes":[{"status":{"errcode"}}],"datas":[..]}};
 * an errcode of "0" is success. Replies to host commands that carry an opcmd come back as cmd 2003.
 */
public class HostStandIn {

    public static final String CLOUD = "Server001";
    public static final String CLOUD_WLM = "Server001_WLM";
    /** errcodes the stand-in answers with */
    public static final String OK = "0", ERR_SESSION = "10001", ERR_PASSWORD = "10025", ERR_NOT_USER = "10026",
            ERR_NOT_FOUND = "10004", ERR_RIGHTS = "10005", ERR_EXISTS = "10006";

    /** State of one gateway. */
    public static class Host {
        public final String id;
        public String name, type = "1", version = "1.0.0", newVersion = "1.0.1", time, updateTime = "", mqttUrl = "", mqttPort = "";
        public boolean security;
        public int progress = 0;
        public final Map<String, String> users = new LinkedHashMap<>();       // user id -> admin|user
        public final Map<String, String> pending = new LinkedHashMap<>();     // user id -> phone os, awaiting the admin
        public final Map<String, String> sessions = new ConcurrentHashMap<>(); // session -> user id
        public final Map<String, JsonObject> devices = new LinkedHashMap<>(); // device_id -> device
        public final Map<String, JsonObject> areas = new LinkedHashMap<>();   // area_id -> area (both levels)
        public final Map<String, JsonObject> scenes = new LinkedHashMap<>();  // scene_id -> scene
        public final Map<String, JsonObject> autos = new LinkedHashMap<>();   // link_id -> automation
        public final Map<String, JsonObject> conditions = new LinkedHashMap<>(); // cond_id -> condition

        Host(String id) {
            this.id = id;
            this.name = id;
        }
    }

    /** One request the stand-in received. */
    public static class Request {
        public final String topic, cmd, sessionId;
        public final JsonObject data;

        Request(String topic, String cmd, String sessionId, JsonObject data) {
            this.topic = topic;
            this.cmd = cmd;
            this.sessionId = sessionId;
            this.data = data;
        }

        public String opcmd() {
            return s(data, "opcmd");
        }

        public String opcode() {
            return s(data, "opcode");
        }

        @Override
        public String toString() {
            return topic + " " + cmd + " " + data;
        }
    }

    private static class Account {
        String password = "", phone = "", sessionId;
        final List<String> hosts = new ArrayList<>();
        final List<JsonObject> messages = new ArrayList<>();
        final Map<String, JsonObject> backups = new LinkedHashMap<>();
    }

    private final Gson gson = new Gson();
    private final Map<String, Host> hosts = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> cloudSessions = new ConcurrentHashMap<>(); // session -> account id
    private final Map<String, JsonObject> wifiDevices = new LinkedHashMap<>();   // device_code -> device
    private final Map<String, List<String>> wifiUsers = new LinkedHashMap<>();    // device_code -> accounts, admin first
    private final Map<String, String> verificationCodes = new ConcurrentHashMap<>(); // phone -> code
    private final List<Request> received = new CopyOnWriteArrayList<>();
    private final AtomicInteger counter = new AtomicInteger();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private MqttClient client;
    private final List<Extension> extensions = new CopyOnWriteArrayList<>();

    /** Behaviour kept in other files (LockIrStandIn, HostsStandIn): sees a request first; returns its errcode, or null to leave it here. */
    public interface Extension {
        String host(Host h, String user, Request r, JsonObject out) throws MqttException;

        String cloud(String account, Request r, JsonObject out) throws MqttException;
    }

    public void extend(Extension e) {
        extensions.add(e);
    }

    /** The whole stand-in: every part kept in other files joined. */
    public HostStandIn whole() {
        LockIrStandIn.on(this);
        SettingsStandIn.on(this);
        HostsStandIn.on(this);
        DevicesStandIn.on(this);
        GroupsOtaStandIn.on(this);
        return this;
    }

    /** The gateways, for extensions. */
    public java.util.Collection<Host> hosts() {
        return hosts.values();
    }

    /** The cloud's Wi-Fi devices (device_code -> device) and their accounts (admin first), for extensions. */
    public Map<String, JsonObject> wifiDevices() {
        return wifiDevices;
    }

    public Map<String, List<String>> wifiUsers() {
        return wifiUsers;
    }

    /** Pushes a host event (cmd 2004) on &lt;hostId&gt;mqtt, after the reply being made. */
    public void pushEvent(String hostId, JsonObject data) {
        pushEvent(hostId, "2004", data);
    }

    /** Pushes a host message (this cmd) on &lt;hostId&gt;mqtt, after the reply being made. */
    public void pushEvent(String hostId, String cmd, JsonObject data) {
        worker.execute(() -> {
            try {
                send(hostId + "mqtt", message(cmd, "", OK, data));
            } catch (MqttException ignored) {
            }
        });
    }
    /** The answers for device records (10033) and the 485 bus (10000); tests add records through it. */
    public final DeviceExtras extras = new DeviceExtras();

    // ------------------------------------------------------------------ public API

    /** Connects to the broker on 127.0.0.1:port and starts answering. */
    public synchronized HostStandIn start(int port) throws MqttException {
        client = new MqttClient("tcp://127.0.0.1:" + port, "stand-in-" + System.nanoTime(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setMaxInflight(200);
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                final String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
                worker.execute(() -> onMessage(topic, payload));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        client.connect(options);
        client.subscribe(new String[]{CLOUD, CLOUD_WLM}, new int[]{1, 1});
        for (String id : hosts.keySet()) client.subscribe(id, 1);
        return this;
    }

    public synchronized void stop() {
        try {
            if (client != null && client.isConnected()) client.disconnect();
            if (client != null) client.close();
        } catch (MqttException ignored) {
        }
        client = null;
        worker.shutdownNow();
    }

    /** Adds a gateway (it then answers on topic hostId). */
    public synchronized Host addHost(String hostId) {
        Host host = hosts.get(hostId);
        if (host != null) return host;
        host = new Host(hostId);
        hosts.put(hostId, host);
        if (client != null && client.isConnected()) {
            try {
                client.subscribe(hostId, 1);
            } catch (MqttException e) {
                throw new IllegalStateException(e);
            }
        }
        return host;
    }

    public Host getHost(String hostId) {
        return hosts.get(hostId);
    }

    /** Adds a device that has joined the gateway (over Zigbee), switched off and online. */
    public JsonObject addDevice(String hostId, String deviceId, String deviceType, String name) {
        JsonObject d = new JsonObject();
        d.addProperty("device_id", deviceId);
        d.addProperty("device_type", deviceType);
        d.addProperty("device_name", name);
        d.addProperty("onoff", "0");
        d.addProperty("onoffline", "online");
        d.addProperty("commun_mode", "zigbee");
        d.addProperty("create_time", now());
        synchronized (this) {
            addHost(hostId).devices.put(deviceId, d);
        }
        return d;
    }

    /** Changes one attribute of a device (as if it changed by hand) and pushes the new state. */
    public void pushDeviceState(String hostId, String deviceId, String key, String value) {
        worker.execute(() -> {
            Host host = hosts.get(hostId);
            JsonObject d = host == null ? null : host.devices.get(deviceId);
            if (d == null) return;
            d.addProperty(key, value);
            try {
                pushState(host, d);
            } catch (MqttException ignored) {
            }
        });
    }

    /** Adds a cloud account (as 3001 would); the SDK's requests use the password "123456". */
    public synchronized void addAccount(String accountId, String password) {
        account(accountId).password = password;
    }

    /** Adds a backup to an account's at the cloud (as its upload, 7001, would); the backup's id. */
    public synchronized String addBackup(String accountId, String type, String content) {
        return backup(account(accountId), type, type + "_" + counter.incrementAndGet(), content);
    }

    /** An account's backup ids at the cloud, newest first (as 7002 lists them). */
    public synchronized List<String> backups(String accountId) {
        List<String> ids = new ArrayList<>(account(accountId).backups.keySet());
        Collections.reverse(ids);
        return ids;
    }

    /** Makes a user a member of a gateway (rights "admin" or "user"), as if registered and approved. */
    public synchronized void addHostUser(String hostId, String userId, String rights) {
        addHost(hostId).users.put(userId, rights);
    }

    /** Adds a cloud message (5005 list) for an account. */
    public void addMessage(String accountId, String type, String objId, String objName, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("msg_id", String.valueOf(counter.incrementAndGet()));
        m.addProperty("msg_type", type);
        m.addProperty("state", "undeal");
        m.addProperty("datetime", now());
        m.addProperty("obj_id", objId);
        m.addProperty("obj_name", objName);
        m.addProperty("obj_type", type);
        m.addProperty("config", text);
        synchronized (this) {
            account(accountId).messages.add(m);
        }
    }

    /** Everything received so far, in order. */
    public List<Request> received() {
        return new ArrayList<>(received);
    }

    /** Waits for a request with this head cmd (and opcmd, when given). */
    public Request awaitRequest(String cmd, String opcmd, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            for (Request r : received) {
                if (r.cmd.equals(cmd) && (opcmd == null || opcmd.equals(r.opcmd()))) return r;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** Runs the broker and the stand-in: args [port [hostId...]]; port 0 or none picks a free one. */
    public static void main(String[] args) throws Exception {
        int wanted = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Broker broker = new Broker();
        int port = broker.start(wanted);
        HostStandIn standIn = new HostStandIn().whole();
        if (args.length > 1) {
            for (int i = 1; i < args.length; i++) standIn.addHost(args[i]);
        } else {
            standIn.addDevice("host001", "dev001", "switch", "Light");
            standIn.addDevice("host001", "dev002", "curtain", "Curtain");
        }
        standIn.start(port);
        System.out.println("broker and stand-in on 127.0.0.1:" + port);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            standIn.stop();
            broker.stop();
        }));
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ dispatch

    private void onMessage(String topic, String payload) {
        JsonObject msg;
        try {
            msg = JsonParser.parseString(payload).getAsJsonObject();
        } catch (Exception e) {
            return;
        }
        JsonObject head = obj(msg, "head");
        String cmd = s(head, "cmd");
        String session = s(head, "session_id");
        JsonObject data = firstData(msg);
        String target = topic;
        if (CLOUD_WLM.equals(topic)) {
            String t = s(head, "topic");
            target = hosts.containsKey(t) ? t : CLOUD;
        }
        Request request = new Request(topic, cmd, session, data);
        received.add(request);
        try {
            synchronized (this) {
                if (CLOUD.equals(target)) {
                    cloud(request);
                } else if (hosts.containsKey(target)) {
                    host(hosts.get(target), request);
                }
            }
        } catch (MqttException e) {
            // a reply that can't be sent: the app sees its timeout
        }
    }

    // ------------------------------------------------------------------ host

    private void host(Host h, Request r) throws MqttException {
        JsonObject d = r.data;
        String cmd = r.cmd;
        if ("1001".equals(cmd) || "1002".equals(cmd)) {
            hostLogin(h, r);
            return;
        }
        String user = h.sessions.get(r.sessionId);
        if (user == null) {
            reply(r.sessionId, replyCmd(r), r.sessionId, ERR_SESSION, base(d, h));
            return;
        }
        String op = r.opcmd(), code = r.opcode();
        JsonObject out = base(d, h);
        String err = OK;
        for (Extension e : extensions) {
            String x = e.host(h, user, r, out);
            if (x != null) {
                reply(r.sessionId, replyCmd(r), r.sessionId, x, out);
                return;
            }
        }
        switch (cmd) {
            case "1014": { // admin answers a user's request for access
                if (!"admin".equals(h.users.get(user))) { err = ERR_RIGHTS; break; }
                String applicant = s(d, "user_id");
                if (h.pending.remove(applicant) == null) { err = ERR_NOT_FOUND; break; }
                if (!"1".equals(s(d, "sspen"))) h.users.remove(applicant);
                out.addProperty("user_id", applicant);
                break;
            }
            case "1017": { // transfer admin
                String to = s(d, "transfer_user_id");
                if (!"admin".equals(h.users.get(user)) || !h.users.containsKey(to)) { err = ERR_RIGHTS; break; }
                h.users.put(user, "user");
                h.users.put(to, "admin");
                break;
            }
            case "1018": { // remove a user
                String who = s(d, "user_id");
                if (!user.equals(who) && !"admin".equals(h.users.get(user))) { err = ERR_RIGHTS; break; }
                if (h.users.remove(who) == null) err = ERR_NOT_FOUND;
                h.pending.remove(who);
                h.sessions.values().removeIf(who::equals);
                break;
            }
            case "1019": { // user list
                JsonArray list = new JsonArray();
                for (Map.Entry<String, String> e : h.users.entrySet()) {
                    JsonObject u = new JsonObject();
                    u.addProperty("user_id", e.getKey());
                    u.addProperty("user_rights", e.getValue());
                    u.addProperty("user_type", "phone");
                    u.addProperty("phone_os", h.pending.getOrDefault(e.getKey(), "phone"));
                    u.addProperty("sspen", h.pending.containsKey(e.getKey()) ? "0" : "1");
                    u.addProperty("login_state", h.sessions.containsValue(e.getKey()));
                    list.add(u);
                }
                out.add("userlist", list);
                break;
            }
            case "1020":
                if (!"admin".equals(h.users.get(user))) err = ERR_RIGHTS;
                break;
            case "1024":
                out.addProperty("current_version", h.version);
                out.addProperty("new_version", h.newVersion);
                out.addProperty("upgrade_describe", h.version.equals(h.newVersion) ? "" : "update to " + h.newVersion);
                out.addProperty("firmware_version", h.version);
                JsonObject system = new JsonObject();
                system.addProperty("os", "linux");
                system.addProperty("arch", System.getProperty("os.arch"));
                system.addProperty("app_version", h.version);
                system.addProperty("project_version", h.version);
                system.addProperty("update_time", h.updateTime);
                system.addProperty("app_network", "");
                system.addProperty("mqtt_env", "");
                out.add("config", list(system));
                break;
            case "1025":
                if (h.version.equals(h.newVersion)) { err = ERR_EXISTS; break; }
                h.progress = 100;
                h.version = h.newVersion;
                out.addProperty("progress", h.progress);
                break;
            case "1027":
                out.addProperty("progress", h.progress);
                break;
            case "1026":
                if ("w".equals(code)) h.time = s(d, "time");
                out.addProperty("time", h.time != null ? h.time : now());
                break;
            default:
                err = hostOp(h, user, r, out);
        }
        reply(r.sessionId, replyCmd(r), r.sessionId, err, out);
    }

    private void hostLogin(Host h, Request r) throws MqttException {
        JsonObject d = r.data;
        String user = s(d, "id");
        JsonObject out = base(d, h);
        String err = OK;
        if ("1001".equals(r.cmd) && !h.users.containsKey(user)) {
            if (h.users.containsValue("admin")) {
                // a further user waits for the admin's approval (1014), who is told on <hostId>mqtt
                h.users.put(user, "user");
                h.pending.put(user, s(d, "type"));
                JsonObject apply = new JsonObject();
                apply.addProperty("action", "apply");
                apply.addProperty("bind_user_id", user);
                apply.addProperty("host_id", h.id);
                apply.addProperty("phone_os", s(d, "type"));
                send(h.id + "mqtt", message("1014", "", OK, apply));
            } else {
                h.users.put(user, "admin");
            }
        } else if (!h.users.containsKey(user)) {
            err = ERR_NOT_USER;
        } else if ("1002".equals(r.cmd) && h.pending.containsKey(user)) {
            err = ERR_RIGHTS;
        }
        out.addProperty("sspen", h.pending.containsKey(user) ? "0" : "1");
        if (OK.equals(err) && !h.pending.containsKey(user)) {
            String session = "hs" + counter.incrementAndGet();
            h.sessions.put(session, user);
            out.addProperty("session_id", session);
            out.addProperty("user_rights", h.users.get(user));
        }
        reply(user, r.cmd, "", err, out);
    }

    /** Commands that carry an opcmd (1010, 1012, 1013, 1016, 1021, 1022, 1029). */
    private String hostOp(Host h, String user, Request r, JsonObject out) throws MqttException {
        JsonObject d = r.data;
        String code = r.opcode();
        for (Extension e : extensions) {
            String err = e.host(h, user, r, out);
            if (err != null) return err;
        }
        switch (r.opcmd()) {
            case "10012": { // device list
                JsonArray list = new JsonArray();
                for (JsonObject dev : h.devices.values()) list.add(dev.deepCopy());
                out.add("config", list);
                return OK;
            }
            case "0100C": { // device states
                JsonArray asked = arr(d, "dev_list");
                JsonArray states = new JsonArray();
                for (JsonObject dev : h.devices.values()) {
                    boolean wanted = asked.size() == 0;
                    for (JsonElement a : asked) wanted |= s(a.getAsJsonObject(), "devID").equals(s(dev, "device_id"));
                    if (wanted) states.add(state(dev, "devID"));
                }
                out.add("dev_list", states);
                return OK;
            }
            case "01005": { // control a device
                JsonObject dev = h.devices.get(s(d, "id"));
                if (dev == null) return ERR_NOT_FOUND;
                for (String k : d.keySet()) {
                    if (!ENVELOPE.contains(k) && !k.equals("id") && !k.equals("device_type")) dev.add(k, d.get(k));
                }
                // the device list and state query report a switch's state as status
                if (d.has("onoff") && dev.has("status")) dev.add("status", d.get("onoff"));
                pushState(h, dev);
                return OK;
            }
            case "0100A":
            case "0100B":
                for (JsonObject dev : h.devices.values()) {
                    dev.addProperty("onoff", "0100A".equals(r.opcmd()) ? "1" : "0");
                    pushState(h, dev);
                }
                return OK;
            case "10026": { // rename a device
                JsonObject dev = h.devices.get(first(d, "id", "device_id"));
                if (dev == null) return ERR_NOT_FOUND;
                dev.addProperty("device_name", first(d, "device_name", "name"));
                return OK;
            }
            case "01004": // remove a device
            case "01003": { // remove all devices
                List<String> ids = new ArrayList<>();
                if ("01003".equals(r.opcmd())) ids.addAll(h.devices.keySet());
                else if (h.devices.containsKey(s(d, "id"))) ids.add(s(d, "id"));
                else return ERR_NOT_FOUND;
                JsonArray gone = new JsonArray();
                for (String id : ids) gone.add(h.devices.remove(id));
                push(h, "01009", "d", gone);
                return OK;
            }
            case "01001":
            case "01002":
                out.addProperty("status", "SUCCESS");
                pushEvent(h.id, out.deepCopy()); // the SDK takes the answer from the host's report (2004)
                return OK;
            case "01011":
                return h.devices.containsKey(s(d, "device_type")) || h.devices.containsKey(s(d, "device_name")) ? OK : ERR_NOT_FOUND;
            case "10016": // host detail
                out.add("config", list(hostDetail(h)));
                return OK;
            case "10017":
                if (!"admin".equals(h.users.get(user))) return ERR_RIGHTS;
                h.name = s(d, "host_name");
                return OK;
            case "10043":
                h.sessions.clear();
                h.sessions.put(r.sessionId, user);
                return OK;
            case "10052": { // security mode
                if ("u".equals(code)) { h.security = d.has("mode") && d.get("mode").getAsBoolean(); return OK; }
                JsonObject c = new JsonObject();
                c.addProperty("host_id", h.id);
                c.addProperty("mode", h.security);
                c.addProperty("name", h.security ? "armed" : "disarmed");
                c.addProperty("update_time", now());
                out.add("config", list(c));
                return OK;
            }
            case "30000": // host type
                if ("w".equals(code)) h.type = s(d, "gateway_type");
                out.addProperty("gateway_type", h.type);
                return OK;
            case "10047": // cloud MQTT address of the host
                h.mqttUrl = s(d, "cloud");
                h.mqttPort = s(d, "port");
                return OK;
            case "1000F":
            case "10010":
                return area(h, r, out);
            case "10011":
                return areaObjects(h, r, out);
            case "20001": { // switch every device of an area
                JsonObject area = h.areas.get(s(d, "area_id"));
                if (area == null) return ERR_NOT_FOUND;
                String state = first(d, "area_state", "onoff");
                for (JsonObject dev : h.devices.values()) {
                    if (s(area, "area_id").equals(s(dev, "area_one_id")) || s(area, "area_id").equals(s(dev, "area_two_id"))) {
                        dev.addProperty("onoff", state);
                        pushState(h, dev);
                    }
                }
                return OK;
            }
            case "10014":
                return crud(h.scenes, "scene_id", "scene", r, out);
            case "10015": {
                JsonObject scene = h.scenes.get(s(d, "scene_id"));
                if (scene == null) return ERR_NOT_FOUND;
                out.add("config", list(content(scene)));
                return OK;
            }
            case "20000": { // run a scene: apply its actions
                JsonObject scene = h.scenes.get(s(d, "scene_id"));
                if (scene == null) return ERR_NOT_FOUND;
                for (JsonElement a : arr(content(scene), "action_list")) {
                    JsonObject action = a.getAsJsonObject();
                    JsonObject dev = h.devices.get(s(action, "device_id"));
                    if (dev != null) {
                        dev.addProperty("onoff", s(action, "attr_value"));
                        pushState(h, dev);
                    }
                }
                return OK;
            }
            case "10018":
                return crud(h.autos, "link_id", "auto", r, out);
            case "10019": {
                JsonObject auto = h.autos.get(s(d, "link_id"));
                if (auto == null) return ERR_NOT_FOUND;
                out.add("config", list(content(auto)));
                return OK;
            }
            case "10022":
                return crud(h.conditions, "cond_id", "cond", r, out);
            case "10023": {
                JsonObject cond = h.conditions.get(s(d, "cond_id"));
                if (cond == null) return ERR_NOT_FOUND;
                out.add("config", list(content(cond)));
                return OK;
            }
            default:
                return extras.answer(h, r, out); // device records and the 485 bus; others refused
        }
    }

    /** Primary (1000F) and secondary (10010) areas; config carries the area as a JSON string. */
    private String area(Host h, Request r, JsonObject out) {
        JsonObject d = r.data;
        boolean primary = "1000F".equals(r.opcmd());
        switch (r.opcode()) {
            case "r": {
                JsonArray list = new JsonArray();
                for (JsonObject a : h.areas.values()) {
                    if (!"0".equals(s(a, "area_level"))) continue;
                    JsonObject copy = a.deepCopy();
                    JsonArray children = new JsonArray();
                    for (JsonObject c : h.areas.values()) {
                        if (s(a, "area_id").equals(s(c, "parent_id")) && !"0".equals(s(c, "area_level"))) children.add(c.deepCopy());
                    }
                    copy.add("childlist", children);
                    copy.addProperty("host_id", h.id);
                    list.add(copy);
                }
                out.add("config", list);
                return OK;
            }
            case "w": {
                JsonObject area = parse(s(d, "config"));
                if (area == null) return ERR_NOT_FOUND;
                if (!primary && !h.areas.containsKey(s(area, "parent_id"))) return ERR_NOT_FOUND;
                String id = s(area, "area_id");
                if (id.isEmpty()) id = (primary ? "a" : "b") + counter.incrementAndGet();
                area.addProperty("area_id", id);
                area.addProperty("area_level", primary ? "0" : "1");
                if (!area.has("create_date")) area.addProperty("create_date", now());
                JsonObject old = h.areas.get(id);
                if (old != null) for (String k : area.keySet()) old.add(k, area.get(k));
                else h.areas.put(id, area);
                out.addProperty("area_id", id);
                return OK;
            }
            case "d": {
                String id = s(d, "area_id");
                if (h.areas.remove(id) == null) return ERR_NOT_FOUND;
                h.areas.values().removeIf(c -> id.equals(s(c, "parent_id")));
                return OK;
            }
            default:
                return ERR_NOT_FOUND;
        }
    }

    /** Devices and scenes placed in an area (10011). */
    private String areaObjects(Host h, Request r, JsonObject out) {
        JsonObject d = r.data;
        String areaId = s(d, "area_id");
        JsonObject area = h.areas.get(areaId);
        if (area == null) return ERR_NOT_FOUND;
        String key = "0".equals(s(area, "area_level")) ? "area_one" : "area_two";
        switch (r.opcode()) {
            case "r": {
                JsonObject objects = new JsonObject();
                JsonArray devices = new JsonArray(), scenes = new JsonArray();
                for (JsonObject dev : h.devices.values()) {
                    if (areaId.equals(s(dev, key + "_id"))) devices.add(object(areaId, s(dev, "device_id"), s(dev, "device_name"), s(dev, "device_type")));
                }
                for (JsonObject sc : h.scenes.values()) {
                    if (areaId.equals(s(sc, key + "_id"))) scenes.add(object(areaId, s(sc, "scene_id"), s(sc, "scene_name"), "scene"));
                }
                objects.add("device", devices);
                objects.add("scene", scenes);
                out.add("config", list(objects));
                return OK;
            }
            case "w": {
                JsonElement items = JsonParser.parseString(s(d, "config").isEmpty() ? "[]" : s(d, "config"));
                if (!items.isJsonArray()) return ERR_NOT_FOUND;
                for (JsonElement e : items.getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    String id = first(o, "obj_id", "id");
                    JsonObject target = h.devices.containsKey(id) ? h.devices.get(id) : h.scenes.get(id);
                    if (target == null) continue;
                    target.addProperty(key + "_id", areaId);
                    target.addProperty(key + "_name", s(area, "area_name"));
                }
                return OK;
            }
            case "d": {
                String id = first(d, "obj_id", "id");
                JsonObject target = h.devices.containsKey(id) ? h.devices.get(id) : h.scenes.get(id);
                if (target == null || !areaId.equals(s(target, key + "_id"))) return ERR_NOT_FOUND;
                target.remove(key + "_id");
                target.remove(key + "_name");
                return OK;
            }
            default:
                return ERR_NOT_FOUND;
        }
    }

    /** r / w / u / d of scenes, automations and conditions kept by their id key. */
    private String crud(Map<String, JsonObject> items, String idKey, String prefix, Request r, JsonObject out) {
        JsonObject d = r.data;
        String id = s(d, idKey);
        switch (r.opcode()) {
            case "r": {
                JsonArray list = new JsonArray();
                for (JsonObject item : items.values()) {
                    JsonObject copy = item.deepCopy();
                    copy.remove("config");
                    list.add(copy);
                }
                out.add("config", list);
                return OK;
            }
            case "w": {
                if (id.isEmpty()) id = prefix + counter.incrementAndGet();
                JsonObject item = items.containsKey(id) ? items.get(id) : new JsonObject();
                for (String k : d.keySet()) if (!ENVELOPE.contains(k) || k.equals("config")) item.add(k, d.get(k));
                item.addProperty(idKey, id);
                if (!item.has("create_date")) item.addProperty("create_date", now());
                item.addProperty("update_date", now());
                items.put(id, item);
                out.addProperty(idKey, id);
                return OK;
            }
            case "u": {
                JsonObject item = items.get(id);
                if (item == null) return ERR_NOT_FOUND;
                for (String k : d.keySet()) if (!ENVELOPE.contains(k)) item.add(k, d.get(k));
                item.addProperty("update_date", now());
                return OK;
            }
            case "d":
                return items.remove(id) == null ? ERR_NOT_FOUND : OK;
            default:
                return ERR_NOT_FOUND;
        }
    }

    // ------------------------------------------------------------------ cloud

    private void cloud(Request r) throws MqttException {
        JsonObject d = r.data;
        String cmd = r.cmd;
        JsonObject out = base(d, null);
        String replyTo = r.sessionId;
        String err = OK;
        if ("3001".equals(cmd) || "3002".equals(cmd)) {
            String id = s(d, "id");
            replyTo = id;
            Account a = accounts.get(id);
            if ("3001".equals(cmd)) {
                if (a == null) {
                    a = account(id);
                    a.password = s(d, "password");
                } else if (!a.password.equals(s(d, "password"))) {
                    err = ERR_EXISTS;
                }
            } else if (a == null) {
                err = ERR_NOT_USER;
            } else if (!a.password.equals(s(d, "password"))) {
                err = ERR_PASSWORD;
            }
            if (OK.equals(err)) {
                if (a.sessionId != null) cloudSessions.remove(a.sessionId);
                a.sessionId = "cs" + counter.incrementAndGet();
                cloudSessions.put(a.sessionId, id);
                out.addProperty("session_id", a.sessionId);
            }
            reply(replyTo, cmd, "", err, out);
            return;
        }
        if ("5001".equals(cmd)) { // verification code for a phone number
            String phone = s(d, "user_phone");
            String code = String.format(Locale.ROOT, "%06d", Math.abs((phone + counter.incrementAndGet()).hashCode()) % 1000000);
            verificationCodes.put(phone, code);
            out.addProperty("check_code", code);
            reply(replyTo.isEmpty() ? phone : replyTo, cmd, r.sessionId, OK, out);
            return;
        }
        String me = cloudSessions.get(r.sessionId);
        if (me == null) {
            reply(replyTo.isEmpty() ? first(d, "user_id", "account_id", "id") : replyTo, cmd, r.sessionId, ERR_SESSION, out);
            return;
        }
        Account a = accounts.get(me);
        String extra = null;
        for (Extension e : extensions) if (extra == null) extra = e.cloud(me, r, out);
        if (extra != null) err = extra;
        else switch (cmd) {
            case "3010": { // hosts this account uses
                JsonArray list = new JsonArray();
                for (Host h : hosts.values()) {
                    if (!h.users.containsKey(me) && !a.hosts.contains(h.id)) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("host_id", h.id);
                    o.addProperty("host_name", h.name);
                    o.addProperty("user_type_code", h.users.getOrDefault(me, "user"));
                    o.addProperty("usable_flag", "1");
                    o.addProperty("online_flag", "1");
                    o.addProperty("account_count", String.valueOf(h.users.size()));
                    o.addProperty("host_ip", "127.0.0.1");
                    list.add(o);
                }
                out.add("hostlist", list);
                break;
            }
            case "1018": { // the account leaves a host (the cloud's binding; the gateway's own user list answers 1018 to the host)
                a.hosts.remove(s(d, "host_id"));
                break;
            }
            case "1010": { // NB lock remote unlock
                JsonObject dev = wifiDevices.get(s(d, "device_code"));
                if (dev == null) { err = ERR_NOT_FOUND; break; }
                boolean allowed = wifiUsers.get(s(d, "device_code")).contains(me);
                dev.addProperty("device_state", allowed ? "open" : "closed");
                if (allowed) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("datetime", now());
                    entry.addProperty("lock_way", "remote");
                    entry.addProperty("user_code", me);
                    entry.addProperty("value", "open");
                    lockLog(s(d, "device_code")).add(entry);
                }
                out.addProperty("device_code", s(d, "device_code"));
                out.addProperty("result", allowed ? "0" : "1");
                break;
            }
            case "3003":
            case "3005": { // bind / unbind the account's phone
                String phone = s(d, "user_phone");
                a.phone = "3003".equals(cmd) ? phone : "";
                out.addProperty("user_id", me);
                break;
            }
            case "3004": { // account id of a phone number
                String found = "";
                for (Map.Entry<String, Account> e : accounts.entrySet()) if (!e.getValue().phone.isEmpty() && e.getValue().phone.equals(s(d, "user_phone"))) found = e.getKey();
                if (found.isEmpty()) err = ERR_NOT_FOUND;
                out.addProperty("id", found);
                break;
            }
            case "3006":
                out.addProperty("id", me);
                out.addProperty("user_phone", a.phone);
                break;
            case "3007":
                break;
            case "5005": { // messages, newest first, 20 a page (page_no from 1)
                JsonArray list = new JsonArray();
                String want = s(d, "req_type");
                int page = Math.max(1, d.has("page_no") ? d.get("page_no").getAsInt() : 1), index = 0;
                for (int i = a.messages.size() - 1; i >= 0; i--) {
                    JsonObject m = a.messages.get(i);
                    if (!want.isEmpty() && !"all".equals(want) && !want.equals(s(m, "state"))) continue;
                    if (index++ / PAGE == page - 1) list.add(m.deepCopy());
                }
                out.addProperty("account_id", me);
                out.add("config", list);
                break;
            }
            case "5008": {
                int n = 0;
                for (JsonObject m : a.messages) if ("undeal".equals(s(m, "state"))) n++;
                out.addProperty("count", String.valueOf(n));
                out.addProperty("req_type", s(d, "req_type"));
                break;
            }
            case "5006": { // mark these messages dealt
                for (JsonElement e : arr(d, "config")) {
                    String id = s(e.getAsJsonObject(), "msg_id");
                    for (JsonObject m : a.messages) if (s(m, "msg_id").equals(id)) m.addProperty("state", "dealed");
                }
                break;
            }
            case "5009":
                for (JsonObject m : a.messages) m.addProperty("state", "dealed");
                break;
            case "6001": { // add Wi-Fi devices (the first account to add one is its admin)
                for (JsonElement e : arr(d, "config")) {
                    JsonObject dev = e.getAsJsonObject();
                    String code = s(dev, "device_code");
                    List<String> users = wifiUsers.computeIfAbsent(code, k -> new ArrayList<>());
                    if (!users.contains(me)) users.add(me);
                    if (!wifiDevices.containsKey(code)) wifiDevices.put(code, dev);
                    out.addProperty("admin_id", users.get(0));
                    out.addProperty("admin_check_flag", users.get(0).equals(me) ? "0" : "1");
                }
                break;
            }
            case "6002": {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, JsonObject> e : wifiDevices.entrySet()) {
                    if (!wifiUsers.get(e.getKey()).contains(me)) continue;
                    JsonObject copy = e.getValue().deepCopy();
                    copy.remove("log");
                    copy.remove("remarks");
                    copy.addProperty("account_type_code", wifiUsers.get(e.getKey()).get(0).equals(me) ? "admin" : "user");
                    list.add(copy);
                }
                out.addProperty("account_id", me);
                out.add("config", list);
                break;
            }
            case "6003": {
                JsonObject dev = wifiDevices.get(s(d, "device_code"));
                if (dev == null) err = ERR_NOT_FOUND; else dev.addProperty("device_nice_name", s(d, "device_nice_name"));
                break;
            }
            case "6004": {
                List<String> users = wifiUsers.get(s(d, "device_code"));
                if (users == null) { err = ERR_NOT_FOUND; break; }
                String who = s(d, "account_id").isEmpty() ? me : s(d, "account_id");
                users.remove(who);
                if (users.isEmpty()) { wifiUsers.remove(s(d, "device_code")); wifiDevices.remove(s(d, "device_code")); }
                break;
            }
            case "6005":
                break;
            case "6006": {
                List<String> users = wifiUsers.get(s(d, "device_code"));
                if (users == null) err = ERR_NOT_FOUND; else out.addProperty("admin_account_id", users.get(0));
                break;
            }
            case "6007": {
                List<String> users = wifiUsers.get(s(d, "device_code"));
                if (users == null) { err = ERR_NOT_FOUND; break; }
                JsonArray list = new JsonArray();
                for (String u : users) {
                    JsonObject o = new JsonObject();
                    o.addProperty("account_id", u);
                    o.addProperty("account_type_code", u.equals(users.get(0)) ? "admin" : "user");
                    o.addProperty("device_state", "1");
                    o.addProperty("userName", u);
                    list.add(o);
                }
                out.add("config", list);
                break;
            }
            case "6013": { // names given to the lock's users
                JsonArray list = new JsonArray();
                for (Map.Entry<String, JsonElement> e : lockRemarks(s(d, "device_code")).entrySet()) {
                    JsonObject u = new JsonObject();
                    u.addProperty("user_code", e.getKey());
                    u.addProperty("user_name", e.getValue().getAsString());
                    list.add(u);
                }
                out.addProperty("device_code", s(d, "device_code"));
                out.add("userlist", list);
                break;
            }
            case "6011":
                lockRemarks(s(d, "device_code")).addProperty(s(d, "user_code"), s(d, "user_name"));
                break;
            case "6012": {
                List<String> users = wifiUsers.get(s(d, "device_code"));
                if (users == null || !users.remove(s(d, "account_id"))) err = ERR_NOT_FOUND;
                lockRemarks(s(d, "device_code")).remove(s(d, "account_id"));
                break;
            }
            case "6008": { // unlock log, 20 a page
                JsonArray log = lockLog(s(d, "device_code")), page = new JsonArray();
                int p = d.has("page_num") ? d.get("page_num").getAsInt() : 0;
                for (int i = 0; i < log.size(); i++) if (i / PAGE == Math.max(0, p - 1)) page.add(log.get(i));
                out.add("loglist", page);
                break;
            }
            case "6009": { // lock state
                JsonObject dev = wifiDevices.get(s(d, "device_code"));
                if (dev == null) { err = ERR_NOT_FOUND; break; }
                JsonArray log = lockLog(s(d, "device_code"));
                out.addProperty("datetime", now());
                out.addProperty("lock_power", "100");
                out.addProperty("signal_power", "31");
                out.addProperty("system_time", now());
                out.addProperty("value", s(dev, "device_state"));
                out.addProperty("lock_way", log.size() > 0 ? s(log.get(log.size() - 1).getAsJsonObject(), "lock_way") : "");
                break;
            }
            case "6015": {
                List<String> users = wifiUsers.get(s(d, "device_code"));
                String to = s(d, "new_admin_account_id");
                if (users == null || !users.get(0).equals(me) || !users.contains(to)) { err = ERR_RIGHTS; break; }
                users.remove(to);
                users.add(0, to);
                break;
            }
            case "7001": // upload a backup
                out.addProperty("back_id", backup(a, s(d, "back_type"), s(d, "back_filename"), s(d, "content")));
                break;
            case "7002": {
                JsonArray list = new JsonArray();
                List<JsonObject> newestFirst = new ArrayList<>(a.backups.values());
                Collections.reverse(newestFirst); // the app restores the first (newest) and prunes the last (oldest)
                for (JsonObject b : newestFirst) {
                    if (!s(d, "back_type").isEmpty() && !s(d, "back_type").equals(s(b, "back_type"))) continue;
                    JsonObject copy = b.deepCopy();
                    copy.remove("content");
                    list.add(copy);
                }
                out.add("bakc_list", list);
                break;
            }
            case "7003":
                if (a.backups.remove(s(d, "back_id")) == null) err = ERR_NOT_FOUND;
                break;
            case "7004": {
                JsonObject b = a.backups.get(s(d, "back_id"));
                if (b == null) { err = ERR_NOT_FOUND; break; }
                out.addProperty("back_type", s(b, "back_type"));
                out.addProperty("content", s(b, "content"));
                break;
            }
            case "7005":
                break;
            case "8010": { // IR code library: the codes of one remote (or of one of its keys)
                JsonArray codes = new JsonArray();
                for (int k = 0; k < IR_KEYS.length; k++) {
                    String keyId = String.valueOf(k + 1);
                    if (!s(d, "keyid").isEmpty() && !s(d, "keyid").equals(keyId)) continue;
                    JsonObject c = new JsonObject();
                    c.addProperty("typeid", s(d, "typeid"));
                    c.addProperty("typename", IR_TYPES.getOrDefault(s(d, "typeid"), "other"));
                    c.addProperty("brandid", s(d, "brankid"));
                    c.addProperty("brandname", "brand " + s(d, "brankid"));
                    c.addProperty("remoteid", s(d, "remoteid"));
                    c.addProperty("keyid", keyId);
                    c.addProperty("keyname", IR_KEYS[k]);
                    c.addProperty("keynum", String.valueOf(k));
                    c.addProperty("keyvalue", irCode(d, keyId));
                    codes.add(c);
                }
                out.add("config", codes);
                break;
            }
            case "8011": { // IR match: the keys to try for a type / brand / remote
                if (!IR_TYPES.containsKey(s(d, "typeid"))) { err = ERR_NOT_FOUND; break; }
                JsonArray keys = new JsonArray();
                for (int k = 0; k < IR_KEYS.length; k++) {
                    JsonObject c = new JsonObject();
                    c.addProperty("key_id", String.valueOf(k + 1));
                    c.addProperty("key_node", IR_KEYS[k]);
                    c.addProperty("key_oper", "send");
                    c.addProperty("key_value", irCode(d, String.valueOf(k + 1)));
                    c.addProperty("image_code", IR_KEYS[k]);
                    c.addProperty("order_id", k);
                    keys.add(c);
                }
                out.add("config", keys);
                break;
            }
            default: // no part of the stand-in handles it
                err = ERR_NOT_FOUND;
        }
        reply(r.sessionId, cmd, r.sessionId, err, out);
    }

    // ------------------------------------------------------------------ helpers

    private static final int PAGE = 20;
    private static final Map<String, String> IR_TYPES = new LinkedHashMap<>();
    private static final String[] IR_KEYS = {"power", "mode", "up", "down"};

    static {
        IR_TYPES.put("1", "tv");
        IR_TYPES.put("2", "air");
        IR_TYPES.put("3", "fan");
    }

    /** An IR code derived from type, brand, remote and key, so the same key always has the same code. */
    private static String irCode(JsonObject d, String keyId) {
        return String.format(Locale.ROOT, "%08X", (s(d, "typeid") + "/" + s(d, "brankid") + "/" + s(d, "remoteid") + "/" + keyId).hashCode());
    }

    private static final java.util.Set<String> ENVELOPE = new java.util.HashSet<>(java.util.Arrays.asList(
            "opcmd", "opcode", "user_id", "host_id", "type", "subtype", "config"));

    private JsonArray lockLog(String deviceCode) {
        JsonObject dev = wifiDevices.get(deviceCode);
        if (dev == null) return new JsonArray();
        if (!dev.has("log")) dev.add("log", new JsonArray());
        return dev.getAsJsonArray("log");
    }

    private JsonObject lockRemarks(String deviceCode) {
        JsonObject dev = wifiDevices.get(deviceCode);
        if (dev == null) return new JsonObject();
        if (!dev.has("remarks")) dev.add("remarks", new JsonObject());
        return dev.getAsJsonObject("remarks");
    }

    private String backup(Account a, String type, String filename, String content) {
        JsonObject b = new JsonObject();
        String id = "bk" + counter.incrementAndGet();
        b.addProperty("back_id", id);
        b.addProperty("back_type", type);
        b.addProperty("back_filename", filename);
        b.addProperty("back_datetime", now());
        b.addProperty("content", content);
        a.backups.put(id, b);
        return id;
    }

    private Account account(String id) {
        return accounts.computeIfAbsent(id, k -> new Account());
    }

    /** Commands that carry an opcmd are answered as 2003 (routed by opcmd); the others under their own cmd. */
    private static String replyCmd(Request r) {
        switch (r.cmd) {
            case "1010": case "1012": case "1013": case "1016": case "1021": case "1022": case "1029":
                return "2003";
            default:
                return r.cmd;
        }
    }

    /** The host detail (10016) a gateway gives of itself. */
    static JsonObject hostDetail(Host h) {
        JsonObject c = new JsonObject();
        c.addProperty("host_code", h.id);
        c.addProperty("host_name", h.name);
        c.addProperty("host_type_code", h.type);
        c.addProperty("user_id", adminOf(h));
        c.addProperty("device_count", String.valueOf(h.devices.size()));
        c.addProperty("url", "127.0.0.1");
        c.addProperty("ip_addr", "127.0.0.1");
        return c;
    }

    private static String adminOf(Host h) {
        for (Map.Entry<String, String> e : h.users.entrySet()) if ("admin".equals(e.getValue())) return e.getKey();
        return "";
    }

    /** The reply's data starts as the request's envelope (opcmd, opcode, host_id, type, subtype). */
    private static JsonObject base(JsonObject d, Host h) {
        JsonObject out = new JsonObject();
        for (String k : new String[]{"opcmd", "opcode", "type", "subtype"}) if (d.has(k)) out.add(k, d.get(k));
        out.addProperty("host_id", h != null ? h.id : s(d, "host_id"));
        out.addProperty("retcode", "0");
        return out;
    }

    /** The state of a device as the host reports it, with its id under idKey. */
    private static JsonObject state(JsonObject dev, String idKey) {
        JsonObject st = new JsonObject();
        for (String k : dev.keySet()) {
            if (!k.equals("device_id") && !k.equals("device_name") && !k.startsWith("area_")) st.add(k, dev.get(k));
        }
        st.addProperty(idKey, s(dev, "device_id"));
        return st;
    }

    private void pushState(Host h, JsonObject dev) throws MqttException {
        JsonObject st = state(dev, "id");
        st.addProperty("opcmd", "01008");
        st.addProperty("opcode", "u");
        st.addProperty("host_id", h.id);
        send(h.id + "mqtt", message("2004", "", OK, st));
    }

    private void push(Host h, String opcmd, String opcode, JsonArray config) throws MqttException {
        JsonObject data = new JsonObject();
        data.addProperty("opcmd", opcmd);
        data.addProperty("opcode", opcode);
        data.addProperty("host_id", h.id);
        data.add("config", config);
        send(h.id + "mqtt", message("2004", "", OK, data));
    }

    private void reply(String topic, String cmd, String session, String errcode, JsonObject data) throws MqttException {
        if (topic == null || topic.isEmpty()) return;
        send(topic, message(cmd, session, errcode, data));
    }

    private String message(String cmd, String session, String errcode, JsonObject data) {
        JsonObject head = new JsonObject();
        head.addProperty("cmd", cmd);
        head.addProperty("session_id", session);
        head.addProperty("version", "1");
        head.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        head.addProperty("uuid", "");
        JsonObject status = new JsonObject();
        status.addProperty("errcode", errcode);
        JsonObject attr = new JsonObject();
        attr.add("status", status);
        JsonObject body = new JsonObject();
        body.add("attributes", list(attr));
        body.add("datas", list(data));
        JsonObject msg = new JsonObject();
        msg.add("head", head);
        msg.add("body", body);
        return gson.toJson(msg);
    }

    private void send(String topic, String payload) throws MqttException {
        MqttClient c = client;
        if (c == null || !c.isConnected()) return;
        MqttMessage m = new MqttMessage(payload.getBytes(StandardCharsets.UTF_8));
        m.setQos(1);
        c.publish(topic, m);
    }

    private static JsonObject object(String areaId, String id, String name, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("area_id", areaId);
        o.addProperty("obj_id", id);
        o.addProperty("obj_name", name);
        o.addProperty("obj_type", type);
        o.addProperty("status", "1");
        return o;
    }

    /** The content of a scene / automation / condition: its config (a JSON string) parsed, or the item. */
    private static JsonObject content(JsonObject item) {
        JsonElement c = item.get("config");
        JsonObject parsed = c != null && c.isJsonPrimitive() ? parse(c.getAsString()) : c != null && c.isJsonObject() ? c.getAsJsonObject() : null;
        JsonObject out = parsed != null ? parsed.deepCopy() : new JsonObject();
        for (String k : item.keySet()) if (!k.equals("config") && !out.has(k)) out.add(k, item.get(k));
        return out;
    }

    private static JsonObject parse(String s) {
        try {
            JsonElement e = JsonParser.parseString(s);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject firstData(JsonObject msg) {
        JsonArray datas = arr(obj(msg, "body"), "datas");
        return datas.size() > 0 && datas.get(0).isJsonObject() ? datas.get(0).getAsJsonObject() : new JsonObject();
    }

    static JsonArray list(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    static JsonObject obj(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    static String s(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return "";
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String first(JsonObject o, String... keys) {
        for (String k : keys) if (!s(o, k).isEmpty()) return s(o, k);
        return "";
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
