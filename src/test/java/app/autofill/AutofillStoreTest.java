/*
 * Checks the autofill store on its executor. An entry saved through UpdateRunnable is written to
 * the storage file with its value encrypted under the store's hash. BackgroundTask with code 1
 * builds a fill script for a matching URL and returns null for any other host. BackgroundTask2
 * deletes the entry by its URL.
 */
package app.autofill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.http.AppUtils;
import app.http.ViewUtils2;
import app.json.Dict;
import app.json.DictArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Form autofill: an entry is saved with its values encrypted, fills a matching page and can be deleted. */
@RunWith(RobolectricTestRunner.class)
public class AutofillStoreTest {

    @Test
    public void savedEntryIsEncryptedFillsMatchingPagesAndIsDeleted() {
        AppUtils.init(RuntimeEnvironment.getApplication());
        AutofillStore store = AutofillStoreHolder.instance;
        // Waits for the store's earlier queued work before adding the entry.
        store.executor.submit(() -> null).takeValue();
        Dict field = new Dict();
        field.putString("type", "text");
        field.putString("name", "user");
        field.putString("action", "");
        field.putString("value", "alice");
        DictArray fields = new DictArray();
        fields.add(field);
        UrlEntry entry = new UrlEntry("https", "example.com", "login*", fields);
        store.executor.execute(new UpdateRunnable(store, null, entry, null, 0));
        // Waits for the save, so the file read below already holds the entry.
        store.executor.submit(() -> null).takeValue();

        // Reads the first field value of the first element straight from the storage file,
        // bypassing the store.
        String stored = ViewUtils2.getString(ViewUtils2.getDictAt(ViewUtils2.getArray("entries",
                ViewUtils2.getDictAt(ViewUtils2.getArray("elements", ViewUtils2.readJson(store.storageFile)), 0)), 0), "value", null);
        assertFalse("alice".equals(stored));
        assertEquals("alice", AppUtils.decrypt(stored, store.hash));

        // The query string in the URL does not stop the login* pattern from matching.
        String script = (String) store.executor.submit(new BackgroundTask(store, 1, "https://example.com/login?next=1")).takeValue();
        assertTrue(script.contains("e.value='alice';"));
        // The same path on a different host gets no script.
        assertNull(store.executor.submit(new BackgroundTask(store, 1, "https://example.org/login")).takeValue());
        // a saved address with a plus sign in its query fills that page again
        store.executor.execute(new UpdateRunnable(store, null, new UrlEntry("https", "example.com", "find?q=a+b", fields), null, 0));
        // The plus sign in the saved query still matches the identical URL.
        assertNotNull(store.executor.submit(new BackgroundTask(store, 1, "https://example.com/find?q=a+b")).takeValue());

        store.executor.execute(new BackgroundTask2(store, entry.url, null, 0));
        // Once the entry is deleted, the page that matched before gets no script.
        assertNull(store.executor.submit(new BackgroundTask(store, 1, "https://example.com/login")).takeValue());
    }
}
