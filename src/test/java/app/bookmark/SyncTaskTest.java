/*
 * Runs the account and bookmark sync tasks synchronously against the hosts StubHosts installs, and
 * judges each run by its errorMessage and by the server copy fetched with SyncClient.sendRequest.
 * setUp turns sync on, clears the credentials on the shared SyncSession.client and takes the
 * shared BookmarkStore.DATABASE, so each test signs up its own account before using it. The second
 * test uploads an edited bookmark tree as a second client, "other", between two syncs, so the
 * second sync has to merge remote and local additions.
 */
package app.bookmark;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.http.AppUtils;
import app.http.Environment2;
import app.http.FormUrlEncodedInputStream;
import app.http.SyncClient;
import app.json.Dict;
import app.json.DictArray;
import app.json.DictString;
import app.pass.settings.PassSignupTask;
import app.sync.SyncSession;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubHosts;

/** Sign-up, sign-in and bookmark sync against the sync stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class SyncTaskTest {
    private BookmarkDatabase db;

    @Before
    public void setUp() throws Exception {
        StubHosts.install();
        AppUtils.init(RuntimeEnvironment.getApplication());
        Environment2.INSTANCE.syncEnabled.setValue(true);
        // The client lives in SyncSession and outlasts a test, so credentials left by an earlier
        // test are cleared here.
        SyncSession.client.username = null;
        SyncSession.client.password = null;
        db = BookmarkStore.DATABASE;
    }

    /** Runs the task's work as the sync worker does; gives its error message (null on success). */
    private static String run(BaseSyncTask task) {
        // Calls doInBackground on the test thread and never calls onPostExecute, so errorMessage
        // can be read as soon as the work returns.
        task.doInBackground();
        return task.errorMessage;
    }

    private static String sync() {
        // MANUAL_SYNC picks the manual mode; the empty onPostExecute leaves nothing to run after
        // the work, and the caller reads only errorMessage.
        return run(new SyncTask(SyncMode.MANUAL_SYNC) {
            @Override
            public void onPostExecute() {
            }
        });
    }

    private boolean hasBookmark(String url) {
        // Submits a ConfirmClickListener lookup for url to the database executor and blocks on
        // takeValue; the result is cast to a raw ArrayList, and a non-empty list means the
        // bookmark is present.
        return !((ArrayList) db.dbExecutor.submit(new ConfirmClickListener(db, url, 3)).takeValue()).isEmpty();
    }

    /** A bookmark in the root folder, saved as the bookmark editor saves it. */
    public static void addBookmark(String name, String url) {
        BookmarkDatabase db = BookmarkStore.DATABASE;
        // getAllAsync resolves to the root FolderItem, whose id becomes the new item's parent.
        FolderItem root = (FolderItem) db.getAllAsync().takeValue();
        new ListItem(null, null, name, url, "", null, null, null, false, root.id, null, null, null, null).saveAsync(true);
        // Waiting on an empty task submitted to dbExecutor acts as a barrier, so work queued on
        // that executor before it is done before the caller syncs or queries.
        db.dbExecutor.submit(() -> null).takeValue();
    }

    @Test
    public void signUpThenTheNewAccountSignsIn() {
        // null from both tasks means neither set an error message; the sign-in reuses the name and
        // password just registered.
        assertNull(run(new PassSignupTask(null, "alice", "pw", "alice@mail.example", "alice", "pw")));
        assertNull(run(new AccountSyncTask("alice", "pw", null)));
    }

    @Test
    public void bookmarksSyncBothWaysAndASecondDevicesChangeIsMerged() {
        assertNull(run(new PassSignupTask(null, "bob", "pw", "bob@mail.example", "bob", "pw")));
        SyncClient client = SyncSession.client;
        // login() builds its form from these two fields, and sync() works through the same shared
        // client.
        client.username = "bob";
        client.password = "pw";
        addBookmark("Mine", "https://mine.example/");

        assertNull(sync());
        // Fetching the server copy with the same credentials confirms that the first sync uploaded
        // the local bookmark.
        Dict stored = SyncClient.sendRequest("https://api.bookmarks.example/sync/get/", login()).getBookmarks();
        assertTrue(stored.toString().contains("https://mine.example/"));

        // Another device adds a bookmark under the root folder, while this one adds another.
        Dict item = new Dict();
        // Items holds each entry by key and TreeStructures lists child keys per folder, so the new
        // item is added to both before upload.
        item.putString("type", "item");
        item.putString("name", "Theirs");
        item.putString("uri", "https://theirs.example/");
        item.put("label", new DictArray());
        ((Dict) stored.get("Items")).put("{11111111-2222-3333-4444-555555555555}", item);
        ((DictArray) ((Dict) stored.get("TreeStructures")).get("{00000000-0000-0000-1000-000000000001}"))
                .add(new DictString("{11111111-2222-3333-4444-555555555555}"));
        // Each call's primary must be null; lock, upload and unlock as "other" leave a server copy
        // this device did not write.
        assertNull(client.lock("other").primary);
        assertNull(client.postBookmarks("other", stored.toString()).primary);
        client.unlock("other");
        addBookmark("Mine too", "https://mine-too.example/");

        // This sync sees a remote-only item and a local-only item, so success needs a merge: all
        // three URLs end up locally and both new ones on the server.
        assertNull(sync());
        assertTrue(hasBookmark("https://theirs.example/"));
        assertTrue(hasBookmark("https://mine.example/"));
        assertTrue(hasBookmark("https://mine-too.example/"));
        String merged = SyncClient.sendRequest("https://api.bookmarks.example/sync/get/", login()).getBookmarks().toString();
        assertTrue(merged.contains("https://theirs.example/") && merged.contains("https://mine-too.example/"));
    }

    private static FormUrlEncodedInputStream login() {
        // The form carries whatever credentials the test set on the shared client, under the
        // parameter names username and pass.
        FormUrlEncodedInputStream form = new FormUrlEncodedInputStream();
        form.addParam("username", SyncSession.client.username);
        form.addParam("pass", SyncSession.client.password);
        return form;
    }
}
