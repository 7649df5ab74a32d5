package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.json.Dict;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ViewUtils2Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void dictAccessorsGiveDefaultOnMissingOrMistypedValue() {
        Dict dict = ViewUtils2.parseDict("{\"s\":\"x\",\"n\":3,\"ns\":\"4\",\"bad\":\"y\",\"b\":true,\"o\":{\"k\":1},\"a\":[{\"t\":\"v\"},\"w\"]}");

        assertEquals("x", ViewUtils2.getString(dict, "s", "d"));
        assertEquals("d", ViewUtils2.getString(dict, "o", "d"));
        assertEquals("d", ViewUtils2.getString(null, "s", "d"));
        assertEquals(3, ViewUtils2.getInt(dict, "n", -1));
        assertEquals(4, ViewUtils2.getInt(dict, "ns", -1));
        assertEquals(-1, ViewUtils2.getInt(dict, "bad", -1));
        assertEquals(-1, ViewUtils2.getInt(dict, "missing", -1));
        assertTrue(ViewUtils2.getBoolean(dict, "b", false));
        assertTrue(ViewUtils2.getBoolean(dict, "a", true));
        assertEquals(1, ViewUtils2.getInt(ViewUtils2.getDict("o", dict), "k", 0));
        assertNull(ViewUtils2.getDict("s", dict));
        assertNull(ViewUtils2.getArray("o", dict));
        assertEquals("v", ViewUtils2.getString(ViewUtils2.getDictAt(ViewUtils2.getArray("a", dict), 0), "t", null));
        assertNull(ViewUtils2.getDictAt(ViewUtils2.getArray("a", dict), 1));
        assertNull(ViewUtils2.getDictAt(ViewUtils2.getArray("a", dict), 2));
        assertEquals("w", ViewUtils2.getStringAt(ViewUtils2.getArray("a", dict), 1));

        assertNull(ViewUtils2.parseDict("[1]"));
        assertNull(ViewUtils2.parseDict("{"));
        assertNotNull(ViewUtils2.parseDict("{}"));
    }

    @Test
    public void writeDictThenReadJsonKeepsTheDict() {
        File file = new File(folder.getRoot(), "state.json");
        assertNull(ViewUtils2.readJson(file));

        Dict dict = new Dict();
        dict.putString("URL", "http://a.test/");
        assertTrue(ViewUtils2.writeDict(file, dict));
        assertEquals("http://a.test/", ViewUtils2.getString(ViewUtils2.readJson(file), "URL", null));
        assertFalse(new File(folder.getRoot(), "state.json.tmp").exists());
    }

    @Test
    public void saveDataUrlWritesTheDecodedData() throws Exception {
        File file = new File(folder.getRoot(), "image.png");
        assertTrue(ViewUtils2.saveDataUrl(file, "data:image/png;base64,aGk="));
        assertEquals("hi", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertFalse(ViewUtils2.saveDataUrl(file, "http://a.test/x.png"));
    }
}
