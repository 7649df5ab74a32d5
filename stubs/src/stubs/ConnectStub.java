/*
 * Stand-in for the Connect service of the connect screens (ConnectClient.BASE_URL), which hands pages
 * on to the user's web apps. It keeps what it is sent, per feature, in memory:
 *   POST /connect/{later|save|share}   JSON {"app": ..., "options": {...}, "item": {...}}; 400 without app or item
 *   GET  /connect/{feature}            the items kept for the feature, as a JSON array of the bodies received
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConnectStub implements HttpHandler {
    static final List<String> FEATURES = List.of("later", "save", "share");
    static final Map<String, List<String>> kept = new HashMap<>();

    static void register(HttpServer server) {
        server.createContext("/connect/", new ConnectStub());
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String feature = exchange.getRequestURI().getPath().substring("/connect/".length());
        if (!FEATURES.contains(feature)) {
            StubServer.send(exchange, 404, "text/plain", "no feature " + feature);
            return;
        }
        List<String> items = kept.get(feature);
        if (items == null) {
            items = new ArrayList<>();
            kept.put(feature, items);
        }
        if ("GET".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 200, "application/json", "[" + String.join(",", items) + "]");
            return;
        }
        String body = StubServer.body(exchange);
        if (!body.contains("\"app\"") || !body.contains("\"item\"")) {
            StubServer.send(exchange, 400, "text/plain", "app and item wanted");
            return;
        }
        items.add(body);
        StubServer.send(exchange, 200, "application/json", "{\"result\":\"ok\"}");
    }
}
