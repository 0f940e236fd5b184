package stand_in.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in, not product code: what the gateways of HostStandIn do for the app's device groups and
 * device firmware updates. It joins HostStandIn as an Extension (GroupsOtaStandIn.on(standIn)) and
 * answers from the gateway's devices and a small state the requests change:
 * <ul>
 * <li>device groups (config 10061): "r" lists one entry per group and device (id, groupid,
 * groupname, zgbmac; none without groups), "w" puts devices (deviceids) into a group (groupid,
 * groupname), made on first use, "dd" takes a device (id) out, "dg" deletes a group, "da" all;</li>
 * <li>a group switched on or off (zigbee 01041 "x": groupid, onoff "on" / "off"): each of its
 * devices is switched and reports its state (2004, 01008);</li>
 * <li>a device's firmware update (10055 "w": device_id, image_type, firmware_version, url, md5):
 * the gateway fetches the file, checks its md5, and reports the steps (2004, 10055: status
 * otaStarted, otaUpdating with percent, otaFinished, otaRestarting, otaSuccess, or md5error); the
 * device then has the new version. "r" answers the last step of a device (otaNoupdate if none).</li>
 * </ul>
 */
public class GroupsOtaStandIn implements HostStandIn.Extension {

    private static final Map<HostStandIn, GroupsOtaStandIn> ATTACHED = new WeakHashMap<>();

    private final HostStandIn standIn;
    private final Map<String, Map<String, JsonObject>> groups = new LinkedHashMap<>(); // hostId -> groupid -> group
    private final Map<String, JsonObject> otaState = new LinkedHashMap<>();             // hostId/device_id -> last step

    private GroupsOtaStandIn(HostStandIn standIn) {
        this.standIn = standIn;
    }

    /** The extension of this stand-in, joined to it on first use. */
    public static synchronized GroupsOtaStandIn on(HostStandIn standIn) {
        GroupsOtaStandIn ext = ATTACHED.get(standIn);
        if (ext == null) {
            ext = new GroupsOtaStandIn(standIn);
            standIn.extend(ext);
            ATTACHED.put(standIn, ext);
        }
        return ext;
    }

    /** The device ids of a group, or null when the gateway has no such group. */
    public synchronized List<String> members(String hostId, String groupId) {
        JsonObject group = groups(hostId).get(groupId);
        if (group == null) return null;
        List<String> ids = new ArrayList<>();
        for (JsonElement e : HostStandIn.arr(group, "deviceids")) ids.add(e.getAsString());
        return ids;
    }

    @Override
    public String host(HostStandIn.Host h, String user, HostStandIn.Request r, JsonObject out) {
        switch (r.opcmd()) {
            case "10061":
                return group(h, r, out);
            case "01041":
                return execute(h, r);
            case "10055":
                return ota(h, r, out);
            default:
                return null;
        }
    }

    @Override
    public String cloud(String account, HostStandIn.Request r, JsonObject out) {
        return null;
    }

    private synchronized String group(HostStandIn.Host h, HostStandIn.Request r, JsonObject out) {
        JsonObject d = r.data;
        Map<String, JsonObject> all = groups(h.id);
        String id = HostStandIn.s(d, "groupid");
        switch (r.opcode()) {
            case "r": {
                JsonArray list = new JsonArray();
                for (JsonObject g : all.values()) {
                    JsonArray ids = HostStandIn.arr(g, "deviceids");
                    for (JsonElement device : ids) list.add(entry(g, device.getAsString()));
                    if (ids.size() == 0) list.add(entry(g, null));
                }
                if (list.size() > 0) out.add("config", list);
                return HostStandIn.OK;
            }
            case "w": {
                JsonArray wanted = HostStandIn.arr(d, "deviceids");
                if (id.isEmpty() || wanted.size() == 0) return HostStandIn.ERR_NOT_FOUND;
                for (JsonElement e : wanted) if (!h.devices.containsKey(e.getAsString())) return HostStandIn.ERR_NOT_FOUND;
                JsonObject g = all.get(id);
                if (g == null) {
                    g = new JsonObject();
                    g.addProperty("groupid", id);
                    g.addProperty("zgbmac", "local");
                    g.add("deviceids", new JsonArray());
                    all.put(id, g);
                }
                if (!HostStandIn.s(d, "groupname").isEmpty()) g.addProperty("groupname", HostStandIn.s(d, "groupname"));
                JsonArray ids = g.getAsJsonArray("deviceids");
                for (JsonElement e : wanted) if (!ids.contains(e)) ids.add(e);
                return HostStandIn.OK;
            }
            case "dd": {
                JsonObject g = all.get(id);
                if (g == null || !g.getAsJsonArray("deviceids").remove(d.get("id"))) return HostStandIn.ERR_NOT_FOUND;
                return HostStandIn.OK;
            }
            case "dg":
                return all.remove(id) == null ? HostStandIn.ERR_NOT_FOUND : HostStandIn.OK;
            case "da":
                all.clear();
                return HostStandIn.OK;
            default:
                return HostStandIn.ERR_NOT_FOUND;
        }
    }

    private static JsonObject entry(JsonObject group, String deviceId) {
        JsonObject e = new JsonObject();
        if (deviceId != null) e.addProperty("id", deviceId);
        e.addProperty("groupid", HostStandIn.s(group, "groupid"));
        e.addProperty("groupname", HostStandIn.s(group, "groupname"));
        e.addProperty("zgbmac", HostStandIn.s(group, "zgbmac"));
        return e;
    }

    private synchronized String execute(HostStandIn.Host h, HostStandIn.Request r) {
        JsonObject g = groups(h.id).get(HostStandIn.s(r.data, "groupid"));
        String onoff = HostStandIn.s(r.data, "onoff");
        if (g == null || !("on".equals(onoff) || "off".equals(onoff))) return HostStandIn.ERR_NOT_FOUND;
        for (JsonElement e : HostStandIn.arr(g, "deviceids")) {
            JsonObject device = h.devices.get(e.getAsString());
            if (device == null) continue;
            device.addProperty("onoff", "on".equals(onoff) ? "1" : "0");
            JsonObject report = event(h, "01008");
            report.addProperty("id", e.getAsString());
            report.addProperty("device_type", HostStandIn.s(device, "device_type"));
            report.addProperty("onoff", HostStandIn.s(device, "onoff"));
            standIn.pushEvent(h.id, report);
        }
        return HostStandIn.OK;
    }

    private String ota(HostStandIn.Host h, HostStandIn.Request r, JsonObject out) {
        JsonObject d = r.data;
        String deviceId = HostStandIn.s(d, "device_id");
        JsonObject device = h.devices.get(deviceId);
        if (device == null) return HostStandIn.ERR_NOT_FOUND;
        String key = h.id + "/" + deviceId;
        if ("r".equals(r.opcode())) {
            JsonObject last;
            synchronized (this) {
                last = otaState.get(key);
            }
            out.addProperty("device_id", deviceId);
            out.addProperty("status", last == null ? "otaNoupdate" : HostStandIn.s(last, "status"));
            out.addProperty("percent", last == null ? "0" : HostStandIn.s(last, "percent"));
            return HostStandIn.OK;
        }
        if (!"w".equals(r.opcode())) return HostStandIn.ERR_NOT_FOUND;
        String url = HostStandIn.s(d, "url"), md5 = HostStandIn.s(d, "md5"), version = HostStandIn.s(d, "firmware_version");
        new Thread(() -> {
            step(h, key, deviceId, "otaStarted", 0);
            byte[] file = fetch(url);
            step(h, key, deviceId, "otaUpdating", 50);
            if (file == null || !md5.equalsIgnoreCase(md5(file))) {
                step(h, key, deviceId, "md5error", 50);
                return;
            }
            synchronized (standIn) {
                device.addProperty("firmware_version", version);
                device.addProperty("image_type", HostStandIn.s(d, "image_type"));
            }
            for (String status : new String[]{"otaFinished", "otaRestarting", "otaSuccess"}) step(h, key, deviceId, status, 100);
        }).start();
        return HostStandIn.OK;
    }

    /** One step of an update: kept as the device's last and reported, a little apart from the previous one. */
    private void step(HostStandIn.Host h, String key, String deviceId, String status, int percent) {
        JsonObject report = event(h, "10055");
        report.addProperty("device_id", deviceId);
        report.addProperty("status", status);
        report.addProperty("percent", String.valueOf(percent));
        synchronized (this) {
            otaState.put(key, report);
        }
        standIn.pushEvent(h.id, report);
        try {
            Thread.sleep(100);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    private static byte[] fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            return null;
        }
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            return "";
        }
    }

    private Map<String, JsonObject> groups(String hostId) {
        return groups.computeIfAbsent(hostId, k -> new LinkedHashMap<>());
    }

    private static JsonObject event(HostStandIn.Host h, String opcmd) {
        JsonObject data = new JsonObject();
        data.addProperty("opcmd", opcmd);
        data.addProperty("opcode", "u");
        data.addProperty("host_id", h.id);
        return data;
    }
}
