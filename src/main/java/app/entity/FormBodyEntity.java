package app.entity;

import java.io.IOException;
import java.io.OutputStream;

import app.http.FormUrlEncodedInputStream;
import app.http.HttpRequest;

/**
 * A form body that is encoded while it is written, so its length is not known beforehand.
 */
public final class FormBodyEntity extends HttpRequest {
    public final FormUrlEncodedInputStream form;

    public FormBodyEntity(FormUrlEncodedInputStream form) {
        this.form = form;
    }

    @Override
    public final boolean isStreaming() {
        return true;
    }

    @Override
    public final long getContentLength() {
        return -1;
    }

    /**
     * The form can be written once: reading it uses up its params.
     */
    @Override
    public final void writeTo(OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[4096];
        int n;
        while ((n = form.read(buffer)) != -1) {
            outputStream.write(buffer, 0, n);
        }
    }
}
