/*
 * Serializes a tree of JSON entries to compact JSON text, with no spaces or line breaks, by a
 * depth-first walk. write is the entry point: it calls the recursive writeValue and rethrows any
 * IOException from the Writer as the unchecked ParseException, which lets JsonEntry.toString use
 * it with a StringWriter. writeValue handles null, objects, arrays and scalar values, and every
 * object key and string value passes through writeString for quoting and escaping.
 */
package app.json;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/** Writes a JSON value as compact JSON text. */
public class JsonWriter {

    public JsonWriter() {
    }

    /** A failure of the writer is thrown as ParseException. */
    public void write(final JsonEntry entry, final Writer out) {
        try {
            writeValue(entry, out);
        } catch (IOException e) {
            throw new ParseException(e);
        }
    }

    private void writeValue(final JsonEntry entry, final Writer out) throws IOException {
        if (entry == null) {
            out.write("null");
        } else if (entry instanceof Dict) {
            out.write('{');
            // first keeps the comma out before the first member, so two members give {"a":1,"b":2}
            // and an empty map gives {}; members come out in the map's iteration order.
            boolean first = true;
            for (final Map.Entry<String, JsonEntry> member : ((Dict) entry).map.entrySet()) {
                if (!first) {
                    out.write(',');
                }
                first = false;
                writeString(member.getKey(), out);
                out.write(':');
                writeValue(member.getValue(), out);
            }
            out.write('}');
        } else if (entry instanceof DictArray) {
            out.write('[');
            boolean first = true;
            for (final JsonEntry item : ((DictArray) entry).items) {
                if (!first) {
                    out.write(',');
                }
                first = false;
                writeValue(item, out);
            }
            out.write(']');
        } else {
            // Any other entry is cast to DictString; a number or boolean value is written by its
            // toString, so Boolean true gives true and Integer 5 gives 5.
            final Object value = ((DictString) entry).value;
            if (value instanceof String) {
                writeString((String) value, out);
            } else {
                out.write(value.toString());
            }
        }
    }

    private static void writeString(final String s, final Writer out) throws IOException {
        out.write('"');
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            switch (c) {
                case '"': out.write("\\\""); break;
                case '\\': out.write("\\\\"); break;
                case '\n': out.write("\\n"); break;
                case '\r': out.write("\\r"); break;
                case '\t': out.write("\\t"); break;
                case '\b': out.write("\\b"); break;
                case '\f': out.write("\\f"); break;
                default:
                    // other control characters, and the line separators that break script text
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        // Writes a backslash, a u and four lowercase hex digits, so the char with
                        // code 31 becomes the six characters backslash, u, 0, 0, 1, f.
                        out.write(String.format("\\u%04x", (int) c));
                    } else {
                        out.write(c);
                    }
            }
        }
        out.write('"');
    }
}
