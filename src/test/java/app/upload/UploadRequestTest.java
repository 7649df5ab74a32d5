/*
 * Checks that UploadRequest.call() returns the downloaded file's name. For an HTTP URL the name
 * comes from the server's Content-Disposition header, and for a data URL it is built from the MIME
 * type. The HTTP test runs a local HttpServer that answers "wrong.pdf" unless the request carried
 * the exact Referer passed to the constructor, so the assertion also proves that the referer is
 * sent.
 */
package app.upload;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadRequestTest {

    @Test
    public void nameComesFromTheServersDisposition() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress() to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/get", exchange -> {
            String referer = exchange.getRequestHeaders().getFirst("Referer");
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + ("https://page.example/".equals(referer) ? "report.pdf" : "wrong.pdf") + "\"");
            // The declared length of 3 matches the three bytes of "abc" written next.
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("abc".getBytes());
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/get?id=7";
            assertEquals("report.pdf", new UploadRequest(url, null, null, "https://page.example/", "UA/1").call());
        } finally {
            // Stopping in finally releases the port even when the assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void dataUrlIsNamedByItsType() {
        assertEquals("downloadfile.png", new UploadRequest("data:image/png;base64,iVBORw0KGgo=", null, "image/png", null, "UA/1").call());
    }
}
