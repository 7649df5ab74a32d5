/*
 * Checks the bookmark database. One test saves an item, finds it by guid and by URL, moves it to
 * another folder and deletes it. Another lists a folder in each sort order, and a third restores a
 * deleted bookmark from a backup copy. Saves are queued on the database's executor, so each test
 * flushes the executor before reading, and reads run as tasks on that same executor.
 */
package app.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import app.http.AppUtils;
import app.media.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkStoreTest {
    private BookmarkDatabase db;
    private FolderItem root;

    @Before
    public void setUp() {
        AppUtils.init(RuntimeEnvironment.getApplication());
        db = BookmarkStore.DATABASE;
        // The root folder, which is the parent of the items each test makes.
        root = (FolderItem) db.getAllAsync().takeValue();
    }

    /** Waits until everything queued on the database so far has run. */
    private void flush() {
        db.dbExecutor.submit(() -> null).takeValue();
    }

    /**
     * Builds a bookmark with the given name, URL, parent and visit data, saves it and waits for
     * the write, so the returned item already has its id.
     */
    private ListItem newItem(String name, String url, FolderItem parent, Integer visits, Long visitTime) {
        ListItem item = new ListItem(null, null, name, url, "", null, null, null, false, parent.id, null, null,
                visits, visitTime);
        item.saveAsync(true);
        flush();
        return item;
    }

    @Test
    public void aBookmarkIsSavedFoundMovedAndDeleted() {
        ListItem item = newItem("Example", "https://store.example/", root, null, null);
        assertNotNull(item.id);
        // Looking up the saved guid returns the item, with its name intact.
        assertEquals("Example", ((ListItem) db.removeByGuid(item.guid).takeValue()).name);
        // The URL search, run as a task with argument 3, returns a list that holds the item.
        assertTrue(((ArrayList) db.dbExecutor.submit(new ConfirmClickListener(db, "https://store.example/", 3))
                .takeValue()).contains(item));

        // QueryTask with argument 6 returns the folder used here as the target of the move.
        FolderItem unclassified = (FolderItem) db.dbExecutor.submit(new QueryTask(db, 6)).takeValue();
        item.parentId = unclassified.id;
        item.saveAsync(true);
        flush();
        // reorder with index 0 and null returns the folder's children, so the item is now under
        // the new folder and no longer under the root.
        assertTrue(((ArrayList) db.reorder(unclassified, 0, null).takeValue()).contains(item));
        assertFalse(((ArrayList) db.reorder(root, 0, null).takeValue()).contains(item));

        String guid = item.guid;
        item.delete();
        flush();
        // After the delete, the lookup by guid yields null.
        assertNull(db.removeByGuid(guid).takeValue());
    }

    @Test
    public void aFolderIsListedInEachSortOrder() {
        FolderItem folder = BookmarkDatabase.newFolder();
        folder.name = "Sorted";
        folder.parentId = root.id;
        folder.saveAsync(true);
        flush();
        ListItem b = newItem("b", "https://c.example/", folder, 2, 300L);
        ListItem c = newItem("c", "https://a.example/", folder, 3, 100L);
        ListItem a = newItem("a", "https://b.example/", folder, 1, 200L);
        FolderItem sub = BookmarkDatabase.newFolder();
        sub.name = "z";
        sub.parentId = folder.id;
        sub.saveAsync(true);
        flush();
        // The children are set by hand to the manual order c, z, a, b.
        folder.children = new LinkedList<>(Arrays.asList(c.id, sub.id, a.id, b.id));

        // Each row holds an order name and then the expected names. The subfolder z comes first in
        // every order except MANUAL. For example, the visit times are c 100, a 200 and b 300, so
        // VISIT_TIME_ASC gives z, c, a, b.
        String[][] expected = {
            {"MANUAL", "c", "z", "a", "b"},
            {"NAME_ASC", "z", "a", "b", "c"},
            {"NAME_DESC", "z", "c", "b", "a"},
            {"URL_ASC", "z", "c", "a", "b"},
            {"URL_DESC", "z", "b", "a", "c"},
            {"VISIT_TIME_ASC", "z", "c", "a", "b"},
            {"VISIT_TIME_DESC", "z", "b", "a", "c"},
            {"VISIT_COUNT_ASC", "z", "a", "b", "c"},
            {"VISIT_COUNT_DESC", "z", "c", "b", "a"},
        };
        for (String[] order : expected) {
            Constants.defaultInstance.folderSortOrder.setValue(order[0]);
            List<String> names = new ArrayList<>();
            for (BookmarkItem child : folder.listChildren()) {
                names.add(child.name);
            }
            // The order name is the assertion message, so a failure reports which order broke.
            assertEquals(order[0], Arrays.asList(order).subList(1, 5), names);
        }
    }

    @Test
    public void theBookmarksBackupBringsBackADeletedBookmark() {
        ListItem item = newItem("Kept", "https://backup.example/", root, null, null);
        File file = new File(AppUtils.appContext.getCacheDir(), db.getName());
        // validate is given a file named after the database in the cache folder and succeeds; the
        // restore below reads that same file.
        assertTrue(db.validate(file));
        item.delete();
        flush();

        // restore gets the file together with its URI and the content resolver, and reports
        // success.
        assertTrue(db.restore(file, AppUtils.appContext.getContentResolver(), Uri.fromFile(file)));
        ArrayList found = (ArrayList) db.dbExecutor.submit(new ConfirmClickListener(db, "https://backup.example/", 3)).takeValue();
        // The bookmark deleted after the backup is found again, with its name.
        assertEquals("Kept", ((ListItem) found.get(0)).name);
    }
}
