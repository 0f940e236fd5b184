package stand_in.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in, not product code: the gateway answers the device-control screens need beyond
 * HostStandIn's own: the device records (opcmd 10033) and the 485 bus (opcmd 10000: air
 * conditioners, electric boxes and background-music players). Every answer is computed from the
 * request and the device's state in {@link HostStandIn.Host#devices}, which the requests change;
 * the records are the readings the gateway logged for a device ({@link #addRecord}).
 * <p>
 * A 485 reply carries the request's device_id, device_type, device_subtype, seq and subcmd, and
 * the value read, written or produced. The state keys are the ones the bus reports: onoff, mode,
 * tmset, tmact, fanspeed (air conditioner); onoff, remote, warning, voltage, leakage, power,
 * current, energy, temp (electric box); songs (a list of {id,name,artist}), song_index,
 * play_stat, volume, loop_mode, scene (music players).
 */
public final class DeviceExtras {

    /** hostId/deviceId -> the logged records, oldest first */
    private final Map<String, List<JsonObject>> records = new ConcurrentHashMap<>();

    private static final String[] LOOP_MODES = {"list", "loop", "one", "random"};

    /** Logs a reading of a device, as the gateway does (exec_time "yyyy-MM-dd HH:mm:ss"). */
    public void addRecord(String hostId, String deviceId, String recordType, String execTime, String status) {
        JsonObject r = new JsonObject();
        r.addProperty("id", deviceId);
        r.addProperty("record_type", recordType);
        r.addProperty("exec_time", execTime);
        r.addProperty("report_time", execTime);
        r.addProperty("report_status", "1");
        r.addProperty("status", status);
        records.computeIfAbsent(hostId + "/" + deviceId, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(r);
    }

    /** The answer to a host command HostStandIn has no answer of its own for. */
    String answer(HostStandIn.Host h, HostStandIn.Request r, JsonObject out) {
        switch (r.opcmd()) {
            case "10033":
                return records(h, r, out);
            case "10000":
                return bus(h, r, out);
            default:
                return HostStandIn.ERR_NOT_FOUND; // no part of the stand-in handles it
        }
    }

    /** 10033 r: the device's records; opt "all" or a record type. */
    private String records(HostStandIn.Host h, HostStandIn.Request r, JsonObject out) {
        String id = HostStandIn.s(r.data, "id");
        if (!h.devices.containsKey(id)) return HostStandIn.ERR_NOT_FOUND;
        String opt = HostStandIn.s(r.data, "opt");
        JsonArray list = new JsonArray();
        for (JsonObject record : records.getOrDefault(h.id + "/" + id, new ArrayList<>())) {
            if (opt.isEmpty() || "all".equals(opt) || opt.equals(HostStandIn.s(record, "record_type"))) {
                JsonObject copy = record.deepCopy();
                copy.addProperty("name", HostStandIn.s(h.devices.get(id), "device_name"));
                list.add(copy);
            }
        }
        out.add("config", list);
        return HostStandIn.OK;
    }

    /** 10000: a read (r), write (w) or action (x) on a 485 device. */
    private String bus(HostStandIn.Host h, HostStandIn.Request r, JsonObject out) {
        JsonObject d = r.data;
        JsonObject dev = h.devices.get(HostStandIn.s(d, "device_id"));
        if (dev == null) return HostStandIn.ERR_NOT_FOUND;
        String sub = HostStandIn.s(d, "subcmd");
        for (String k : new String[]{"device_id", "device_type", "device_subtype", "seq", "subcmd"}) {
            if (d.has(k)) out.add(k, d.get(k));
        }
        JsonElement value = d.has("value") ? d.get("value") : new JsonPrimitive("");
        JsonElement result;
        switch (r.opcode()) {
            case "r":
                result = read(dev, sub);
                break;
            case "w":
                result = write(dev, sub, value);
                break;
            case "x":
                result = execute(dev, sub, value);
                break;
            default:
                return HostStandIn.ERR_NOT_FOUND;
        }
        if (result == null) return HostStandIn.ERR_NOT_FOUND;
        out.add("value", result);
        return HostStandIn.OK;
    }

    private JsonElement read(JsonObject dev, String sub) {
        switch (sub) {
            case "stat": { // the device's bus state
                JsonObject stat = new JsonObject();
                for (String k : dev.keySet()) {
                    if (!k.startsWith("device_") && !k.startsWith("area_") && !k.equals("songs") && !k.equals("scene")
                            && !k.equals("create_time") && !k.equals("onoffline") && !k.equals("zone_id") && !k.equals("commun_mode")) {
                        stat.add(k, dev.get(k));
                    }
                }
                return stat;
            }
            case "song_list":
                return songs(dev).deepCopy();
            case "scene_music":
                return dev.has("scene") ? dev.get("scene").deepCopy() : new JsonArray();
            case "song":
                return new JsonPrimitive(HostStandIn.s(current(dev), "name"));
            case "artist":
                return new JsonPrimitive(HostStandIn.s(current(dev), "artist"));
            case "song_info": {
                JsonObject info = new JsonObject();
                info.addProperty("state", playing(dev) ? "1" : "0");
                info.addProperty("name", HostStandIn.s(current(dev), "name"));
                info.addProperty("artist", HostStandIn.s(current(dev), "artist"));
                info.addProperty("volume", HostStandIn.s(dev, "volume"));
                return info;
            }
            case "play_stat":
                return new JsonPrimitive(playing(dev) ? "play" : "pause");
            case "volume":
            case "loop_mode":
                return new JsonPrimitive(HostStandIn.s(dev, sub));
            default:
                return dev.has(sub) ? dev.get(sub).deepCopy() : null;
        }
    }

    private JsonElement write(JsonObject dev, String sub, JsonElement value) {
        switch (sub) {
            case "temp": // the air conditioner's setpoint
                dev.add("tmset", value);
                return value;
            case "loop_mode": { // each write moves to the next mode
                String now = HostStandIn.s(dev, "loop_mode");
                int i = 0;
                while (i < LOOP_MODES.length && !LOOP_MODES[i].equals(now)) i++;
                String next = LOOP_MODES[(i + 1) % LOOP_MODES.length];
                dev.addProperty("loop_mode", next);
                return new JsonPrimitive(next);
            }
            case "scene_music": {
                JsonArray scene = new JsonArray();
                scene.add(value);
                dev.add("scene", scene);
                return value;
            }
            default: // onoff, mode, fanspeed, volume, addr...
                dev.add(sub, value);
                return value;
        }
    }

    private JsonElement execute(JsonObject dev, String sub, JsonElement value) {
        JsonArray songs = songs(dev);
        int index = dev.has("song_index") ? dev.get("song_index").getAsInt() : 0;
        switch (sub) {
            case "onoff": // an electric-box branch ("1" switches it on), read back as "on" / "off"
                dev.addProperty("onoff", "1".equals(value.getAsString()) ? "on" : "off");
                return dev.get("onoff");
            case "stat":
                return read(dev, "stat");
            case "play_pause": // wise toggles; sbk sends the wanted state ("1" plays)
                boolean play = value.isJsonPrimitive() && !value.getAsString().isEmpty() ? "1".equals(value.getAsString()) : !playing(dev);
                dev.addProperty("play_stat", play ? "1" : "0");
                return new JsonPrimitive("");
            case "play_pos":
            case "play_one": {
                String id = value.isJsonObject() ? HostStandIn.s(value.getAsJsonObject(), "id") : value.getAsString();
                for (int i = 0; i < songs.size(); i++) {
                    if (id.equals(HostStandIn.s(songs.get(i).getAsJsonObject(), "id"))) {
                        dev.addProperty("song_index", i);
                        dev.addProperty("play_stat", "1");
                        return new JsonPrimitive("");
                    }
                }
                return null;
            }
            case "play_next":
            case "play_prev":
                if (songs.size() == 0) return null;
                index = (index + ("play_next".equals(sub) ? 1 : songs.size() - 1)) % songs.size();
                dev.addProperty("song_index", index);
                dev.addProperty("play_stat", "1");
                return new JsonPrimitive("");
            case "play_list":
                dev.addProperty("song_index", 0);
                dev.addProperty("play_stat", "1");
                return new JsonPrimitive("");
            default:
                return null;
        }
    }

    private static JsonArray songs(JsonObject dev) {
        return dev.has("songs") && dev.get("songs").isJsonArray() ? dev.getAsJsonArray("songs") : new JsonArray();
    }

    private static JsonObject current(JsonObject dev) {
        JsonArray songs = songs(dev);
        int index = dev.has("song_index") ? dev.get("song_index").getAsInt() : 0;
        return index < songs.size() ? songs.get(index).getAsJsonObject() : new JsonObject();
    }

    private static boolean playing(JsonObject dev) {
        return "1".equals(HostStandIn.s(dev, "play_stat"));
    }
}
