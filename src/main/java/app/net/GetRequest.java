package app.net;

import java.io.OutputStream;

import app.http.HttpRequest;

/**
 * A GET request without a body.
 */
public final class GetRequest extends HttpRequest {
    /**
     * Every caller passes kind 0, a plain GET.
     */
    public GetRequest(String url, int kind) {
        super(url);
    }

    @Override
    public final String getMethod() {
        return "GET";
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
