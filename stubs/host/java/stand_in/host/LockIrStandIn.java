package stand_in.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in, not product code: what the gateways and the cloud of HostStandIn do for the door locks
 * and the infrared forwarder, which can't run here. It joins HostStandIn as an Extension
 * (LockIrStandIn.on(standIn)) and answers from a small state that the requests change:
 * <ul>
 * <li>NB-IoT locks the cloud knows (addNbLock: lock id and its 6-digit password): the admin query
 * (6006) of a lock nobody has added yet, the password check when adding it and the remote unlock
 * (1010, password sent as the app encodes it: one hex digit per digit), a further account adding
 * the lock waits for the admin's approval (6001, 6007 "applying", 6005 agree/refuse), transfer
 * with or without keeping the old admin (6015);</li>
 * <li>Zigbee locks of a gateway (addZigbeeLock): the control command (01005) carries the encoded
 * password, the lock reports "success" or "passwderr" as its state;</li>
 * <li>infrared forwarders: their appliances (10041 r/w/u/d), the keys learned for an appliance
 * (10042 r/u/d), learning mode (01005 open_study / close_study, reported as 0100E events; a key
 * pointed at the forwarder while it learns, pressRemoteKey, is stored and reported as ir_study),
 * and the codes it sends (01005 mem_ir_opera with the appliance and key, or a raw code).</li>
 * </ul>
 * Requests about anything else are left to HostStandIn.
 */
public class LockIrStandIn implements HostStandIn.Extension {

    private static final Map<HostStandIn, LockIrStandIn> ATTACHED = new WeakHashMap<>();

    private final HostStandIn standIn;
    private final Map<String, String> nbPasswords = new LinkedHashMap<>();          // device_code -> password
    private final Map<String, Set<String>> applying = new LinkedHashMap<>();        // device_code -> accounts awaiting approval
    private final Map<String, String> zigbeePasswords = new LinkedHashMap<>();      // hostId/deviceId -> password
    private final Map<String, Map<String, JsonObject>> appliances = new LinkedHashMap<>();  // hostId/forwarder -> type_id -> appliance
    private final Map<String, Map<String, JsonObject>> keys = new LinkedHashMap<>();        // hostId/forwarder/type_id -> key_id -> key
    private final Map<String, JsonObject> learning = new LinkedHashMap<>();        // hostId/forwarder -> key being learned
    private final Map<String, List<String>> sent = new LinkedHashMap<>();          // hostId/forwarder -> codes sent

    private LockIrStandIn(HostStandIn standIn) {
        this.standIn = standIn;
    }

    /** The extension of this stand-in, joined to it on first use. */
    public static synchronized LockIrStandIn on(HostStandIn standIn) {
        LockIrStandIn ext = ATTACHED.get(standIn);
        if (ext == null) {
            ext = new LockIrStandIn(standIn);
            standIn.extend(ext);
            ATTACHED.put(standIn, ext);
        }
        return ext;
    }

    // ------------------------------------------------------------------ set-up and inspection

    /** An NB-IoT lock the cloud knows, with no account yet. */
    public void addNbLock(String code, String password) {
        synchronized (standIn) {
            nbPasswords.put(code, password);
            applying.put(code, new LinkedHashSet<>());
            JsonObject dev = new JsonObject();
            dev.addProperty("device_code", code);
            dev.addProperty("device_nice_name", "");
            dev.addProperty("device_state", "closed");
            standIn.wifiDevices().put(code, dev);
            standIn.wifiUsers().put(code, new ArrayList<>());
        }
    }

    /** An account that added an NB-IoT lock to a host earlier (the first is its admin), approved or still waiting. */
    public void addNbUser(String code, String hostId, String account, boolean waiting) {
        synchronized (standIn) {
            List<String> users = standIn.wifiUsers().get(code);
            if (users.isEmpty()) {
                JsonObject dev = standIn.wifiDevices().get(code);
                dev.addProperty("device_nice_name", "NB lock " + code);
                dev.addProperty("device_type", "nb_lock");
                dev.addProperty("host_id", hostId);
            }
            users.add(account);
            if (waiting) applying.get(code).add(account);
        }
    }

    /** A Zigbee lock that joined the gateway, with the password it opens for. */
    public JsonObject addZigbeeLock(String hostId, String deviceId, String deviceType, String name, String password) {
        JsonObject dev = standIn.addDevice(hostId, deviceId, deviceType, name);
        synchronized (standIn) {
            zigbeePasswords.put(hostId + "/" + deviceId, password);
            dev.addProperty("status", "lock");
        }
        return dev;
    }

    /** An appliance of a forwarder, as if added earlier. */
    public void addAppliance(String hostId, String forwarderId, String typeId, String typeName) {
        synchronized (standIn) {
            appliances(hostId, forwarderId).put(typeId, appliance(hostId, forwarderId, typeId, typeName, ""));
        }
    }

    /** A key learned earlier for an appliance of a forwarder. */
    public void addLearnedKey(String hostId, String forwarderId, String typeId, String keyId, String keyName) {
        synchronized (standIn) {
            JsonObject key = new JsonObject();
            key.addProperty("device_id", forwarderId);
            key.addProperty("type_id", typeId);
            key.addProperty("key_id", keyId);
            key.addProperty("key_name", keyName);
            key.addProperty("date_time", now());
            key.addProperty("img_id", "");
            key.addProperty("key_seq", "");
            key.addProperty("remark", "");
            keys(hostId, forwarderId, typeId).put(keyId, key);
        }
    }

    /** The accounts of an NB lock, admin first, and whether one still awaits the admin. */
    public List<String> nbUsers(String code) {
        synchronized (standIn) {
            List<String> users = standIn.wifiUsers().get(code);
            return users == null ? new ArrayList<>() : new ArrayList<>(users);
        }
    }

    public boolean isApplying(String code, String account) {
        synchronized (standIn) {
            return applying.containsKey(code) && applying.get(code).contains(account);
        }
    }

    /** A remote pointed at the forwarder: while it learns, the key is stored and reported. */
    public boolean pressRemoteKey(String hostId, String forwarderId) {
        synchronized (standIn) {
            JsonObject l = learning.get(hostId + "/" + forwarderId);
            if (l == null) return false;
            JsonObject key = new JsonObject();
            key.addProperty("device_id", forwarderId);
            key.addProperty("type_id", s(l, "type_id"));
            key.addProperty("key_id", s(l, "key_id"));
            key.addProperty("key_name", s(l, "key_name"));
            key.addProperty("date_time", now());
            key.addProperty("img_id", "");
            key.addProperty("key_seq", "");
            key.addProperty("remark", "");
            keys(hostId, forwarderId, s(l, "type_id")).put(s(l, "key_id"), key);
            standIn.pushEvent(hostId, learnEvent(hostId, forwarderId, l, "ir_study", "0"));
            return true;
        }
    }

    public boolean isLearning(String hostId, String forwarderId) {
        synchronized (standIn) {
            return learning.containsKey(hostId + "/" + forwarderId);
        }
    }

    public List<JsonObject> applianceList(String hostId, String forwarderId) {
        synchronized (standIn) {
            return new ArrayList<>(appliances(hostId, forwarderId).values());
        }
    }

    public List<JsonObject> learnedKeys(String hostId, String forwarderId, String typeId) {
        synchronized (standIn) {
            return new ArrayList<>(keys(hostId, forwarderId, typeId).values());
        }
    }

    /** What the forwarder sent: "type_id/key_id" for a stored key, or the raw code. */
    public List<String> sentCodes(String hostId, String forwarderId) {
        synchronized (standIn) {
            List<String> list = sent.get(hostId + "/" + forwarderId);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    // ------------------------------------------------------------------ gateway

    @Override
    public String host(HostStandIn.Host h, String user, HostStandIn.Request r, JsonObject out) throws MqttException {
        JsonObject d = r.data;
        switch (r.opcmd()) {
            case "10041":
                return appliance(h, r, out);
            case "10042":
                return learnedKey(h, r, out);
            case "01005": {
                String id = s(d, "id");
                String password = zigbeePasswords.get(h.id + "/" + id);
                if (password != null) {
                    // one hex digit per password digit, as the app encodes it
                    standIn.pushDeviceState(h.id, id, "status", password.equals(s(d, "onoff")) ? "success" : "passwderr");
                    return HostStandIn.OK;
                }
                if (!h.devices.containsKey(id)) return null;
                if (d.has("type_id")) return irControl(h, id, d);
                if (!appliances.containsKey(h.id + "/" + id) || !d.has("onoff")) return null;
                // the forwarder's own socket (an air conditioner's power): it reports its state after the reply
                standIn.pushDeviceState(h.id, id, "onoff", s(d, "onoff"));
                return HostStandIn.OK;
            }
            default:
                return null;
        }
    }

    private String appliance(HostStandIn.Host h, HostStandIn.Request r, JsonObject out) {
        JsonObject d = r.data;
        String fwd = s(d, "device_id");
        if ("all".equals(fwd) && "r".equals(r.opcode())) {
            // the appliances of every forwarder of the gateway
            JsonArray config = new JsonArray();
            for (Map.Entry<String, Map<String, JsonObject>> e : appliances.entrySet()) {
                if (!e.getKey().startsWith(h.id + "/")) continue;
                for (JsonObject a : e.getValue().values()) config.add(a.deepCopy());
            }
            out.add("config", config);
            return HostStandIn.OK;
        }
        if (!h.devices.containsKey(fwd)) return HostStandIn.ERR_NOT_FOUND;
        Map<String, JsonObject> list = appliances(h.id, fwd);
        switch (r.opcode()) {
            case "r": {
                JsonArray config = new JsonArray();
                for (JsonObject a : list.values()) config.add(a.deepCopy());
                out.add("config", config);
                return HostStandIn.OK;
            }
            case "w": {
                JsonObject c = d.has("config") && d.get("config").isJsonObject() ? d.getAsJsonObject("config") : new JsonObject();
                String typeId = s(c, "type_id");
                if (typeId.isEmpty()) return HostStandIn.ERR_NOT_FOUND;
                if (list.containsKey(typeId)) return HostStandIn.ERR_EXISTS;
                list.put(typeId, appliance(h.id, fwd, typeId, s(c, "type_name"), s(c, "date_time")));
                return HostStandIn.OK;
            }
            case "u": {
                JsonObject a = list.get(s(d, "type_id"));
                if (a == null) return HostStandIn.ERR_NOT_FOUND;
                a.addProperty("type_name", s(d, "type_name"));
                return HostStandIn.OK;
            }
            case "d": {
                if (list.remove(s(d, "type_id")) == null) return HostStandIn.ERR_NOT_FOUND;
                keys.remove(h.id + "/" + fwd + "/" + s(d, "type_id"));
                return HostStandIn.OK;
            }
            default:
                return null;
        }
    }

    private String learnedKey(HostStandIn.Host h, HostStandIn.Request r, JsonObject out) {
        JsonObject d = r.data;
        String fwd = s(d, "device_id");
        if (!appliances(h.id, fwd).containsKey(s(d, "type_id"))) return HostStandIn.ERR_NOT_FOUND;
        Map<String, JsonObject> list = keys(h.id, fwd, s(d, "type_id"));
        switch (r.opcode()) {
            case "r": {
                JsonArray config = new JsonArray();
                // in the saved key_seq order, as the gateway answers; keys never placed (no key_seq) last
                list.values().stream().sorted(Comparator.comparingInt((JsonObject k) -> s(k, "key_seq").isEmpty()
                        ? Integer.MAX_VALUE : Integer.parseInt(s(k, "key_seq")))).forEach(k -> config.add(k.deepCopy()));
                out.add("config", config);
                return HostStandIn.OK;
            }
            case "u": {
                JsonObject k = list.get(s(d, "key_id"));
                if (k == null) return HostStandIn.ERR_NOT_FOUND;
                // only what the request carries changes (a rename, an icon, a place)
                for (String field : new String[]{"key_name", "img_id", "key_seq"}) {
                    if (d.has(field) && !d.get(field).isJsonNull()) k.addProperty(field, s(d, field));
                }
                return HostStandIn.OK;
            }
            case "d":
                return list.remove(s(d, "key_id")) == null ? HostStandIn.ERR_NOT_FOUND : HostStandIn.OK;
            default:
                return null;
        }
    }

    private String irControl(HostStandIn.Host h, String fwd, JsonObject d) {
        String onoff = s(d, "onoff"), typeId = s(d, "type_id"), keyId = s(d, "key_id");
        String at = h.id + "/" + fwd;
        switch (onoff) {
            case "open_study": {
                if (!appliances(h.id, fwd).containsKey(typeId)) return HostStandIn.ERR_NOT_FOUND;
                JsonObject l = new JsonObject();
                l.addProperty("type_id", typeId);
                l.addProperty("key_id", keyId);
                l.addProperty("key_name", s(d, "key_name"));
                learning.put(at, l);
                standIn.pushEvent(h.id, learnEvent(h.id, fwd, l, onoff, "-3"));
                return HostStandIn.OK;
            }
            case "close_study": {
                JsonObject l = learning.remove(at);
                if (l == null) {
                    l = new JsonObject();
                    l.addProperty("type_id", typeId);
                    l.addProperty("key_id", keyId);
                    l.addProperty("key_name", s(d, "key_name"));
                }
                standIn.pushEvent(h.id, learnEvent(h.id, fwd, l, onoff, ""));
                return HostStandIn.OK;
            }
            case "mem_ir_opera": {
                // a stored key: a learned one, or one of the code library of an added appliance
                if (!appliances(h.id, fwd).containsKey(typeId)) return HostStandIn.ERR_NOT_FOUND;
                if (typeId.contains("default_device") && !keys(h.id, fwd, typeId).containsKey(keyId)) return HostStandIn.ERR_NOT_FOUND;
                sent.computeIfAbsent(at, k -> new ArrayList<>()).add(typeId + "/" + keyId);
                return HostStandIn.OK;
            }
            default:
                // a raw code of the code library, tried while matching a remote
                if (onoff.isEmpty()) return HostStandIn.ERR_NOT_FOUND;
                sent.computeIfAbsent(at, k -> new ArrayList<>()).add(onoff);
                return HostStandIn.OK;
        }
    }

    // ------------------------------------------------------------------ cloud

    @Override
    public String cloud(String me, HostStandIn.Request r, JsonObject out) {
        JsonObject d = r.data;
        if ("6001".equals(r.cmd)) {
            // a further account waits for the admin; the first becomes the admin (HostStandIn adds it)
            for (JsonElement e : arr(d, "config")) {
                JsonObject dev = e.getAsJsonObject();
                String code = s(dev, "device_code");
                if (!nbPasswords.containsKey(code)) continue;
                List<String> users = standIn.wifiUsers().get(code);
                if (users.isEmpty()) {
                    JsonObject known = standIn.wifiDevices().get(code);
                    for (String k : new String[]{"device_nice_name", "device_type", "host_id"}) known.addProperty(k, s(dev, k));
                } else if (!users.contains(me)) {
                    applying.get(code).add(me);
                }
            }
            return null;
        }
        if ("8010".equals(r.cmd) && "all".equals(s(d, "keyid"))) {
            // the codes of every key of the remote: HostStandIn answers an empty keyid so
            d.addProperty("keyid", "");
            return null;
        }
        String code = s(d, "device_code");
        if (!nbPasswords.containsKey(code)) return null;
        List<String> users = standIn.wifiUsers().get(code);
        Set<String> waiting = applying.get(code);
        switch (r.cmd) {
            case "6006":
                out.addProperty("admin_account_id", users.isEmpty() ? "" : users.get(0));
                return HostStandIn.OK;
            case "1010": {
                boolean right = nbPasswords.get(code).equals(s(d, "password"));
                boolean allowed;
                if ("1".equals(s(d, "reg"))) {
                    // checking the password of a lock in hand, before adding it
                    allowed = right;
                } else {
                    allowed = right && users.contains(me) && !waiting.contains(me);
                    if (allowed) {
                        JsonObject dev = standIn.wifiDevices().get(code);
                        dev.addProperty("device_state", "open");
                        if (!dev.has("log")) dev.add("log", new JsonArray());
                        JsonObject entry = new JsonObject();
                        entry.addProperty("datetime", now());
                        entry.addProperty("lock_way", "remote");
                        entry.addProperty("user_code", me);
                        entry.addProperty("value", "open");
                        dev.getAsJsonArray("log").add(entry);
                    }
                }
                out.addProperty("device_code", code);
                out.addProperty("result", allowed ? "0" : "1");
                return HostStandIn.OK;
            }
            case "6009": { // the lock's state as it reports it: power and signal levels, warnings
                if (users.isEmpty()) return HostStandIn.ERR_NOT_FOUND;
                JsonObject dev = standIn.wifiDevices().get(code);
                JsonArray log = dev.has("log") ? dev.getAsJsonArray("log") : new JsonArray();
                out.addProperty("device_code", code);
                out.addProperty("datetime", now());
                out.addProperty("system_time", now());
                out.addProperty("lock_power", "04");
                out.addProperty("signal_power", "05");
                out.addProperty("warn_code", "0000");
                out.addProperty("value", s(dev, "device_state"));
                out.addProperty("lock_way", log.size() > 0 ? s(log.get(log.size() - 1).getAsJsonObject(), "lock_way") : "");
                return HostStandIn.OK;
            }
            case "6007": {
                if (users.isEmpty()) return HostStandIn.ERR_NOT_FOUND;
                JsonArray list = new JsonArray();
                for (String u : users) {
                    JsonObject o = new JsonObject();
                    o.addProperty("account_id", u);
                    o.addProperty("account_type_code", u.equals(users.get(0)) ? "admin" : "user");
                    o.addProperty("device_state", waiting.contains(u) ? "applying" : "1");
                    list.add(o);
                }
                out.add("config", list);
                return HostStandIn.OK;
            }
            case "6005": {
                String applicant = s(d, "account_id");
                if (users.isEmpty() || !users.get(0).equals(me)) return HostStandIn.ERR_RIGHTS;
                if (!waiting.remove(applicant)) return HostStandIn.ERR_NOT_FOUND;
                if (!"agree".equals(s(d, "check_action"))) users.remove(applicant);
                return HostStandIn.OK;
            }
            case "6015": {
                String to = s(d, "new_admin_account_id");
                if (users.isEmpty() || !users.get(0).equals(me) || !users.contains(to) || waiting.contains(to)) return HostStandIn.ERR_RIGHTS;
                users.remove(to);
                users.add(0, to);
                // new_guest: the old admin stays as a user; new_admin: the old admin leaves the lock
                if ("new_admin".equals(s(d, "change_action"))) users.remove(me);
                return HostStandIn.OK;
            }
            case "6004":
            case "6012":
                waiting.remove(s(d, "account_id").isEmpty() ? me : s(d, "account_id"));
                return null;
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ helpers

    private Map<String, JsonObject> appliances(String hostId, String forwarderId) {
        return appliances.computeIfAbsent(hostId + "/" + forwarderId, k -> new LinkedHashMap<>());
    }

    private Map<String, JsonObject> keys(String hostId, String forwarderId, String typeId) {
        return keys.computeIfAbsent(hostId + "/" + forwarderId + "/" + typeId, k -> new LinkedHashMap<>());
    }

    private static JsonObject appliance(String hostId, String forwarderId, String typeId, String typeName, String dateTime) {
        JsonObject a = new JsonObject();
        a.addProperty("device_id", forwarderId);
        a.addProperty("type_id", typeId);
        a.addProperty("type_name", typeName);
        a.addProperty("host_id", hostId);
        a.addProperty("date_time", dateTime.isEmpty() ? now() : dateTime);
        a.addProperty("remark", "");
        return a;
    }

    private static JsonObject learnEvent(String hostId, String forwarderId, JsonObject l, String onoff, String result) {
        JsonObject e = new JsonObject();
        e.addProperty("opcmd", "0100E");
        e.addProperty("opcode", "u");
        e.addProperty("host_id", hostId);
        e.addProperty("id", forwarderId);
        e.addProperty("type_id", s(l, "type_id"));
        e.addProperty("key_id", s(l, "key_id"));
        e.addProperty("key_name", s(l, "key_name"));
        e.addProperty("onoff", onoff);
        e.addProperty("result", result);
        return e;
    }

    private static JsonArray arr(JsonObject o, String k) {
        return HostStandIn.arr(o, k);
    }

    private static String s(JsonObject o, String k) {
        return HostStandIn.s(o, k);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
