package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import app.parser.JsonParser;

import java.io.StringReader;

import org.junit.Test;

public class JsonTest {

    @Test
    public void parseAndWriteRoundTrip() {
        String text = "{\"z\":{\"b\":[1,-2.50,3E+2,true,false,null,[]],\"a\":{}},"
            + "\"s\":\"q\\\"b\\\\n\\nt\\tu\\u00e9\\u0001/\",\"big\":12345678901234567890,\"n\":null}";
        Dict dict = JsonParser.create(new StringReader(" \n" + text + "\t")).parseObject();

        assertEquals("q\"b\\n\nt\tu\u00e9\u0001/", dict.get("s").asString());
        assertEquals(1L, ((DictArray) dict.get("z").asDict().get("b")).items.get(0).asNumber());
        assertNull(dict.get("n"));
        // key order kept; escapes written back, a printable character plain
        assertEquals(text.replace("\\u00e9", "\u00e9"), dict.toString());

        dict.putString("s", "<\u2028>");
        dict.putNumber("z", 7);
        dict.remove("big");
        assertEquals("{\"z\":7,\"s\":\"<\\u2028>\",\"n\":null}", dict.toString());
    }

    @Test
    public void malformedTextThrowsParseException() {
        String[] bad = {"", "{", "{\"a\":1,}", "[1 2]", "{\"a\" 1}", "{a:1}", "\"open", "\"\\x\"",
            "tru", "01", "1.", "-", "{} {}", "'a'", "[\"tab\there\"]"};
        for (String text : bad) {
            try {
                JsonParser.parse(new StringReader(text));
                fail("parsed: " + text);
            } catch (ParseException expected) {
            }
        }
        try {
            JsonParser.create(new StringReader("[1]")).parseObject();
            fail("an array parsed as an object");
        } catch (ParseException expected) {
        }
    }
}
