/*
 * Stand-in for the version service of the update check (string update_check_url):
 *   GET /version?variant=V   the version code of the latest release, as plain text; the app keeps its digits.
 * The server holds one version, newer than the app's (versionCode 3060180 in the manifest).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

public final class UpdateStub {
    static final String LATEST = "3070000";

    static void register(HttpServer server) {
        server.createContext("/version", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                version(exchange);
            }
        });
    }

    static void version(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 405, "text/plain", "GET only");
            return;
        }
        StubServer.send(exchange, 200, "text/plain", LATEST);
    }
}
