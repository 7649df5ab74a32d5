/*
 * Stand-in for the version service of the update check (string update_check_url):
 *   GET /version?variant=V   the version code of the latest release of variant V, as plain text (the app keeps
 *                            its digits); 404 for a variant it does not know.
 * V is the app's package suffix (AppUtils.getPackageSuffix): "" for this build, whose latest release is newer
 * than the app's (versionCode 3060180 in the manifest), or one of the other editions' suffixes.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;

public final class UpdateStub {
    static final Map<String, String> LATEST = Map.of("", "3070000", "_ngp", "3065000", "_black", "3070000",
            "_test", "3071000", "_ausp", "3060180");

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
        String variant = StubServer.query(exchange).get("variant");
        if (variant == null || !LATEST.containsKey(variant)) {
            StubServer.send(exchange, 404, "text/plain", "no variant " + variant);
            return;
        }
        StubServer.send(exchange, 200, "text/plain", LATEST.get(variant));
    }
}
