/*
 * Encodes the text once, in the constructor, so the reported length always equals the bytes
 * writeTo sends and the body can be written again.
 */
package app.entity;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import app.http.HttpRequest;

/**
 * A request body holding text, encoded in the given charset.
 */
public class TextEntity extends HttpRequest {
    public final byte[] content;

    public TextEntity(String text, String charset) throws UnsupportedEncodingException {
        // An unknown charset name fails here, before any request uses the body.
        content = text.getBytes(charset);
    }

    @Override
    public final long getContentLength() {
        return content.length;
    }

    @Override
    public final void writeTo(OutputStream outputStream) throws IOException {
        outputStream.write(content);
    }
}
