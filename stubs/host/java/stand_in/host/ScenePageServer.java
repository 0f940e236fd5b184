package stand_in.host;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in, not product code: the vendor's download server for the scene and automation editor
 * page, which can't be reached here. Served by the HTTP settings stand-in ({@link SettingsServer})
 * on 127.0.0.1:
 * <ul>
 * <li>{@code .../SceneAndAuto/SceneH5PageDownload.json}: the page's version and where to get it,
 * {"version", "download", "last_app_version"};</li>
 * <li>{@code .../SceneAndAuto/SceneHtml.zip}: the page folder zipped when asked (the app unpacks it
 * into web/scene): AddScene.html, EditScene.html, Automation/Automation.html,
 * Automation/EditAutomation.html and their scripts.</li>
 * </ul>
 * The folder is the page the app ships (src/main/assets/scene), so the download holds the same
 * page as the app's own copy.
 */
public class ScenePageServer {

    private static final String PREFIX = "/download/SceneAndAuto/";

    private final SettingsServer server;
    private final File pageDir;
    private final AtomicInteger zipDownloads = new AtomicInteger();
    private volatile String version = "1";

    private ScenePageServer(SettingsServer server, File pageDir) {
        this.server = server;
        this.pageDir = pageDir;
    }

    /** Serves the page in pageDir from the settings stand-in. */
    public static ScenePageServer on(SettingsServer server, File pageDir) {
        ScenePageServer pages = new ScenePageServer(server, pageDir);
        server.addHandler(PREFIX + "SceneH5PageDownload.json", pages::version);
        server.addHandler(PREFIX + "SceneHtml.zip", pages::zip);
        return pages;
    }

    /** The address of the version file, for the app's SCENE_HTML_DOWNLOAD_URL setting. */
    public String versionUrl() {
        return server.baseUrl() + PREFIX + "SceneH5PageDownload.json";
    }

    /** A new version of the page: the app offers to download it again. */
    public void setVersion(String version) {
        this.version = version;
    }

    public int zipDownloads() {
        return zipDownloads.get();
    }

    private void version(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("version", version);
        answer.addProperty("download", server.baseUrl() + PREFIX + "SceneHtml.zip");
        answer.addProperty("last_app_version", "1");
        send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void zip(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            add(zip, pageDir, "");
        }
        zipDownloads.incrementAndGet();
        send(exchange, "application/zip", bytes.toByteArray());
    }

    private static void add(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) throw new IOException("no page folder " + dir);
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
                zip.closeEntry();
                add(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
