package stand_in.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in, not product code: the vendor's HTTP settings server the app reads over HTTP, which
 * can't be reached here. It serves on 127.0.0.1 and a free port:
 * <ul>
 * <li>{@code .../getserverlist} (POST, form field {@code application}): the servers kept for that
 * application (MQTT server, app update), as {"errcode","errmsg","list":[{Application, ServerType,
 * ServerAddr, VersionCode, UpDate, Remark}]};</li>
 * <li>{@code .../app_ui_config.json}: the device-type configuration, {"config_version",
 * "android_support_version", "devlist":[{device_type, device_subtype, app_device_type, ...}]},
 * made from the device types registered here;</li>
 * <li>{@code .../appConfig/<mark>/config.json}: the home header picture of a company mark,
 * {"home_header","room_bg","version"};</li>
 * <li>{@code /docs/<page>}: the app's H5 pages (its about and help pages), the files of the folder
 * given to {@link #serveDocs}.</li>
 * </ul>
 * Every answer is computed from the request and the state below, which the test sets up.
 */
public class SettingsServer {

    /** One entry of an application's server list. */
    public static class ServerEntry {
        public final String type;
        public String address, versionCode = "1", remark = "", date = "2024-01-01";

        ServerEntry(String type, String address) {
            this.type = type;
            this.address = address;
        }
    }

    /** One device type of the device-type configuration. */
    public static class DeviceType {
        public final String deviceType, deviceSubtype;
        public String appDeviceType, appDeviceSubtype, name, imageCode = "";

        DeviceType(String deviceType, String deviceSubtype, String appDeviceType, String appDeviceSubtype, String name) {
            this.deviceType = deviceType;
            this.deviceSubtype = deviceSubtype;
            this.appDeviceType = appDeviceType;
            this.appDeviceSubtype = appDeviceSubtype;
            this.name = name;
        }
    }

    /** The application name that stands for "any application" in the server lists. */
    public static final String ANY_APPLICATION = "*";

    private final Map<String, Map<String, ServerEntry>> serverLists = new ConcurrentHashMap<>();
    private final Map<String, DeviceType> deviceTypes = new LinkedHashMap<>();
    private final JsonArray catalogue = new JsonArray();
    private final Map<String, String[]> headerImages = new ConcurrentHashMap<>(); // mark -> home, room
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, com.sun.net.httpserver.HttpHandler> extraPaths = new ConcurrentHashMap<>(); // path ending -> handler
    private int configVersion = 1;
    private HttpServer server;
    private volatile File docs;

    /** Starts serving on 127.0.0.1 and a free port; returns "http://127.0.0.1:port". */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return baseUrl();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The address of the server list, for the app's SERVER_LIST_URL setting. */
    public String serverListUrl() {
        return baseUrl() + "/app/getserverlist";
    }

    /** The address of the device-type configuration. */
    public String deviceConfigUrl() {
        return baseUrl() + "/AppDevConfig/vendor/app_ui_config.json";
    }

    /** The prefix the header-picture configuration is found under (followed by mark/config.json). */
    public String headerImagePrefix() {
        return baseUrl() + "/download/appConfig/";
    }

    /** Sets a server of an application's list ({@link #ANY_APPLICATION} for every application). */
    public ServerEntry putServer(String application, String serverType, String address) {
        ServerEntry entry = new ServerEntry(serverType, address);
        serverLists.computeIfAbsent(application, k -> new ConcurrentHashMap<>()).put(serverType, entry);
        return entry;
    }

    /** Adds a device type to the configuration; the configuration's version goes up. */
    public synchronized DeviceType putDeviceType(String deviceType, String deviceSubtype, String appDeviceType,
                                                 String appDeviceSubtype, String name) {
        DeviceType type = new DeviceType(deviceType, deviceSubtype, appDeviceType, appDeviceSubtype, name);
        deviceTypes.put(deviceType + "/" + deviceSubtype, type);
        configVersion++;
        return type;
    }

    /**
     * Takes a whole device-type catalogue ({"devlist":[...]}, e.g. the app's own
     * auto_device_config.json) into the configuration; types added with putDeviceType follow it.
     */
    public synchronized void putDeviceTypes(JsonObject config) {
        if (config.has("devlist")) catalogue.addAll(config.getAsJsonArray("devlist"));
        configVersion++;
    }

    /** Sets the home header picture (and room background) of a company mark. */
    public void putHeaderImage(String mark, String homeUrl, String roomUrl) {
        headerImages.put(mark, new String[]{homeUrl, roomUrl});
    }

    /** Serves requests whose path ends with pathEnding through another stand-in part's handler. */
    public void addHandler(String pathEnding, com.sun.net.httpserver.HttpHandler handler) {
        extraPaths.put(pathEnding, handler);
    }

    /** Serves the files of dir (the app's H5 pages) under /docs/. */
    public void serveDocs(File dir) {
        docs = dir;
    }

    /** Paths requested so far, in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ------------------------------------------------------------------ handling

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        for (Map.Entry<String, com.sun.net.httpserver.HttpHandler> e : extraPaths.entrySet()) {
            if (path.endsWith(e.getKey())) {
                e.getValue().handle(exchange);
                return;
            }
        }
        File page = docs != null && path.startsWith("/docs/") ? new File(docs, path.substring(6)) : null;
        if (page != null && page.isFile()) {
            byte[] html = Files.readAllBytes(page.toPath());
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, html.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(html);
            }
            return;
        }
        String body = read(exchange.getRequestBody());
        Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
        form.putAll(parseForm(body));
        JsonObject answer = null;
        if (path.endsWith("/getserverlist")) {
            answer = serverList(form.getOrDefault("application", ""));
        } else if (path.endsWith("/app_ui_config.json")) {
            answer = deviceConfig();
        } else if (path.endsWith("/config.json")) {
            String[] parts = path.split("/");
            answer = headerImage(parts.length >= 2 ? parts[parts.length - 2] : "");
        }
        byte[] out = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            if (out.length > 0) os.write(out);
        }
    }

    private JsonObject serverList(String application) {
        Map<String, ServerEntry> entries = new LinkedHashMap<>();
        Map<String, ServerEntry> any = serverLists.get(ANY_APPLICATION);
        if (any != null) entries.putAll(any);
        Map<String, ServerEntry> own = serverLists.get(application);
        if (own != null) entries.putAll(own);
        JsonObject answer = new JsonObject();
        JsonArray list = new JsonArray();
        for (ServerEntry e : entries.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("Application", application);
            o.addProperty("ServerType", e.type);
            o.addProperty("ServerAddr", e.address);
            o.addProperty("VersionCode", e.versionCode);
            o.addProperty("UpDate", e.date);
            o.addProperty("Remark", e.remark);
            list.add(o);
        }
        answer.addProperty("errcode", list.size() == 0 ? 1 : 0);
        answer.addProperty("errmsg", list.size() == 0 ? "unknown application " + application : "");
        answer.add("list", list);
        return answer;
    }

    private synchronized JsonObject deviceConfig() {
        JsonObject answer = new JsonObject();
        answer.addProperty("config_version", String.valueOf(configVersion));
        answer.addProperty("android_support_version", "1");
        JsonArray list = catalogue.deepCopy();
        for (DeviceType t : deviceTypes.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("device_type", t.deviceType);
            o.addProperty("device_subtype", t.deviceSubtype);
            o.addProperty("app_device_type", t.appDeviceType);
            o.addProperty("app_device_subtype", t.appDeviceSubtype);
            o.addProperty("mode_type", t.deviceType);
            o.addProperty("mode_subtype", t.deviceSubtype);
            o.addProperty("add_device_type", t.deviceType);
            o.addProperty("add_device_subtype", t.deviceSubtype);
            o.addProperty("device_img_code", t.imageCode);
            o.addProperty("modify_img_code", t.imageCode);
            o.addProperty("device_name", t.name);
            list.add(o);
        }
        answer.add("devlist", list);
        return answer;
    }

    private JsonObject headerImage(String mark) {
        String[] images = headerImages.get(mark);
        if (images == null) return null;
        JsonObject answer = new JsonObject();
        answer.addProperty("home_header", images[0]);
        answer.addProperty("room_bg", images[1]);
        answer.addProperty("version", 1);
        return answer;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> form = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return form;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException ignored) {
            }
        }
        return form;
    }
}
