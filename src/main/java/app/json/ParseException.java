package app.json;

/** Malformed JSON text, or a failure of the reader or writer underneath. */
public class ParseException extends RuntimeException {

    public ParseException(final String message) {
        super(message);
    }

    public ParseException(final Throwable cause) {
        super(cause);
    }
}
