/*
 * Turns a character stream into a tree of Dict, DictArray and DictString values by recursive
 * descent, reading one character ahead. parseValue picks a branch from the first non-space
 * character and recurses for each member or element, while readString, readNumber and readWord
 * consume the scalar tokens. peek and next share the one buffered character, and position counts
 * consumed characters so errors can say where they happened. parse and parseObject both end with
 * expectEnd, so only whitespace may follow the value.
 */
package app.parser;

import app.json.Dict;
import app.json.DictArray;
import app.json.DictString;
import app.json.JsonEntry;
import app.json.ParseException;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;

/** Reads JSON text (RFC 8259). Malformed text, or a failing reader, throws ParseException. */
public class JsonParser {

    private final Reader reader;
    /**
     * Holds the character peek read that next has not consumed yet; -2 means nothing is buffered
     * and cannot clash with read's -1 for end of stream.
     */
    private int peeked = -2;
    private int position;

    private JsonParser(final Reader reader) {
        this.reader = reader;
    }

    /**
     * Gives a parser whose parseObject reads the reader's whole text as one object.
     */
    public static JsonParser create(final Reader reader) {
        return new JsonParser(reader);
    }

    /** The one value of the whole text; JSON null gives null. */
    public static JsonEntry parse(final Reader reader) {
        final JsonParser parser = new JsonParser(reader);
        final JsonEntry entry = parser.parseValue();
        // Without this check a text such as "1 2" would give 1 and silently drop the rest.
        parser.expectEnd();
        return entry;
    }

    /** The whole text, which must be one JSON object. */
    public Dict parseObject() {
        final JsonEntry entry = parseValue();
        if (!(entry instanceof Dict)) {
            throw error("expected an object");
        }
        expectEnd();
        return (Dict) entry;
    }

    private void expectEnd() {
        if (skipSpace() != -1) {
            throw error("text after the value");
        }
    }

    /**
     * Leading whitespace is skipped here, so callers may call it with space still pending; JSON
     * null comes back as a Java null.
     */
    private JsonEntry parseValue() {
        final int c = skipSpace();
        switch (c) {
            case '{': {
                next();
                final Dict dict = new Dict();
                if (skipSpace() == '}') {
                    next();
                    return dict;
                }
                // Each round reads a name, a colon, a value and one separator; after a comma a
                // quoted name is required, so a trailing comma as in {"a":1,} fails with "expected
                // a name".
                while (true) {
                    if (skipSpace() != '"') {
                        throw error("expected a name");
                    }
                    next();
                    final String key = readString();
                    if (skipSpace() != ':') {
                        throw error("expected ':'");
                    }
                    next();
                    dict.put(key, parseValue());
                    final int end = skipSpace();
                    // The separator is consumed before it is checked, so on an error position
                    // already counts it.
                    next();
                    if (end == '}') {
                        return dict;
                    }
                    if (end != ',') {
                        throw error("expected ',' or '}'");
                    }
                }
            }
            case '[': {
                next();
                final DictArray array = new DictArray();
                if (skipSpace() == ']') {
                    next();
                    return array;
                }
                while (true) {
                    // A trailing comma, as in [1,], reaches parseValue with ']' and fails as
                    // "unexpected character".
                    array.add(parseValue());
                    final int end = skipSpace();
                    next();
                    if (end == ']') {
                        return array;
                    }
                    if (end != ',') {
                        throw error("expected ',' or ']'");
                    }
                }
            }
            case '"':
                next();
                return new DictString(readString());
            case 't':
                readWord("true");
                return new DictString(Boolean.TRUE);
            case 'f':
                readWord("false");
                return new DictString(Boolean.FALSE);
            case 'n':
                readWord("null");
                return null;
            default:
                // Only a minus or a digit can start a number; a leading '+' or '.' falls through
                // to the error.
                if (c == '-' || (c >= '0' && c <= '9')) {
                    return new DictString(readNumber());
                }
                throw error(c == -1 ? "unexpected end" : "unexpected character");
        }
    }

    /** Reads up to and past the closing quote; the opening one is consumed. */
    private String readString() {
        final StringBuilder sb = new StringBuilder();
        while (true) {
            final int c = next();
            if (c == '"') {
                return sb.toString();
            }
            // Raw control characters below 0x20, such as a literal newline, must be escaped in
            // JSON; end of stream (-1) is caught by the same test.
            if (c == -1 || c < 0x20) {
                throw error("unterminated string");
            }
            if (c != '\\') {
                sb.append((char) c);
                continue;
            }
            final int e = next();
            switch (e) {
                case '"': case '\\': case '/': sb.append((char) e); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u': {
                    int code = 0;
                    for (int i = 0; i < 4; i++) {
                        final int digit = Character.digit(next(), 16);
                        if (digit < 0) {
                            throw error("bad \\u escape");
                        }
                        code = code * 16 + digit;
                    }
                    sb.append((char) code);
                    break;
                }
                default:
                    throw error("bad escape");
            }
        }
    }

    /** A whole number that fits gives a Long, any other a BigDecimal. */
    private Number readNumber() {
        final StringBuilder sb = new StringBuilder();
        int c = peek();
        // Collects every character that can occur in a number and leaves checking to the pattern
        // below, so "1-2" is gathered whole and then rejected.
        while (c == '-' || c == '+' || c == '.' || c == 'e' || c == 'E' || (c >= '0' && c <= '9')) {
            sb.append((char) next());
            c = peek();
        }
        final String text = sb.toString();
        // This is JSON's number grammar: no leading zeros ("01" fails) and digits required after
        // '.' and after the exponent letter.
        if (!text.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][-+]?[0-9]+)?")) {
            throw error("bad number " + text);
        }
        // Example: "42" gives Long 42; "1.5" and "1e3" give BigDecimal; "9223372036854775808"
        // overflows Long.valueOf and falls through to BigDecimal.
        if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
            try {
                return Long.valueOf(text);
            } catch (NumberFormatException e) {
                // too long for a long
            }
        }
        return new BigDecimal(text);
    }

    /**
     * The first letter was only peeked, so the whole word is read here; "tru" followed by anything
     * else fails.
     */
    private void readWord(final String word) {
        for (int i = 0; i < word.length(); i++) {
            if (next() != word.charAt(i)) {
                throw error("expected " + word);
            }
        }
    }

    /**
     * Returns the next non-space character without consuming it, or -1 at end; only the four JSON
     * whitespace characters are skipped.
     */
    private int skipSpace() {
        int c = peek();
        while (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
            next();
            c = peek();
        }
        return c;
    }

    private int peek() {
        if (this.peeked == -2) {
            try {
                this.peeked = this.reader.read();
            } catch (IOException e) {
                // An IOException from the reader is wrapped, so callers see only ParseException.
                throw new ParseException(e);
            }
        }
        return this.peeked;
    }

    private int next() {
        final int c = peek();
        this.peeked = -2;
        // position counts consumed characters, including a -1 taken at end of stream.
        this.position++;
        return c;
    }

    private ParseException error(final String message) {
        return new ParseException(message + " at character " + this.position);
    }
}
