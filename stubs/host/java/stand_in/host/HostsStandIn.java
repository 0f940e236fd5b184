package stand_in.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in, not product code: the gateway answers for host maintenance that HostStandIn leaves
 * out, joined to it through its Extension hook. Each answer is computed from the request and a
 * small state kept here per gateway:
 * <ul>
 * <li>1025 / 1027 firmware update: the update starts at progress 109 (downloading);
 * {@link #advanceUpdate} moves it to the host's next step (102, 104, 105, 106 = done, when the new
 * version becomes the current one) and pushes it as a 1025 message on &lt;hostId&gt;mqtt;</li>
 * <li>1010/10016 host detail with the gateway's sub mode (none / master / slave), address, Zigbee
 * channel and software version;</li>
 * <li>1029/30000 host type: the type's name and description and the list of types to choose
 * from; writing an unknown type is refused;</li>
 * <li>1010/10053 slave search: the other gateways that are not yet slaves are pushed as found;
 * 10054 add (w), remove (d) and list (r) the slaves of a master; 01017 sync pushes the slaves'
 * devices; 10017 with host_sub sets the gateway's sub mode (the app sends "none");</li>
 * <li>1010/01013 read-attribute timeout: write (x) and read (r) its switch and count.</li>
 * </ul>
 */
public class HostsStandIn implements HostStandIn.Extension {

    /** Firmware update steps, in the order the host goes through them. */
    private static final int[] UPDATE_STEPS = {109, 102, 104, 105, 106};
    /** Host types a gateway can be set to: code -> {name, description}. */
    private static final Map<String, String[]> TYPES = new LinkedHashMap<>();

    static {
        TYPES.put("1", new String[]{"Home host", "Devices, scenes and automations of one home"});
        TYPES.put("2", new String[]{"Apartment host", "One host per flat, managed by the building"});
        TYPES.put("3", new String[]{"Hotel host", "Guest rooms, cleared between stays"});
    }

    private static final Map<HostStandIn, HostsStandIn> JOINED = new WeakHashMap<>();

    private final HostStandIn standIn;
    private final Map<String, String> subMode = new LinkedHashMap<>();                 // host id -> none|master|slave
    private final Map<String, Map<String, JsonObject>> slaves = new LinkedHashMap<>(); // master id -> slave id -> slave
    private final Map<String, JsonObject> readTimeout = new LinkedHashMap<>();          // host id -> {flag, cnt}

    private HostsStandIn(HostStandIn standIn) {
        this.standIn = standIn;
    }

    /** Joins these answers to a stand-in (once). */
    public static synchronized HostsStandIn on(HostStandIn standIn) {
        HostsStandIn hosts = JOINED.get(standIn);
        if (hosts == null) {
            hosts = new HostsStandIn(standIn);
            JOINED.put(standIn, hosts);
            standIn.extend(hosts);
        }
        return hosts;
    }

    /** Moves a running firmware update of the gateway to its next step and pushes it. */
    public void advanceUpdate(String hostId) {
        HostStandIn.Host h = standIn.getHost(hostId);
        synchronized (standIn) {
            int i = indexOf(h.progress);
            if (i < 0 || i == UPDATE_STEPS.length - 1) return;
            h.progress = UPDATE_STEPS[i + 1];
            if (h.progress == 106) {
                h.version = h.newVersion;
                h.updateTime = HostStandIn.now();
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("host_id", hostId);
        data.addProperty("progress", h.progress);
        standIn.pushEvent(hostId, "1025", data);
    }

    @Override
    public String host(HostStandIn.Host h, String user, HostStandIn.Request r, JsonObject out) throws MqttException {
        JsonObject d = r.data;
        boolean admin = "admin".equals(h.users.get(user));
        if ("1025".equals(r.cmd)) {
            if (h.version.equals(h.newVersion)) return HostStandIn.ERR_EXISTS;
            if (!admin) return HostStandIn.ERR_RIGHTS;
            if (indexOf(h.progress) < 0 || h.progress == 106) h.progress = UPDATE_STEPS[0];
            out.addProperty("progress", h.progress);
            return HostStandIn.OK;
        }
        String code = r.opcode();
        switch (r.opcmd()) {
            case "10016": { // host detail
                JsonObject c = HostStandIn.hostDetail(h);
                c.addProperty("host_sub", mode(h.id));
                c.addProperty("mac", mac(h.id));
                c.addProperty("zigbee_channel", "11");
                c.addProperty("zigbee_mac", mac(h.id + "z"));
                c.addProperty("software_version", h.version);
                out.add("config", HostStandIn.list(c));
                return HostStandIn.OK;
            }
            case "30000": { // host type
                if ("w".equals(code)) {
                    if (!admin) return HostStandIn.ERR_RIGHTS;
                    if (!TYPES.containsKey(HostStandIn.s(d, "gateway_type"))) return HostStandIn.ERR_NOT_FOUND;
                    h.type = HostStandIn.s(d, "gateway_type");
                }
                String[] type = TYPES.getOrDefault(h.type, new String[]{h.type, ""});
                out.addProperty("gateway_type", h.type);
                out.addProperty("type_name", type[0]);
                out.addProperty("type_desc", type[1]);
                JsonArray all = new JsonArray();
                for (Map.Entry<String, String[]> e : TYPES.entrySet()) {
                    JsonObject t = new JsonObject();
                    t.addProperty("gateway_type", e.getKey());
                    t.addProperty("type_name", e.getValue()[0]);
                    t.addProperty("type_desc", e.getValue()[1]);
                    all.add(t);
                }
                out.add("config", all);
                return HostStandIn.OK;
            }
            case "10017": { // with host_sub: the gateway's sub mode; without: a rename, left to HostStandIn
                if (!d.has("host_sub")) return null;
                if (!admin) return HostStandIn.ERR_RIGHTS;
                String sub = HostStandIn.s(d, "host_sub");
                if ("none".equals(sub)) {
                    // a slave leaves its master
                    for (Map<String, JsonObject> of : slaves.values()) of.remove(h.id);
                }
                subMode.put(h.id, sub);
                return HostStandIn.OK;
            }
            case "10053": { // slave search: found gateways come as pushes
                if (!admin) return HostStandIn.ERR_RIGHTS;
                if (d.has("status") && d.get("status").getAsBoolean()) {
                    for (HostStandIn.Host other : standIn.hosts()) {
                        if (other.id.equals(h.id) || !"none".equals(mode(other.id))) continue;
                        JsonObject found = slave(h.id, other);
                        found.addProperty("opcmd", "10053");
                        found.addProperty("opcode", "r");
                        found.addProperty("host_id", h.id);
                        standIn.pushEvent(h.id, "2004", found);
                    }
                }
                return HostStandIn.OK;
            }
            case "10054": { // slaves of a master
                Map<String, JsonObject> of = slaves.computeIfAbsent(h.id, k -> new LinkedHashMap<>());
                if ("r".equals(code)) {
                    JsonArray list = new JsonArray();
                    for (JsonObject s : of.values()) list.add(s.deepCopy());
                    out.add("config", list);
                    return HostStandIn.OK;
                }
                if (!admin) return HostStandIn.ERR_RIGHTS;
                String slaveId = HostStandIn.s(d, "slave_id");
                if ("w".equals(code)) {
                    HostStandIn.Host other = standIn.getHost(slaveId);
                    if (other == null || other == h) return HostStandIn.ERR_NOT_FOUND;
                    if (of.containsKey(slaveId) || !"none".equals(mode(slaveId))) return HostStandIn.ERR_EXISTS;
                    JsonObject s = slave(h.id, other);
                    s.addProperty("remark", HostStandIn.s(d, "remark"));
                    s.addProperty("time", HostStandIn.s(d, "time"));
                    of.put(slaveId, s);
                    subMode.put(slaveId, "slave");
                    subMode.put(h.id, "master");
                    return HostStandIn.OK;
                }
                if ("d".equals(code)) {
                    if (of.remove(slaveId) == null) return HostStandIn.ERR_NOT_FOUND;
                    subMode.put(slaveId, "none");
                    if (of.isEmpty()) subMode.put(h.id, "none");
                    return HostStandIn.OK;
                }
                return null;
            }
            case "01017": { // sync the slaves' data: their devices are pushed
                if (!"s".equals(code)) return null;
                JsonArray devices = new JsonArray();
                for (String slaveId : slaves.getOrDefault(h.id, Collections.emptyMap()).keySet()) {
                    HostStandIn.Host other = standIn.getHost(slaveId);
                    if (other == null) continue;
                    for (JsonObject dev : other.devices.values()) {
                        JsonObject copy = dev.deepCopy();
                        copy.addProperty("gateway_mac", mac(slaveId));
                        devices.add(copy);
                    }
                }
                JsonObject synced = new JsonObject();
                synced.addProperty("opcmd", "01017");
                synced.addProperty("opcode", "r");
                synced.addProperty("host_id", h.id);
                synced.addProperty("data_type", HostStandIn.s(d, "data_type"));
                synced.add("config", devices);
                standIn.pushEvent(h.id, "2004", synced);
                return HostStandIn.OK;
            }
            case "01013": { // read-attribute timeout
                JsonObject t = readTimeout.computeIfAbsent(h.id, k -> {
                    JsonObject init = new JsonObject();
                    init.addProperty("flag", false);
                    init.addProperty("cnt", 3);
                    return init;
                });
                if ("x".equals(code)) {
                    if (!admin) return HostStandIn.ERR_RIGHTS;
                    t.add("flag", d.get("flag"));
                    t.add("cnt", d.get("cnt"));
                } else if (!"r".equals(code)) {
                    return null;
                }
                out.add("flag", t.get("flag"));
                out.add("cnt", t.get("cnt"));
                return HostStandIn.OK;
            }
            default:
                return null;
        }
    }

    @Override
    public String cloud(String account, HostStandIn.Request r, JsonObject out) {
        return null;
    }

    private String mode(String hostId) {
        return subMode.getOrDefault(hostId, "none");
    }

    private static int indexOf(int progress) {
        for (int i = 0; i < UPDATE_STEPS.length; i++) if (UPDATE_STEPS[i] == progress) return i;
        return -1;
    }

    private static JsonObject slave(String masterId, HostStandIn.Host other) {
        JsonObject s = new JsonObject();
        s.addProperty("master_id", masterId);
        s.addProperty("slave_id", other.id);
        s.addProperty("slave_zmac", mac(other.id + "z"));
        s.addProperty("slave_ip", "127.0.0.1");
        s.addProperty("slave_name", other.name);
        return s;
    }

    /** A MAC-like text derived from an id, e.g. "3A:0F:...". */
    private static String mac(String id) {
        int h = id.hashCode();
        return String.format("02:00:%02X:%02X:%02X:%02X", (h >>> 24) & 0xFF, (h >>> 16) & 0xFF, (h >>> 8) & 0xFF, h & 0xFF);
    }
}
