/*
 * Stand-in for the search suggestion services and the text analysis services of the web search screen:
 * prefix completions from the word list below, in the three formats the app reads
 *   /suggest/android/suggest.php?p=Q   one completion per line (the vendor's service)
 *   /ac/?q=Q&type=list                 JSON ["Q", ["completion", ...]] (DuckDuckGo)
 *   /complete/search?output=toolbar&q=Q  toolbar XML with <suggestion data="..."/> (Google)
 * and the two JSON-RPC services of pickup mode, which work on the text in params.q:
 *   /KeyphraseService/V2/extract  result.phrases [{text, score}]: the most frequent words of the text
 *   /MAService/V2/parse           result.tokens [[surface, reading, baseform, part of speech]]: the text cut into words
 * The JSON-RPC services want a "Yahoo AppID: ..." user agent, as the real ones do; the key itself is not checked.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SuggestStub implements HttpHandler {
    /** 0 the vendor's completions, 1 DuckDuckGo's, 2 Google's, 3 key phrases, 4 the word parse. */
    final int kind;

    SuggestStub(int kind) {
        this.kind = kind;
    }

    static final List<String> WORDS = Arrays.asList(
            "weather", "weather forecast", "weather radar", "web browser", "web search", "wikipedia",
            "world news", "world cup", "news", "news today", "android", "android phone", "android update",
            "apple", "apple pie", "maps", "map of japan", "music", "movies", "movie times", "translate",
            "train timetable", "tokyo", "tokyo tower", "osaka", "kyoto", "recipe", "recipes for dinner",
            "shopping", "sports", "stock prices", "sleep", "python", "java", "javascript",
            "天気", "天気予報", "東京", "東京タワー", "東京駅", "大阪", "京都", "ニュース", "ニュース速報",
            "地図", "翻訳", "料理", "レシピ", "映画", "音楽", "電車", "乗換案内");

    static final List<String> STOPWORDS = Arrays.asList(
            "the", "a", "an", "and", "or", "of", "to", "in", "on", "at", "for", "with", "by", "from", "is",
            "are", "was", "were", "be", "it", "its", "this", "that", "as", "not", "but", "if", "so", "we",
            "you", "he", "she", "they", "i", "my", "our", "your", "their", "has", "have", "had", "do", "does");

    /** Runs of one script: Latin letters and digits, Han, Hiragana, Katakana; anything else is one symbol. */
    static final Pattern TOKEN = Pattern.compile(
            "[\\p{IsLatin}\\p{Nd}'’-]+|\\p{IsHan}+|\\p{IsHiragana}+|[\\p{IsKatakana}ー]+|\\p{L}+|\\S");

    static void register(HttpServer server) {
        server.createContext("/suggest/android/suggest.php", new SuggestStub(0));
        server.createContext("/ac/", new SuggestStub(1));
        server.createContext("/complete/search", new SuggestStub(2));
        server.createContext("/KeyphraseService/V2/extract", new SuggestStub(3));
        server.createContext("/MAService/V2/parse", new SuggestStub(4));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        switch (kind) {
            case 0:
                StubServer.send(exchange, 200, "text/plain", String.join("\n", complete(StubServer.query(exchange).get("p"))));
                return;
            case 1: {
                String q = StubServer.query(exchange).get("q");
                StringBuilder json = new StringBuilder("[").append(quote(q == null ? "" : q)).append(",[");
                List<String> list = complete(q);
                for (int i = 0; i < list.size(); i++) {
                    json.append(i > 0 ? "," : "").append(quote(list.get(i)));
                }
                StubServer.send(exchange, 200, "application/json", json.append("]]").toString());
                return;
            }
            case 2: {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><toplevel>");
                for (String word : complete(StubServer.query(exchange).get("q"))) {
                    xml.append("<CompleteSuggestion><suggestion data=\"").append(escapeXml(word)).append("\"/></CompleteSuggestion>");
                }
                StubServer.send(exchange, 200, "text/xml", xml.append("</toplevel>").toString());
                return;
            }
            default:
                rpc(exchange, kind == 3);
        }
    }

    /** Up to 10 words of the list that start with the query (ignoring case and outer spaces). */
    static List<String> complete(String query) {
        List<String> result = new ArrayList<>();
        String prefix = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (prefix.isEmpty()) {
            return result;
        }
        for (String word : WORDS) {
            if (word.startsWith(prefix) && result.size() < 10) {
                result.add(word);
            }
        }
        return result;
    }

    static void rpc(HttpExchange exchange, boolean keyphrases) throws IOException {
        String body = StubServer.body(exchange);
        String id = jsonString(body, "id");
        String ua = exchange.getRequestHeaders().getFirst("User-Agent");
        if (ua == null || !ua.startsWith("Yahoo AppID: ") || ua.length() <= "Yahoo AppID: ".length()) {
            StubServer.send(exchange, 401, "application/json",
                    "{\"id\":" + quote(id) + ",\"jsonrpc\":\"2.0\",\"error\":{\"code\":-32600,\"message\":\"no AppID\"}}");
            return;
        }
        String text = jsonString(body, "q");
        if (text == null) {
            StubServer.send(exchange, 200, "application/json",
                    "{\"id\":" + quote(id) + ",\"jsonrpc\":\"2.0\",\"error\":{\"code\":-32602,\"message\":\"params.q is missing\"}}");
            return;
        }
        List<String> tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(text);
        while (m.find()) {
            tokens.add(m.group());
        }
        StringBuilder result = new StringBuilder();
        if (keyphrases) {
            // Content words (no symbols, no hiragana particles, no stop words, no single Latin letters),
            // scored by how often they occur; the most frequent scores 100.
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (String token : tokens) {
                String kind = partOfSpeech(token);
                if (kind.equals("noun") && !STOPWORDS.contains(token.toLowerCase(Locale.ROOT))
                        && !(token.length() == 1 && token.matches("\\p{IsLatin}"))) {
                    counts.put(token, counts.containsKey(token) ? counts.get(token) + 1 : 1);
                }
            }
            List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
            entries.sort(new Comparator<Map.Entry<String, Integer>>() {
                @Override
                public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                    return b.getValue() - a.getValue();
                }
            });
            int max = entries.isEmpty() ? 1 : entries.get(0).getValue();
            result.append("\"phrases\":[");
            for (int i = 0; i < entries.size() && i < 10; i++) {
                result.append(i > 0 ? "," : "").append("{\"text\":").append(quote(entries.get(i).getKey()))
                        .append(",\"score\":").append(100 * entries.get(i).getValue() / max).append("}");
            }
        } else {
            result.append("\"tokens\":[");
            for (int i = 0; i < tokens.size(); i++) {
                String token = tokens.get(i);
                result.append(i > 0 ? "," : "").append("[").append(quote(token)).append(",").append(quote(token))
                        .append(",").append(quote(token.toLowerCase(Locale.ROOT))).append(",")
                        .append(quote(partOfSpeech(token))).append("]");
            }
        }
        StubServer.send(exchange, 200, "application/json",
                "{\"id\":" + quote(id) + ",\"jsonrpc\":\"2.0\",\"result\":{" + result + "]}}");
    }

    static String partOfSpeech(String token) {
        if (token.matches("\\p{Nd}+")) {
            return "numeral";
        }
        if (token.matches("\\p{IsHiragana}+")) {
            return "particle";
        }
        return token.matches("[\\p{L}\\p{Nd}'’ー-]+") ? "noun" : "symbol";
    }

    /** The string value of the first "name": "..." member in the JSON text, unescaped; null without one. */
    static String jsonString(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:\\\\.|[^\"\\\\])*)\"").matcher(json);
        if (!m.find()) {
            return null;
        }
        String s = m.group(1);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) {
                out.append(c);
                continue;
            }
            char e = s.charAt(++i);
            switch (e) {
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'u': out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                default: out.append(e);
            }
        }
        return out.toString();
    }

    static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
