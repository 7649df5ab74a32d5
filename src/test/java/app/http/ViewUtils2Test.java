/*
 * Exercises two ViewUtils2 helpers without Android. The first saves a data URL to a file. The
 * second executes an HTTP request against a local JDK HttpServer, which echoes back the
 * User-Agent, the Content-Type and the body it received. TestRequest serves both as the request
 * and, when built with a body, as its entity, so one class covers requests with and without a
 * payload.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
    public void saveDataUrlWritesTheDecodedData() throws Exception {
        File file = new File(folder.getRoot(), "image.png");
        // The call must return true and the file must hold the decoded text asserted next, while a
        // URL that is not a data URL makes saveDataUrl return false.
        assertTrue(ViewUtils2.saveDataUrl(file, "data:image/png;base64,aGk="));
        assertEquals("hi", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertFalse(ViewUtils2.saveDataUrl(file, "http://a.test/x.png"));
    }

    @Test
    public void executeSendsUserAgentAndBody() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress() below when
        // building the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
            // The reply joins both headers and the body with '|', so one string comparison checks
            // all three; a missing header would show up as the text null.
            byte[] reply = (exchange.getRequestHeaders().getFirst("User-Agent") + "|"
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "|" + body).getBytes("UTF-8");
            // Sending the exact length makes the response a fixed-length body rather than a
            // chunked one.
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

            // Only /echo has a context, so the server answers /missing with 404, and isSuccess
            // must then be false.
            assertFalse(ViewUtils2.execute(new TestRequest(base + "/missing"), "UA/1").isSuccess());
        } finally {
            // Stopping with a delay of 0 frees the port at once, even when an assertion above has
            // failed.
            server.stop(0);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A request, or with a body the entity of one. */
    private static final class TestRequest extends HttpRequest {
        /**
         * Null for a bare request; getContentLength and writeTo dereference it, so only an
         * instance built with a body can act as an entity.
         */
        private final byte[] body;

        TestRequest(String url) {
            super(url);
            this.body = null;
        }

        /**
         * Uses HttpRequest's no-argument constructor, so this instance has no URL; the content
         * type passed to setStringBody is what the echo handler sees in Content-Type.
         */
        TestRequest(byte[] body, String contentType) {
            this.body = body;
            setStringBody(contentType);
        }

        @Override public void setHighlighted(boolean highlighted) { }
        @Override public void onDrop(Object obj) { }
        @Override public void finish() { }
        /**
         * isStreaming returning false goes with getContentLength giving the array's length: the
         * body has a known size and writeTo sends it in a single write.
         */
        @Override public boolean isStreaming() { return false; }
        @Override public long getContentLength() { return body.length; }
        @Override public void writeTo(OutputStream outputStream) throws IOException { outputStream.write(body); }
    }
}
