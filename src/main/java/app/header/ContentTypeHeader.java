package app.header;

/** The Content-Type of a request body, sent by ViewUtils2.execute. */
public final class ContentTypeHeader {
    public final String value;

    public ContentTypeHeader(String value) {
        this.value = value;
    }
}
