package app.json;

import java.io.StringWriter;

/** A JSON value: a Dict, a DictArray or a DictString. JSON null is Java null. */
public abstract class JsonEntry {

    public Dict asDict() {
        throw new IllegalStateException("Not a JSON object: " + this);
    }

    public String asString() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    public Number asNumber() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    public double asDouble() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    public boolean asBoolean() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    /** The JSON text of this value. */
    @Override
    public String toString() {
        final StringWriter writer = new StringWriter();
        new JsonWriter().write(this, writer);
        return writer.toString();
    }
}
