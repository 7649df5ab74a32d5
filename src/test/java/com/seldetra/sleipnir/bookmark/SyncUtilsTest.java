/*
 * Runs SyncUtils.nativeMerge as a three-way merge of base, local and server bookmark documents,
 * and checks nativeValidate's result codes. doc and item build the JSON as text, and items parses
 * a merged result back so that entries can be looked up by guid. The merge cases cover additions
 * on either side, a removal on one side of an item the other side left unchanged, edits on both
 * sides, an edit against a removal, and a removed label that items still reference. Each
 * successful merge is also expected to validate as 0.
 */
package com.seldetra.sleipnir.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.junit.Test;

import app.json.Dict;
import app.parser.JsonParser;

/** The merge and validation that the sync runs on bookmark documents (META, Items, TreeStructures). */
public class SyncUtilsTest {
    static final String ROOT = "{00000000-0000-0000-1000-000000000001}";
    static final String LABELS = "{00000000-0000-0000-2000-000000000001}";

    /** A document with the two roots, the given items (guid, name, update time) under the root folder, and labels. */
    static String doc(String items, String rootChildren, String labelChildren) {
        // The items text is spliced in right after the two permanent roots. Each item starts with
        // its own comma, so an empty string leaves only the roots. rootChildren and labelChildren
        // are the raw contents of the two TreeStructures arrays.
        return "{\"META\":{\"API_VERSION\":3,\"CHECK_REF\":[\"label\"]},\"Items\":{"
                + "\"" + ROOT + "\":{\"type\":\"folder\",\"name\":\"FENRIRFOLDER\",\"permanent\":1},"
                + "\"" + LABELS + "\":{\"type\":\"group\",\"name\":\"FENRIRFSLABELS\",\"permanent\":1}" + items
                + "},\"TreeStructures\":{\"" + ROOT + "\":[" + rootChildren + "],\"" + LABELS + "\":[" + labelChildren + "]}}";
    }

    static String item(String guid, String name, int time, String labels) {
        // The URI is derived from the guid, so every item gets a distinct one. labels is the raw
        // inside of a JSON array, for example "\"t\"" for one label, or "" for none.
        return ",\"" + guid + "\":{\"type\":\"item\",\"name\":\"" + name + "\",\"lastupdatetime\":" + time
                + ",\"uri\":\"https://" + guid + ".example/\",\"label\":[" + labels + "]}";
    }

    static Dict items(String merged) {
        // Parses the whole merged text and returns only its Items object.
        return JsonParser.create(new StringReader(merged)).parseObject().get("Items").asDict();
    }

    @Test
    public void mergeTakesEachSidesAdditionsEditsAndRemovals() {
        // Base has a and b. Local edits a at time 5, keeps b and adds l. Server keeps a unchanged,
        // drops b and adds s.
        String base = doc(item("a", "A", 1, "") + item("b", "B", 1, ""), "\"a\",\"b\"", "");
        String local = doc(item("a", "A2", 5, "") + item("b", "B", 1, "") + item("l", "L", 5, ""), "\"l\",\"a\",\"b\"", "");
        String server = doc(item("a", "A", 1, "") + item("s", "S", 4, ""), "\"a\",\"s\"", "");

        String merged = SyncUtils.nativeMerge(base, local, server);

        Dict items = items(merged);
        assertEquals("A2", items.get("a").asDict().get("name").asString());
        assertTrue(items.map.containsKey("l"));
        assertTrue(items.map.containsKey("s"));
        // b was removed on the server and left unchanged locally, so the removal is taken.
        assertFalse("removed on the server, unchanged here", items.map.containsKey("b"));
        // The root keeps local's order, l then a, with b removed and server's new s placed after
        // a.
        assertTrue(merged.contains("\"" + ROOT + "\":[\"l\",\"a\",\"s\"]"));
        // 0 is the code that validate gives a well-formed document.
        assertEquals(0, SyncUtils.nativeValidate(merged));
    }

    @Test
    public void mergeOfBothSidesEditsKeepsTheLaterAndAnEditBeatsARemoval() {
        // Both sides edit a, locally at time 5 and on the server at time 9. b is removed locally
        // but edited on the server.
        String base = doc(item("a", "A", 1, "") + item("b", "B", 1, ""), "\"a\",\"b\"", "");
        String local = doc(item("a", "local", 5, ""), "\"a\"", "");
        String server = doc(item("a", "server", 9, "") + item("b", "B2", 3, ""), "\"a\",\"b\"", "");

        Dict items = items(SyncUtils.nativeMerge(base, local, server));

        // The server's edit has the later time, 9 against 5, so its name wins.
        assertEquals("server", items.get("a").asDict().get("name").asString());
        // b survives with the server's edit, because an edit beats a removal.
        assertEquals("B2", items.get("b").asDict().get("name").asString());
    }

    @Test
    public void mergeDropsReferencesToARemovedLabel() {
        String label = ",\"t\":{\"type\":\"label\",\"name\":\"T\",\"lastupdatetime\":1}";
        String base = doc(label + item("a", "A", 1, "\"t\""), "\"a\"", "\"t\"");
        String local = doc(label + item("a", "A", 1, "\"t\""), "\"a\"", "\"t\"");
        // The server drops label t from both Items and the labels tree, while a still lists it.
        String server = doc(item("a", "A", 1, "\"t\""), "\"a\"", "");

        String merged = SyncUtils.nativeMerge(base, local, server);

        // a's label array is emptied, so it no longer points at the removed t.
        assertEquals("[]", items(merged).get("a").asDict().get("label").toString());
        assertEquals(0, SyncUtils.nativeValidate(merged));
    }

    @Test
    public void validateNamesWhatIsWrong() {
        // Code 1 is for text that does not parse. Code 2 is for a document with only Items.
        assertEquals(1, SyncUtils.nativeValidate("not json"));
        assertEquals(2, SyncUtils.nativeValidate("{\"Items\":{}}"));
        // Code 3 is for a tree entry whose guid is missing from Items, and also for a guid listed
        // twice in one tree.
        assertEquals(3, SyncUtils.nativeValidate(doc("", "\"missing\"", "")));
        assertEquals(3, SyncUtils.nativeValidate(doc(item("a", "A", 1, ""), "\"a\",\"a\"", "")));
        // Code 4 is for an item whose label list names a guid that is not among the Items.
        assertEquals(4, SyncUtils.nativeValidate(doc(item("a", "A", 1, "\"gone\""), "\"a\"", "")));
    }
}
