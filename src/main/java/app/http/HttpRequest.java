/*
 * Base for requests and bodies, where most methods are no-op hooks for subclasses. The field
 * connection holds an HttpURLConnection opened by the URL constructor, or a ContentTypeHeader
 * after setStringBody. The URL constructor sets the request method from getMethod; the base
 * version returns '', which leaves the connection's default method.
 */
package app.http;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.header.ContentTypeHeader;

public abstract class HttpRequest {
    public Object connection;
    /** The body sent by ViewUtils2.execute; null for none. */
    public HttpRequest entity;

    public HttpRequest() {
        connection = null;
    }

    public void setHighlighted(boolean highlighted) {
    }

    public void onDrop(Object obj) {
    }

    public String getMethod() {
        return "";
    }

    public void release() {
    }

    public void finish() {
    }

    public HttpRequest(String url) {
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            connection = httpURLConnection;
            String method = getMethod();
            if (!TextUtils.isEmpty(method)) {
                httpURLConnection.setRequestMethod(method);
            }
        } catch (IOException e) {
            e.printStackTrace();
            connection = null;
        }
    }

    /**
     * Works only while connection holds the HttpURLConnection from the URL constructor.
     */
    public void setHeader(String name, String value) {
        ((HttpURLConnection) connection).setRequestProperty(name, value);
    }

    public boolean isStreaming() {
        return false;
    }

    public long getContentLength() {
        return 0;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
    }

    /**
     * Streaming bodies refuse this call with an exception; other bodies have nothing to release
     * here.
     */
    public void consumeContent2() throws IOException {
        if (isStreaming()) {
            throw new UnsupportedOperationException("streaming entity does not implement consumeContent()");
        }
    }

    public void setStringBody(String contentType) {
        // A null content type clears the field.
        connection = contentType != null ? new ContentTypeHeader(contentType) : null;
    }
}
