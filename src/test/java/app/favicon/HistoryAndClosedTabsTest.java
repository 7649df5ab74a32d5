package app.favicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import app.http.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        for (HistoryItem2 item : (HistoryItem2[]) db.iconLoader.submit(new DbQueryCallable(db, 0, 1, 1)).takeValue()) {
            if (item.url.equals(url)) return item;
        }
        return null;
    }

    @Test
    public void aVisitIsRecordedAndHistoryCleared() {
        HistoryDatabase db = DatabaseHolder.database;
        db.setFavicon("Example", "https://history.example/", null, null);
        HistoryItem2 visit = todayInHistory(db, "https://history.example/");
        assertEquals("Example", visit.title);
        assertEquals(Integer.valueOf(1), visit.visitCount);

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
        for (IconEntry entry : (IconEntry[]) db.executor.submit(new DbQueryCallable(db, 0, 1, 0)).takeValue()) {
            if (entry.url.equals("https://closed.example/")) closed = entry;
        }
        assertEquals("Closed", closed.title);
        // reopening (ClosedTabListFragment.removeItem) starts from the stored icon
        assertNotNull(closed.loadFavicon().takeValue());
    }
}
