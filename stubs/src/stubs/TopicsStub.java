/*
 * Stand-in for the topics service of the top-sites panel:
 *   GET /topics/android.php?session=S&ids=,KEY1,KEY2&maxentries=N
 *       {"KEY1": {"url": ..., "favicon": ..., "entries": [{"title", "url", "favicon"}, ...]}, ...}
 *       for each asked source that the data below holds, with at most N entries (all when N is missing)
 *   GET /topics/icon.png   the one small icon that every source and entry names
 * Sources and entries are this server's own data; entry pages are on *.example hosts.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TopicsStub implements HttpHandler {
    static final String ICON = "https://topics.example/topics/icon.png";
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** Source key → entry titles; each source's site is https://<key in lower case>.example/. */
    static final Map<String, String[]> SOURCES = new LinkedHashMap<>();

    static {
        SOURCES.put("YAHOO_JP_BURST_RANKING", new String[]{"台風", "新幹線", "株価", "花火大会", "新型スマホ"});
        SOURCES.put("YAHOO_JP_NEWS", new String[]{"Rain expected across the region", "New rail line opens",
                "Markets close higher", "City plans more parks", "Museum reopens after repairs"});
        SOURCES.put("LIVEDOOR_NEWS", new String[]{"Local festival draws crowds", "Election results announced",
                "Heat wave continues"});
        SOURCES.put("HATEBU_HOTENTRY", new String[]{"How to write smaller functions", "A guide to home networks",
                "Ten tips for better photos", "Reading list for the summer"});
        SOURCES.put("EXTENSION_NEW", new String[]{"Greeting script", "Hello script"});
        SOURCES.put("DAILYPORTAL", new String[]{"We tried every bench in the park", "A map of odd signs"});
        SOURCES.put("ITAINEWS", new String[]{"Cat takes over the office"});
        SOURCES.put("GIGAZINE", new String[]{"New phone reviewed", "Inside a data center", "Retro games return"});
        SOURCES.put("KTAIWATCH", new String[]{"Carrier announces new plans", "Battery life tested"});
        SOURCES.put("INTERNETWATCH", new String[]{"Browser update released", "Faster home broadband"});
        SOURCES.put("WIRED_JP", new String[]{"The future of cities"});
    }

    /** 0 answers the topics, 1 the icon. */
    final int kind;

    TopicsStub(int kind) {
        this.kind = kind;
    }

    static void register(HttpServer server) {
        server.createContext("/topics/android.php", new TopicsStub(0));
        server.createContext("/topics/icon.png", new TopicsStub(1));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        switch (kind) {
            case 0:
                topics(exchange);
                return;
            default:
                icon(exchange);
        }
    }

    static void topics(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.query(exchange);
        int max = Integer.MAX_VALUE;
        try {
            max = Integer.parseInt(query.getOrDefault("maxentries", ""));
        } catch (NumberFormatException e) {
            // no limit asked for
        }
        StringBuilder json = new StringBuilder("{");
        for (String id : query.getOrDefault("ids", "").split(",")) {
            String[] titles = SOURCES.get(id);
            if (titles == null || json.indexOf(SuggestStub.quote(id) + ":") >= 0) {
                continue;
            }
            String site = "https://" + id.toLowerCase().replace('_', '-') + ".example/";
            json.append(json.length() > 1 ? "," : "").append(SuggestStub.quote(id)).append(":{\"url\":")
                    .append(SuggestStub.quote(site)).append(",\"favicon\":").append(SuggestStub.quote(ICON))
                    .append(",\"entries\":[");
            for (int i = 0; i < Math.min(max, titles.length); i++) {
                json.append(i > 0 ? "," : "").append("{\"title\":").append(SuggestStub.quote(titles[i]))
                        .append(",\"url\":").append(SuggestStub.quote(site + "entry/" + (i + 1)))
                        .append(",\"favicon\":").append(SuggestStub.quote(ICON)).append("}");
            }
            json.append("]}");
        }
        StubServer.send(exchange, 200, "application/json", json.append("}").toString());
    }

    static void icon(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, PNG.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(PNG);
        }
    }
}
