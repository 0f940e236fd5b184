package stand_in.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in, not product code: the answers the settings screens need beyond HostStandIn's own,
 * joined to it by its Extension hook:
 * <ul>
 * <li>the cloud's push settings of an account: 5002 (opcode msg_config) keeps each config entry
 * {msg_type, msg_config "yes"|"no", obj_id, obj_type} under its obj_id and obj_type, 5003
 * (msg_qry) answers the entries of the request's host_id as "config";</li>
 * <li>the gateway's log of automation runs: 10033 for an automation's link_id answers the runs
 * logged by {@link #autoRan} (records of record_type "auto"), newest last as the gateway keeps
 * them; 10033 for anything else is left to HostStandIn (device records).</li>
 * </ul>
 * Every answer is computed from the request and the state the requests and the test set.
 */
public final class SettingsStandIn implements HostStandIn.Extension {

    private static final Map<HostStandIn, SettingsStandIn> ON = new ConcurrentHashMap<>();

    /** account -> obj_id/obj_type -> push config entry */
    private final Map<String, Map<String, JsonObject>> pushConfigs = new ConcurrentHashMap<>();
    /** hostId/autoId -> the runs of the automation, oldest first */
    private final Map<String, List<JsonObject>> autoRuns = new ConcurrentHashMap<>();

    private SettingsStandIn() {
    }

    /** This stand-in joined to the gateway/cloud stand-in (once per stand-in). */
    public static SettingsStandIn on(HostStandIn standIn) {
        return ON.computeIfAbsent(standIn, s -> {
            SettingsStandIn x = new SettingsStandIn();
            s.extend(x);
            return x;
        });
    }

    /** Logs a run of an automation, as the gateway does when it fires (exec_time "yyyy-MM-dd HH:mm:ss"). */
    public void autoRan(String hostId, String autoId, String execTime) {
        JsonObject r = new JsonObject();
        r.addProperty("id", autoId);
        r.addProperty("record_type", "auto");
        r.addProperty("exec_time", execTime);
        r.addProperty("report_time", execTime);
        r.addProperty("report_status", "1");
        r.addProperty("status", "run");
        autoRuns.computeIfAbsent(hostId + "/" + autoId, k -> new CopyOnWriteArrayList<>()).add(r);
    }

    /** The push setting an account keeps for this object, "yes", "no" or null when never set. */
    public String pushConfig(String account, String objId, String objType) {
        JsonObject c = pushConfigs.getOrDefault(account, new LinkedHashMap<>()).get(objId + "/" + objType);
        return c == null ? null : HostStandIn.s(c, "msg_config");
    }

    @Override
    public String host(HostStandIn.Host h, String user, HostStandIn.Request r, JsonObject out) {
        if (!"10033".equals(r.opcmd())) return null;
        String id = HostStandIn.s(r.data, "id");
        JsonObject auto = h.autos.get(id);
        if (auto == null) return null;
        JsonArray list = new JsonArray();
        for (JsonObject run : autoRuns.getOrDefault(h.id + "/" + id, new ArrayList<>())) {
            JsonObject copy = run.deepCopy();
            copy.addProperty("name", HostStandIn.s(auto, "link_name").isEmpty() ? HostStandIn.s(auto, "name") : HostStandIn.s(auto, "link_name"));
            list.add(copy);
        }
        out.add("config", list);
        return HostStandIn.OK;
    }

    @Override
    public String cloud(String account, HostStandIn.Request r, JsonObject out) {
        switch (r.cmd) {
            case "5002": { // keep the entries
                Map<String, JsonObject> mine = pushConfigs.computeIfAbsent(account, k -> new ConcurrentHashMap<>());
                for (JsonElement e : HostStandIn.arr(r.data, "config")) {
                    JsonObject c = e.getAsJsonObject();
                    mine.put(HostStandIn.s(c, "obj_id") + "/" + HostStandIn.s(c, "obj_type"), c.deepCopy());
                }
                return HostStandIn.OK;
            }
            case "5003": { // the entries of the host asked about
                String hostId = HostStandIn.s(r.data, "host_id");
                JsonArray list = new JsonArray();
                for (JsonObject c : pushConfigs.getOrDefault(account, new LinkedHashMap<>()).values()) {
                    if (hostId.isEmpty() || hostId.equals(HostStandIn.s(c, "obj_id"))) list.add(c.deepCopy());
                }
                out.addProperty("account_id", account);
                out.add("config", list);
                return HostStandIn.OK;
            }
            default:
                return null;
        }
    }
}
