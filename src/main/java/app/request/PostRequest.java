package app.request;

import java.io.OutputStream;

import app.http.HttpRequest;

/**
 * A POST request; its body is set in entity.
 */
public final class PostRequest extends HttpRequest {
    public PostRequest(String url) {
        super(url);
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final void setHighlighted(boolean highlighted) {
    }

    @Override
    public final void onDrop(Object obj) {
    }

    @Override
    public final void finish() {
    }

    @Override
    public final boolean isStreaming() {
        return false;
    }

    @Override
    public final long getContentLength() {
        return 0;
    }

    @Override
    public final void writeTo(OutputStream outputStream) {
    }
}
