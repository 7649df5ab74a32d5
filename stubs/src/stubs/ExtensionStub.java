/*
 * Stand-in for the extension hosts:
 *   GET  /<name>                 a plain file of stubs/files/ (user scripts *.slex.js and other downloads),
 *                                for any host that is pointed here (scripts.example, addons.vendor.example ...)
 *   POST /update/check           the extension update check: the app posts the form field "extensions", the JSON
 *                                {"<gallery-id>": {"version": "...", "enabled": ...}, ...} of its gallery
 *                                scripts; the answer is {"<gallery-id>": {"version": "<latest>",
 *                                "download-url": "https://addons.vendor.example/<file>"}} for each of them
 *                                that stubs/files holds (its "// @gallery-id" and "// @version" lines).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ExtensionStub implements HttpHandler {
    static final File FILES = new File("stubs/files");
    static final Pattern KEY = Pattern.compile("\"((?:\\\\.|[^\"\\\\])*)\"\\s*:\\s*\\{");
    static final Pattern META = Pattern.compile("^\\s*//\\s*(@\\S+)\\s+(.*\\S)\\s*$", Pattern.MULTILINE);

    /** 0 answers the update check, 1 serves a file. */
    final int kind;

    ExtensionStub(int kind) {
        this.kind = kind;
    }

    static void register(HttpServer server) {
        server.createContext("/update/check", new ExtensionStub(0));
        server.createContext("/", new ExtensionStub(1));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        switch (kind) {
            case 0:
                updateCheck(exchange);
                return;
            default:
                file(exchange);
        }
    }

    static void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(FILES, path);
        if (path.contains("..") || !file.isFile()) {
            StubServer.send(exchange, 404, "text/plain", "not found: " + path);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".js") ? "application/javascript"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void updateCheck(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 405, "text/plain", "POST only");
            return;
        }
        // The JSON is the value of the form field "extensions".
        String json = "";
        for (String pair : StubServer.body(exchange).split("&")) {
            if (pair.startsWith("extensions=")) {
                json = URLDecoder.decode(pair.substring("extensions=".length()), StandardCharsets.UTF_8);
            }
        }
        StringBuilder answer = new StringBuilder("{");
        Matcher ids = KEY.matcher(json);
        while (ids.find()) {
            String id = ids.group(1);
            File[] scripts = FILES.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".slex.js");
                }
            });
            for (File script : scripts == null ? new File[0] : scripts) {
                String text = new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8);
                if (id.equals(meta(text, "@gallery-id")) && meta(text, "@version") != null) {
                    answer.append(answer.length() > 1 ? "," : "").append(SuggestStub.quote(id))
                            .append(":{\"version\":").append(SuggestStub.quote(meta(text, "@version")))
                            .append(",\"download-url\":").append(SuggestStub.quote("https://addons.vendor.example/" + script.getName()))
                            .append("}");
                }
            }
        }
        StubServer.send(exchange, 200, "application/json", answer.append("}").toString());
    }

    /** The last value of a "// @key value" line of the script's meta block, or null. */
    static String meta(String script, String key) {
        String value = null;
        Matcher m = META.matcher(script);
        while (m.find()) {
            if (m.group(1).equals(key)) {
                value = m.group(2);
            }
        }
        return value;
    }
}
