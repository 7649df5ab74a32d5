/*
 * Stand-in servers for the outside services the app calls (their hosts can't be reached here).
 * One plain HTTP server on one port answers for all of them; the test harness points the app's
 * placeholder hosts at it (src/test/java/stubs/StubHosts.java), keeping each request's path and query.
 *
 * Build and run:  javac -d stubs/target stubs/src/stubs/*.java && java -cp stubs/target stubs.StubServer [PORT]
 * PORT 0 (the default) takes a free port; the first line printed is "port N".
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

    public static void main(String[] args) throws IOException {
        System.out.println("port " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).getAddress().getPort());
        System.out.flush();
    }

    /** Starts the server on 127.0.0.1 (port 0: a free one); the test harness calls this in its own JVM. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        SuggestStub.register(server);
        ExtensionStub.register(server);
        SyncStub.register(server);
        TopicsStub.register(server);
        UpdateStub.register(server);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /** The query parameters of the request, decoded as UTF-8. */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
