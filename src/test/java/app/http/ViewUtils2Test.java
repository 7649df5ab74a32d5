package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.json.Dict;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ViewUtils2Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void dictAccessorsGiveDefaultOnMissingOrMistypedValue() {
        Dict dict = ViewUtils2.parseDict("{\"s\":\"x\",\"n\":3,\"ns\":\"4\",\"bad\":\"y\",\"b\":true,\"o\":{\"k\":1},\"a\":[{\"t\":\"v\"},\"w\"]}");

        assertEquals("x", ViewUtils2.getString(dict, "s", "d"));
        assertEquals("d", ViewUtils2.getString(dict, "o", "d"));
        assertEquals("d", ViewUtils2.getString(null, "s", "d"));
        assertEquals(3, ViewUtils2.getInt(dict, "n", -1));
        assertEquals(4, ViewUtils2.getInt(dict, "ns", -1));
        assertEquals(-1, ViewUtils2.getInt(dict, "bad", -1));
        assertEquals(-1, ViewUtils2.getInt(dict, "missing", -1));
        assertTrue(ViewUtils2.getBoolean(dict, "b", false));
        assertTrue(ViewUtils2.getBoolean(dict, "a", true));
        assertEquals(1, ViewUtils2.getInt(ViewUtils2.getDict("o", dict), "k", 0));
        assertNull(ViewUtils2.getDict("s", dict));
        assertNull(ViewUtils2.getArray("o", dict));
        assertEquals("v", ViewUtils2.getString(ViewUtils2.getDictAt(ViewUtils2.getArray("a", dict), 0), "t", null));
        assertNull(ViewUtils2.getDictAt(ViewUtils2.getArray("a", dict), 1));
        assertNull(ViewUtils2.getDictAt(ViewUtils2.getArray("a", dict), 2));
        assertEquals("w", ViewUtils2.getStringAt(ViewUtils2.getArray("a", dict), 1));

        assertNull(ViewUtils2.parseDict("[1]"));
        assertNull(ViewUtils2.parseDict("{"));
        assertNotNull(ViewUtils2.parseDict("{}"));
    }

    @Test
    public void writeDictThenReadJsonKeepsTheDict() {
        File file = new File(folder.getRoot(), "state.json");
        assertNull(ViewUtils2.readJson(file));

        Dict dict = new Dict();
        dict.putString("URL", "http://a.test/");
        assertTrue(ViewUtils2.writeDict(file, dict));
        assertEquals("http://a.test/", ViewUtils2.getString(ViewUtils2.readJson(file), "URL", null));
        assertFalse(new File(folder.getRoot(), "state.json.tmp").exists());
    }

    @Test
    public void saveDataUrlWritesTheDecodedData() throws Exception {
        File file = new File(folder.getRoot(), "image.png");
        assertTrue(ViewUtils2.saveDataUrl(file, "data:image/png;base64,aGk="));
        assertEquals("hi", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertFalse(ViewUtils2.saveDataUrl(file, "http://a.test/x.png"));
    }

    @Test
    public void executeSendsUserAgentAndBody() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
            byte[] reply = (exchange.getRequestHeaders().getFirst("User-Agent") + "|"
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "|" + body).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            TestRequest request = new TestRequest(base + "/echo");
            request.entity = new TestRequest("a=1".getBytes("UTF-8"), "application/x-www-form-urlencoded");
            HttpResponse response = ViewUtils2.execute(request, "UA/1");
            assertTrue(response.isSuccess());
            assertEquals("UA/1|application/x-www-form-urlencoded|a=1", response.readString());

            assertFalse(ViewUtils2.execute(new TestRequest(base + "/missing"), "UA/1").isSuccess());
        } finally {
            server.stop(0);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A request, or with a body the entity of one. */
    private static final class TestRequest extends HttpRequest {
        private final byte[] body;

        TestRequest(String url) {
            super(url);
            this.body = null;
        }

        TestRequest(byte[] body, String contentType) {
            this.body = body;
            setStringBody(contentType);
        }

        @Override public void setHighlighted(boolean highlighted) { }
        @Override public void onDrop(Object obj) { }
        @Override public void finish() { }
        @Override public boolean isStreaming() { return false; }
        @Override public long getContentLength() { return body.length; }
        @Override public void writeTo(OutputStream outputStream) throws IOException { outputStream.write(body); }
    }
}
