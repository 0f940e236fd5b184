package stand_in.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in, not product code: what the gateways of HostStandIn do for the app's device list,
 * device detail, device adding, binding and mutual-control screens, beyond HostStandIn's own
 * answers. It joins HostStandIn as an Extension (DevicesStandIn.on(standIn)) and answers from the
 * gateway's devices ({@link HostStandIn.Host#devices}) and a small state the requests change:
 * <ul>
 * <li>permit-join (01001 opens it, 01002 closes it): while it is open a device that joins
 * ({@link #join}) becomes one of the gateway's devices and is reported (2004, 01009 "w"); a device
 * added by its install code (0100F: mac, type_list of ep/type/zone_id) joins the same way;</li>
 * <li>a device the app registers with the gateway (10012 "bw", config: the device as a JSON
 * string, as for a camera) becomes one of its devices;</li>
 * <li>device attributes without a name (10026 with device_img, ...) are kept on the device;</li>
 * <li>device attributes (10013, e.g. trans_time) are kept on the device;</li>
 * <li>bindings (10013 with switch_bind_0..7): kept on the device, read back by 10021 (the
 * device's switch_bind_N), and reported by the device as a bind result (2004, 10013: status
 * "bindsuccess" or "unbindsuccess" and switch_bind_0);</li>
 * <li>the firmware date code (01019): the device reports it in its state (2004, 01008 date_code);</li>
 * <li>mutual-control groups: create / delete (10050 w / d, ctrlgrp_id, ctrlgrp_name), add / remove
 * devices (10048 w / d, config: device_id, ctrlgrp_id) and the devices of all groups (10051 r).</li>
 * <li>a security sensor's zone status ({@link #reportSensor}): kept on the device and reported
 * (2004, 00055).</li>
 * </ul>
 * Requests about anything else are left to HostStandIn.
 */
public class DevicesStandIn implements HostStandIn.Extension {

    private static final Map<HostStandIn, DevicesStandIn> ATTACHED = new WeakHashMap<>();

    private final HostStandIn standIn;
    private final Set<String> permitJoin = ConcurrentHashMap.newKeySet();                  // hostIds open for joining
    private final Map<String, Map<String, JsonObject>> groups = new LinkedHashMap<>();    // hostId -> ctrlgrp_id -> group
    private final Map<String, Map<String, JsonObject>> members = new LinkedHashMap<>();   // hostId -> device_id -> membership

    private DevicesStandIn(HostStandIn standIn) {
        this.standIn = standIn;
    }

    /** The extension of this stand-in, joined to it on first use. */
    public static synchronized DevicesStandIn on(HostStandIn standIn) {
        DevicesStandIn ext = ATTACHED.get(standIn);
        if (ext == null) {
            ext = new DevicesStandIn(standIn);
            standIn.extend(ext);
            ATTACHED.put(standIn, ext);
        }
        return ext;
    }

    /** Whether the gateway is letting devices join. */
    public boolean isPermitJoinOpen(String hostId) {
        return permitJoin.contains(hostId);
    }

    /**
     * A device asks to join the gateway (as pressing its pairing button does). It is accepted and
     * reported only while permit-join is open; returns whether it joined.
     */
    public boolean join(String hostId, String deviceId, String deviceType, String zoneId, String name) {
        if (!permitJoin.contains(hostId)) return false;
        synchronized (standIn) {
            JsonObject device = standIn.addDevice(hostId, deviceId, deviceType, name);
            device.addProperty("zone_id", zoneId);
            reportJoined(hostId, device);
        }
        return true;
    }

    /** A security sensor of the gateway reports its zone status (an alarm sets bit 0 or 1). */
    public void reportSensor(String hostId, String deviceId, String zoneId, String zoneStatus) {
        JsonObject report = event(standIn.getHost(hostId), "00055");
        synchronized (standIn) {
            JsonObject device = standIn.getHost(hostId).devices.get(deviceId);
            if (device == null) return;
            device.addProperty("zone_status", zoneStatus);
        }
        report.addProperty("id", deviceId);
        report.addProperty("zone_id", zoneId);
        report.addProperty("zone_status", zoneStatus);
        standIn.pushEvent(hostId, report);
    }

    @Override
    public String host(HostStandIn.Host h, String user, HostStandIn.Request r, JsonObject out) throws MqttException {
        JsonObject d = r.data;
        switch (r.opcmd()) {
            case "01001":
                permitJoin.add(h.id);
                return null;
            case "01002":
                permitJoin.remove(h.id);
                return null;
            case "0100F": { // install code: the device joins at once
                String mac = HostStandIn.s(d, "mac");
                JsonArray types = HostStandIn.arr(d, "type_list");
                if (mac.isEmpty() || types.size() == 0) return HostStandIn.ERR_NOT_FOUND;
                for (JsonElement e : types) {
                    JsonObject t = e.getAsJsonObject();
                    String id = types.size() == 1 ? mac : mac + "_" + HostStandIn.s(t, "ep");
                    JsonObject device = standIn.addDevice(h.id, id, HostStandIn.s(t, "type"), HostStandIn.s(t, "type") + " " + id);
                    device.addProperty("zone_id", HostStandIn.s(t, "zone_id"));
                    device.addProperty("mac", mac);
                    device.addProperty("ep", HostStandIn.s(t, "ep"));
                    reportJoined(h.id, device);
                }
                return HostStandIn.OK;
            }
            case "10012": { // "bw": a device registered with the gateway by the app (a camera)
                if (!"bw".equals(r.opcode())) return null;
                JsonObject config = parse(HostStandIn.s(d, "config"));
                if (config == null || HostStandIn.s(config, "device_id").isEmpty()) return HostStandIn.ERR_NOT_FOUND;
                JsonObject device = standIn.addDevice(h.id, HostStandIn.s(config, "device_id"),
                        HostStandIn.s(config, "device_type"), HostStandIn.s(config, "device_name"));
                copyAttributes(config, device);
                return HostStandIn.OK;
            }
            case "10026": { // attributes other than the name (the name is HostStandIn's)
                if (d.has("device_name") || d.has("name")) return null;
                JsonObject device = h.devices.get(HostStandIn.s(d, "device_id"));
                if (device == null) return HostStandIn.ERR_NOT_FOUND;
                copyAttributes(d, device);
                return HostStandIn.OK;
            }
            case "10013": { // a device's attributes (trans_time...); bind / unbind: the switch_bind_N slots
                String id = HostStandIn.s(d, "device_id");
                JsonObject device = h.devices.get(id);
                if (device == null) return HostStandIn.ERR_NOT_FOUND;
                if (!hasBindSlot(d)) {
                    copyAttributes(d, device);
                    return HostStandIn.OK;
                }
                for (int i = 0; i < 8; i++) {
                    String key = "switch_bind_" + i;
                    if (d.has(key) && !d.get(key).isJsonNull()) device.addProperty(key, HostStandIn.s(d, key));
                }
                if (d.has("switch_bind_0") && !d.get("switch_bind_0").isJsonNull()) {
                    String bound = HostStandIn.s(d, "switch_bind_0");
                    JsonObject report = event(h, "10013");
                    report.addProperty("id", id);
                    report.addProperty("device_type", HostStandIn.s(device, "device_type"));
                    report.addProperty("zone_id", HostStandIn.s(device, "zone_id"));
                    report.addProperty("switch_bind_0", bound);
                    report.addProperty("status", bound.isEmpty() ? "unbindsuccess" : "bindsuccess");
                    standIn.pushEvent(h.id, report);
                }
                return HostStandIn.OK;
            }
            case "10021": { // the bindings of a device
                JsonObject device = h.devices.get(HostStandIn.s(d, "device_id"));
                if (device == null) return HostStandIn.ERR_NOT_FOUND;
                JsonObject c = new JsonObject();
                c.addProperty("device_id", HostStandIn.s(device, "device_id"));
                c.addProperty("device_name", HostStandIn.s(device, "device_name"));
                c.addProperty("device_type", HostStandIn.s(device, "device_type"));
                c.addProperty("zone_id", HostStandIn.s(device, "zone_id"));
                for (int i = 0; i < 8; i++) c.addProperty("switch_bind_" + i, HostStandIn.s(device, "switch_bind_" + i));
                JsonArray config = new JsonArray();
                config.add(c);
                out.add("config", config);
                return HostStandIn.OK;
            }
            case "01019": { // firmware date code: the device reports it
                JsonObject device = h.devices.get(HostStandIn.s(d, "id"));
                if (device == null) return HostStandIn.ERR_NOT_FOUND;
                if (!HostStandIn.s(device, "date_code").isEmpty()) standIn.pushEvent(h.id, stateReport(h, device));
                return HostStandIn.OK;
            }
            case "10050":
                return group(h, r);
            case "10048":
                return groupDevices(h, r);
            case "10051": { // the devices of every group
                JsonArray list = new JsonArray();
                for (JsonObject m : members(h.id).values()) {
                    JsonObject entry = m.deepCopy();
                    JsonObject group = groups(h.id).get(HostStandIn.s(m, "ctrlgrp_id"));
                    JsonObject device = h.devices.get(HostStandIn.s(m, "device_id"));
                    entry.addProperty("ctrlgrp_name", group == null ? "" : HostStandIn.s(group, "ctrlgrp_name"));
                    entry.addProperty("deviceName", device == null ? "" : HostStandIn.s(device, "device_name"));
                    list.add(entry);
                }
                out.add("config", list);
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

    /** 10050: create (w) or delete (d) a mutual-control group; deleting frees its devices. */
    private String group(HostStandIn.Host h, HostStandIn.Request r) {
        JsonObject d = r.data;
        String id = HostStandIn.s(d, "ctrlgrp_id");
        if (id.isEmpty()) return HostStandIn.ERR_NOT_FOUND;
        switch (r.opcode()) {
            case "w": {
                JsonObject group = new JsonObject();
                group.addProperty("ctrlgrp_id", id);
                group.addProperty("ctrlgrp_name", HostStandIn.s(d, "ctrlgrp_name"));
                group.addProperty("create_time", HostStandIn.s(d, "create_time"));
                groups(h.id).put(id, group);
                return HostStandIn.OK;
            }
            case "d":
                if (groups(h.id).remove(id) == null) return HostStandIn.ERR_NOT_FOUND;
                members(h.id).values().removeIf(m -> id.equals(HostStandIn.s(m, "ctrlgrp_id")));
                return HostStandIn.OK;
            default:
                return HostStandIn.ERR_NOT_FOUND;
        }
    }

    /** 10048: put devices into a group (w) or take them out (d); a device is in one group at most. */
    private String groupDevices(HostStandIn.Host h, HostStandIn.Request r) {
        JsonArray config = HostStandIn.arr(r.data, "config");
        if (config.size() == 0) return HostStandIn.ERR_NOT_FOUND;
        for (JsonElement e : config) {
            JsonObject item = e.getAsJsonObject();
            String deviceId = HostStandIn.s(item, "device_id");
            String groupId = HostStandIn.s(item, "ctrlgrp_id");
            if (!groups(h.id).containsKey(groupId) || !h.devices.containsKey(deviceId)) return HostStandIn.ERR_NOT_FOUND;
        }
        for (JsonElement e : config) {
            JsonObject item = e.getAsJsonObject();
            String deviceId = HostStandIn.s(item, "device_id");
            if ("w".equals(r.opcode())) {
                JsonObject m = new JsonObject();
                for (String k : new String[]{"device_id", "ctrlgrp_id", "user_id", "create_time", "device_key", "device_key_attr"}) {
                    m.addProperty(k, HostStandIn.s(item, k));
                }
                members(h.id).put(deviceId, m);
            } else if ("d".equals(r.opcode())) {
                JsonObject m = members(h.id).get(deviceId);
                if (m != null && HostStandIn.s(m, "ctrlgrp_id").equals(HostStandIn.s(item, "ctrlgrp_id"))) {
                    members(h.id).remove(deviceId);
                }
            }
        }
        return HostStandIn.OK;
    }

    private Map<String, JsonObject> groups(String hostId) {
        return groups.computeIfAbsent(hostId, k -> new LinkedHashMap<>());
    }

    private Map<String, JsonObject> members(String hostId) {
        return members.computeIfAbsent(hostId, k -> new LinkedHashMap<>());
    }

    /** The 01009 "w" report of a device that has joined. */
    private void reportJoined(String hostId, JsonObject device) {
        HostStandIn.Host h = standIn.getHost(hostId);
        JsonObject report = event(h, "01009");
        report.addProperty("opcode", "w");
        JsonArray config = new JsonArray();
        config.add(device.deepCopy());
        report.add("config", config);
        standIn.pushEvent(hostId, report);
    }

    /** A device's state as it reports it (01008), its id under "id". */
    private static JsonObject stateReport(HostStandIn.Host h, JsonObject device) {
        JsonObject st = event(h, "01008");
        for (String k : device.keySet()) {
            if (!k.equals("device_id") && !k.equals("device_name") && !k.startsWith("area_")) st.add(k, device.get(k));
        }
        st.addProperty("id", HostStandIn.s(device, "device_id"));
        return st;
    }

    private static JsonObject event(HostStandIn.Host h, String opcmd) {
        JsonObject data = new JsonObject();
        data.addProperty("opcmd", opcmd);
        data.addProperty("opcode", "u");
        data.addProperty("host_id", h.id);
        return data;
    }

    private static JsonObject parse(String s) {
        try {
            JsonElement e = com.google.gson.JsonParser.parseString(s);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean hasBindSlot(JsonObject d) {
        for (int i = 0; i < 8; i++) if (d.has("switch_bind_" + i)) return true;
        return false;
    }

    private static final Set<String> ENVELOPE = Set.of("opcmd", "opcode", "type", "subtype", "host_id", "user_id", "config", "device_id");

    private static void copyAttributes(JsonObject from, JsonObject to) {
        for (String k : from.keySet()) if (!ENVELOPE.contains(k)) to.add(k, from.get(k));
    }
}
