/*
 * Covers the history store, the closed-tab store, and how five stores behave when their database
 * file cannot be opened. The first two tests write through a store's own executor and read back
 * with DbQueryCallable on that executor, blocking on takeValue. The last test replaces each
 * database file with a directory and checks that a task queued on each store's executor still runs
 * within ten seconds.
 */
package app.favicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.bookmark.BookmarkDatabase;
import app.feed.FeedManager;
import app.http.AppUtils;
import app.media.AppController;
import app.settings.ViewModeDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import userscript.ExtensionStore;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndClosedTabsTest {
    @Before
    public void setUp() {
        AppUtils.init(RuntimeEnvironment.getApplication());
    }

    private static HistoryItem2 todayInHistory(HistoryDatabase db, String url) {
        // the visit is saved by a second task queued from the first
        db.iconLoader.submit(() -> null).takeValue();
        db.iconLoader.submit(() -> null).takeValue();
        // DbQueryCallable(db, 0, 1, 1) gives the history as a HistoryItem2 array; the first entry
        // with this url is returned, or null if none.
        for (HistoryItem2 item : (HistoryItem2[]) db.iconLoader.submit(new DbQueryCallable(db, 0, 1, 1)).takeValue()) {
            if (item.url.equals(url)) return item;
        }
        return null;
    }

    @Test
    public void aVisitIsRecordedAndHistoryCleared() {
        HistoryDatabase db = DatabaseHolder.database;
        // The visit is recorded by passing its title and url to setFavicon.
        db.setFavicon("Example", "https://history.example/", null, null);
        HistoryItem2 visit = todayInHistory(db, "https://history.example/");
        assertEquals("Example", visit.title);
        // One visit gives a visitCount of 1.
        assertEquals(Integer.valueOf(1), visit.visitCount);

        // DatabaseInitTask with 1 clears the history, so the lookup that follows finds nothing.
        db.iconLoader.execute(new DatabaseInitTask(db, 1));
        assertNull(todayInHistory(db, "https://history.example/"));
    }

    @Test
    public void aClosedTabIsListedAndReopenedWithItsIcon() {
        ClosedTabDatabase db = ClosedTabStore.instance;
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // the first string is the tab's name, the second its URL (the insert's column order)
        db.executor.submit(new DbWriteCallable(db, "Closed", "https://closed.example/", 0, null, false,
                System.currentTimeMillis(), icon, null)).takeValue();

        IconEntry closed = null;
        // The last entry with the url is kept; if none matches, closed stays null and the title
        // check throws.
        for (IconEntry entry : (IconEntry[]) db.executor.submit(new DbQueryCallable(db, 0, 1, 0)).takeValue()) {
            if (entry.url.equals("https://closed.example/")) closed = entry;
        }
        assertEquals("Closed", closed.title);
        // reopening (ClosedTabListFragment.removeItem) starts from the stored icon
        assertNotNull(closed.loadFavicon().takeValue());
    }

    @Test
    public void storesWhoseDatabaseCannotOpenLeaveTheirQueuesFree() throws Exception {
        // a folder where the file should be: each open throws, as with storage that can't be read
        Context context = AppUtils.appContext;
        // the handler that the app's first activity sets, which the feed's refresh uses
        AppController.INSTANCE.handler = new Handler(Looper.getMainLooper());
        ArrayList<String> stuck = new ArrayList<>();
        for (String name : new String[] {"closedtab.db", "feed.db", "slex.db", "viewmode.db", "bookmark.db"}) {
            File file = context.getDatabasePath(name);
            file.delete();
            // Any old file is deleted first so that mkdirs can put a directory at the database
            // path.
            file.mkdirs();
            // The latch falls only when the store's executor reaches the queued task, so an
            // executor held up by the failed open leaves it at one.
            CountDownLatch after = new CountDownLatch(1);
            switch (name) {
                case "closedtab.db": new ClosedTabDatabase().executor.execute(after::countDown); break;
                case "feed.db": new FeedManager().ioQueue.execute(after::countDown); break;
                case "slex.db": new ExtensionStore().executor.execute(after::countDown); break;
                case "viewmode.db": new ViewModeDatabase().executor.execute(after::countDown); break;
                default: new BookmarkDatabase().dbExecutor.execute(after::countDown);
            }
            // A store is counted as stuck after 10 seconds with no count-down; the directory is
            // removed so later opens of that path can create the file.
            if (!after.await(10, TimeUnit.SECONDS)) stuck.add(name);
            file.delete();
        }
        // Comparing with "[]" makes a failure message name each stuck database.
        assertEquals("[]", stuck.toString());
    }
}
