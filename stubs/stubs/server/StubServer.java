/*
 * Stand-in for the app's servers (in-house ads, online backgrounds): a small HTTP server on this
 * machine's loopback. app.net.ServerSetting maps "https://host/path" to "BASE/host/path"; a
 * request is answered by the handler registered for its last path segment (Interstitial.php, ...)
 * or else by the file stubs/server-data/path. A host set with fail() answers 500.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class StubServer {

    /** Answers one request: the host asked for, the path below it, the query parameters. */
    public interface Handler {
        Response handle(StubServer server, String host, String path, Map<String, String> query) throws IOException;
    }

    public static final class Response {
        final int status;
        final String type;
        final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer server;
    private final File dataDir;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Set<String> failingHosts = ConcurrentHashMap.newKeySet();

    public StubServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
    }

    /** Starts a server on the data in stubs/server-data with every handler that stubs/ holds. */
    public static StubServer startDefault() throws IOException {
        File data = new File(System.getProperty("stub.data", "stubs/server-data"));
        StubServer stub = new StubServer(data);
        StubHandlers.register(stub);
        stub.server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public File dataDir() {
        return dataDir;
    }

    public void register(String lastSegment, Handler handler) {
        handlers.put(lastSegment, handler);
    }

    public void fail(String host, boolean failing) {
        if (failing) {
            failingHosts.add(host);
        } else {
            failingHosts.remove(host);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String[] parts = exchange.getRequestURI().getPath().replaceFirst("^/", "").split("/", 2);
            String host = parts[0];
            String path = parts.length > 1 ? parts[1] : "";
            String name = path.substring(path.lastIndexOf('/') + 1);
            Handler handler = handlers.get(name);
            if (failingHosts.contains(host)) {
                response = new Response(500, "text/plain", "failing".getBytes(StandardCharsets.UTF_8));
            } else if (handler != null) {
                response = handler.handle(this, host, path, query(exchange.getRequestURI().getRawQuery()));
            } else {
                File file = new File(dataDir, path);
                response = file.isFile()
                        ? new Response(200, type(name), Files.readAllBytes(file.toPath()))
                        : new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        // The server reads the request line's bytes as ISO-8859-1; a name sent unescaped is UTF-8
        raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String type(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }
}
