/*
 * Stand-in for the game box server (m.gamebox.example), which can't be had here: a small HTTP
 * server on this machine's loopback address. The app keeps its URLs; start() points the JVM's http.proxyHost and
 * http.proxyPort at this server, so every http:// request of the app reaches it by its path.
 *   /gamebox_app/init              the page address and the games' package names (configured)
 *   /app_version/check_upgrade     whether the posted "version" is older than the configured one
 *   /h5game/first_download_game    records the posted first-download report
 *   any other path                 a file of the configured folder (with Range), else 404
 */
package boxserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BoxServer {
    public static final String HOST = "http://m.gamebox.example";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final String pageUrl;
    private final List<String> packageNames;
    private final String latestVersion;
    private final File fileFolder;
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requestedPaths = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    /**
     * @param pageUrl       the page address that init gives
     * @param packageNames  the games' package names that init gives
     * @param latestVersion the app's newest version name; its APK is {@code qt-<version>.apk}
     * @param fileFolder    the folder whose files the server serves
     */
    public BoxServer(String pageUrl, List<String> packageNames, String latestVersion, File fileFolder) {
        this.pageUrl = pageUrl;
        this.packageNames = packageNames;
        this.latestVersion = latestVersion;
        this.fileFolder = fileFolder;
    }

    public int start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", loopback.getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The first-download reports received, each its form fields. */
    public List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    /** The paths requested so far, each with its Range header where one was sent. */
    public List<String> requestedPaths() {
        return new ArrayList<>(requestedPaths);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String range = exchange.getRequestHeaders().getFirst("Range");
            requestedPaths.add(range == null ? path : path + " " + range);
            Map<String, String> form = readForm(exchange);
            switch (path) {
                case "/gamebox_app/init":
                    StringBuilder names = new StringBuilder();
                    for (String name : packageNames) {
                        names.append(names.length() == 0 ? "" : ",").append(quote(name));
                    }
                    sendJson(exchange, "{\"webview_url\":" + quote(pageUrl) + ",\"package_names\":[" + names + "]}");
                    break;
                case "/app_version/check_upgrade":
                    boolean update = compareVersions(form.get("version"), latestVersion) < 0;
                    sendJson(exchange, "{\"update\":" + update + ",\"version\":" + quote(latestVersion)
                            + ",\"apk_url\":" + quote(HOST + "/qt-" + latestVersion + ".apk") + "}");
                    break;
                case "/h5game/first_download_game":
                    reports.add(form);
                    sendJson(exchange, "{\"code\":0}");
                    break;
                default:
                    sendFile(exchange, path, range);
            }
        } finally {
            exchange.close();
        }
    }

    private void sendFile(HttpExchange exchange, String path, String range) throws IOException {
        File file = new File(fileFolder, path.substring(1));
        if (path.contains("..") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        long start = 0;
        Matcher matcher = range == null ? null : RANGE.matcher(range);
        if (matcher != null && matcher.matches()) {
            start = Math.min(Long.parseLong(matcher.group(1)), file.length());
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + start + "-" + (file.length() - 1) + "/" + file.length());
        }
        long length = file.length() - start;
        exchange.sendResponseHeaders(start > 0 ? 206 : 200, length == 0 ? -1 : length);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Compares dotted version names part by part; a missing version is older than any. */
    static int compareVersions(String a, String b) {
        if (a == null || a.isEmpty()) {
            return -1;
        }
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? parse(left[i]) : 0;
            int r = i < right.length ? parse(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
