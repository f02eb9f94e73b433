/*
 * Stands in for the app's servers, which cannot be reached from here: the consent server
 * (consent texts and the user's consent choice), the ad server (server ads by app key) and the
 * store's app details page that the version check reads. Every answer comes from the data file
 * beside this one (stubs/server/data.properties), looked up by the request's app name, package
 * name, app key or package id; an unknown one gets the error answer, and an unknown page a 404.
 *
 * Run from the repository root: java stubs/server/stubserver/StubServer.java [port] [data file]
 * (port 8089 and stubs/server/data.properties by default). Tests start it with start(port).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_DATA_FILE = "stubs/server/data.properties";

    private final HttpServer server;
    private final Properties data = new Properties();
    private final List<String> selections = Collections.synchronizedList(new ArrayList<>());

    private StubServer(int port, Properties data) throws IOException {
        this.data.putAll(data);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/consent", this::handleConsent);
        server.createContext("/consent/selection", this::handleSelection);
        server.createContext("/ads", this::handleAds);
        server.createContext("/store/apps/details", this::handleStorePage);
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return start(port, loadData(Paths.get(DEFAULT_DATA_FILE)));
    }

    /**
     * Starts with the given answers, for example the data file's with one answer replaced.
     */
    public static StubServer start(int port, Properties data) throws IOException {
        return new StubServer(port, data);
    }

    public static Properties loadData(Path dataFile) throws IOException {
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The request bodies of the consent selections posted so far, oldest first.
     */
    public List<String> getSelections() {
        synchronized (selections) {
            return new ArrayList<>(selections);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA_FILE);
        start(port, loadData(dataFile));
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/ answering from " + dataFile);
    }

    // POST /consent {"appName": ..., "accountName": ...}
    private void handleConsent(HttpExchange exchange) throws IOException {
        if (notExact(exchange)) return;
        String appName = jsonString(readBody(exchange), "appName");
        sendJson(exchange, answer("consent.", appName));
    }

    // POST /consent/selection {"button": ..., "packageName": ..., "accountName": ...}
    private void handleSelection(HttpExchange exchange) throws IOException {
        if (notExact(exchange)) return;
        String body = readBody(exchange);
        selections.add(body);
        System.out.println("Consent selection: " + body);
        sendJson(exchange, answer("selection.", jsonString(body, "packageName")));
    }

    // GET /ads?appKey=...
    private void handleAds(HttpExchange exchange) throws IOException {
        if (notExact(exchange)) return;
        String appKey = query(exchange).get("appKey");
        sendJson(exchange, answer("ads.", appKey));
    }

    // GET /store/apps/details?id=...
    private void handleStorePage(HttpExchange exchange) throws IOException {
        if (notExact(exchange)) return;
        String id = query(exchange).get("id");
        String version = id == null ? null : data.getProperty("store." + id + ".version");
        String updated = id == null ? null : data.getProperty("store." + id + ".updated");
        if (version == null || updated == null) {
            send(exchange, 404, "text/html; charset=utf-8", "<html><body>Not found</body></html>");
            return;
        }
        // Each label is a div whose parent holds the value in its first span.
        String page = "<html><head><title>" + escapeHtml(id) + "</title></head><body>"
                + "<div class=\"details\">"
                + "<div class=\"row\"><div class=\"label\">Updated</div><span class=\"value\">"
                + escapeHtml(updated) + "</span></div>"
                + "<div class=\"row\"><div class=\"label\">Current Version</div><span class=\"value\">"
                + escapeHtml(version) + "</span></div>"
                + "</div></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", page);
    }

    // Answers 404 for a path under a context that is not the context itself.
    private static boolean notExact(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().equals(exchange.getHttpContext().getPath())) return false;
        send(exchange, 404, "text/plain; charset=utf-8", "Not found");
        return true;
    }

    // The answer stored under prefix + name, else the one under prefix + "error".
    private String answer(String prefix, String name) {
        String answer = name == null ? null : data.getProperty(prefix + name);
        return answer != null ? answer : data.getProperty(prefix + "error");
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /**
     * The string value of a top-level field of a flat JSON object, or null.
     */
    private static String jsonString(String json, String field) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(field) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) return null;
        String raw = m.group(1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c != '\\' || i + 1 >= raw.length()) {
                sb.append(c);
                continue;
            }
            char e = raw.charAt(++i);
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    sb.append((char) Integer.parseInt(raw.substring(i + 1, i + 5), 16));
                    i += 4;
                    break;
                default: sb.append(e);
            }
        }
        return sb.toString();
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json);
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
