/*
 * Stand-in for the bookmark sync and account service. Requests are form posts (username, pass, ...,
 * api_ver); a reply is a JSON object, a refusal an HTTP error status (the app shows "code: reason").
 *   /sync/signup/     username, pass, mail        makes the account (409 if the name is taken)
 *   /sync/check/      username, pass              sign-in check: {"bookmarks_hash"} (401 on a wrong login)
 *   /sync/lock/       username, pass, key         takes the account's lock (409 while another key holds it)
 *   /sync/post/       username, pass, key, bookmarks_data   stores the document under the held lock and gives the
 *                     lock back (the app unlocks only after a failure): {"bookmarks_hash"}
 *   /sync/unlock/     username, pass, key         gives the lock back
 *   /sync/get/        username, pass              {"bookmarks": the stored document or {}, "bookmarks_hash"}
 *   /sync/changeacc/  username, pass, new_mail, new_pass   changes the non-empty ones
 *   /sync/removeacc/  username, pass              removes the account
 *   /sync/reqpass/    username                    password reminder (sends nothing; 404 for an unknown name)
 *   /policy/term.php  GET                         the terms text
 * Accounts live in memory, in this one process. The sign-in part only compares the stored password.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public final class SyncStub implements HttpHandler {

    static final class Account {
        String pass;
        String mail;
        String bookmarks;
        String hash = "";
        String lock;
    }

    static final Map<String, Account> ACCOUNTS = new HashMap<>();

    /** 0 answers the sync service, 1 the terms. */
    final int kind;

    SyncStub(int kind) {
        this.kind = kind;
    }

    static void register(HttpServer server) {
        server.createContext("/sync/", new SyncStub(0));
        server.createContext("/policy/term.php", new SyncStub(1));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        switch (kind) {
            case 0:
                sync(exchange);
                return;
            default:
                StubServer.send(exchange, 200, "text/plain", "Terms of use of the bookmark sync service (stand-in text).");
        }
    }

    static void sync(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(StubServer.body(exchange));
        String action = exchange.getRequestURI().getPath().replaceAll("^/sync/|/$", "");
        String user = form.getOrDefault("username", "");
        synchronized (ACCOUNTS) {
            Account account = ACCOUNTS.get(user);
            if (action.equals("signup")) {
                if (user.isEmpty() || form.getOrDefault("pass", "").isEmpty()) {
                    StubServer.send(exchange, 400, "text/plain", "username and pass are needed");
                } else if (account != null) {
                    StubServer.send(exchange, 409, "text/plain", "the username is taken");
                } else {
                    account = new Account();
                    account.pass = form.get("pass");
                    account.mail = form.get("mail");
                    ACCOUNTS.put(user, account);
                    reply(exchange, "{\"username\":" + SuggestStub.quote(user) + "}");
                }
                return;
            }
            if (action.equals("reqpass")) {
                if (account == null) {
                    StubServer.send(exchange, 404, "text/plain", "unknown username");
                } else {
                    reply(exchange, "{}");
                }
                return;
            }
            if (account == null || !account.pass.equals(form.get("pass"))) {
                StubServer.send(exchange, 401, "text/plain", "wrong username or password");
                return;
            }
            String key = form.get("key");
            switch (action) {
                case "check":
                    reply(exchange, "{\"bookmarks_hash\":" + SuggestStub.quote(account.hash) + "}");
                    break;
                case "lock":
                    if (key == null || (account.lock != null && !account.lock.equals(key))) {
                        StubServer.send(exchange, 409, "text/plain", "locked by another device");
                    } else {
                        account.lock = key;
                        reply(exchange, "{}");
                    }
                    break;
                case "post": {
                    String data = form.get("bookmarks_data");
                    if (key == null || !key.equals(account.lock)) {
                        StubServer.send(exchange, 409, "text/plain", "the lock is not held");
                    } else if (data == null || !data.trim().startsWith("{")) {
                        StubServer.send(exchange, 400, "text/plain", "bookmarks_data is not an object");
                    } else {
                        account.bookmarks = data;
                        account.hash = sha1(data);
                        account.lock = null;
                        reply(exchange, "{\"bookmarks_hash\":" + SuggestStub.quote(account.hash) + "}");
                    }
                    break;
                }
                case "unlock":
                    if (key != null && key.equals(account.lock)) {
                        account.lock = null;
                    }
                    reply(exchange, "{}");
                    break;
                case "get":
                    reply(exchange, "{\"bookmarks\":" + (account.bookmarks == null ? "{}" : account.bookmarks)
                            + ",\"bookmarks_hash\":" + SuggestStub.quote(account.hash) + "}");
                    break;
                case "changeacc":
                    if (!form.getOrDefault("new_pass", "").isEmpty()) {
                        account.pass = form.get("new_pass");
                    }
                    if (!form.getOrDefault("new_mail", "").isEmpty()) {
                        account.mail = form.get("new_mail");
                    }
                    reply(exchange, "{}");
                    break;
                case "removeacc":
                    ACCOUNTS.remove(user);
                    reply(exchange, "{}");
                    break;
                default:
                    StubServer.send(exchange, 404, "text/plain", "no such service");
            }
        }
    }

    static void reply(HttpExchange exchange, String json) throws IOException {
        StubServer.send(exchange, 200, "application/json", json);
    }

    /** The fields of an application/x-www-form-urlencoded body. */
    static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
