/*
 * Tests the topics feature of FeedManager: fetching enabled sources into FeedManager.cacheFile,
 * the thirty-minute refetch, marking visited entries, and the settings editor that turns sources
 * off and reorders them. Fetches run on netQueue and feed.db work on ioQueue; a test waits on
 * either by submitting an empty callable and blocking on takeValue. The refetch timer runs on the
 * main looper, so idleFor moves time forward between fetches.
 */
package app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.preference.PreferenceFragmentCompat;

import app.autofill.BackgroundTask;
import app.http.AppUtils;
import app.http.ViewUtils2;
import app.json.Dict;
import app.json.DictArray;
import app.media.AppController;
import app.media.Constants;
import app.sync.SyncPassResult;
import app.ui.DispatchRunnable;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.settings.SettingsActivity;

import java.time.Duration;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StubHosts;

@RunWith(RobolectricTestRunner.class)
public class FeedManagerTest {
    @Before
    public void setUp() throws Exception {
        AppUtils.appContext = RuntimeEnvironment.getApplication();
        // the app's first activity sets the handler that the feed's refresh uses
        Robolectric.buildActivity(SettingsActivity.class).create();
        StubHosts.install();
        // as on a device, the storage is mounted (Robolectric starts with it removed)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Finds the source with this key in manager.sources; an unknown key fails the test with the
     * key as its message.
     */
    static SiteIconInfo source(FeedManager manager, String key) {
        for (SiteIconInfo info : manager.sources) {
            if (info.key.equals(key)) {
                return info;
            }
        }
        throw new AssertionError(key);
    }

    @Test
    public void theEnabledSourcesAreFetchedIntoTheCacheFile() throws Exception {
        FeedManager manager = FeedManagerHolder.instance;
        // Turning this source off before refresh keeps it out of the fetched topics.
        source(manager, "GIGAZINE").topicsPref.setValue(false);
        // takeValue blocks until the refresh is done, after which the cache file must exist.
        manager.refresh().takeValue();
        assertTrue(FeedManager.cacheFile.exists());

        // FeedTask(manager, 0).call() returns the topics as a Dict keyed by source key.
        Dict topics = (Dict) new FeedTask(manager, 0).call();
        DictArray entries = ViewUtils2.getArray("entries", ViewUtils2.getDict("YAHOO_JP_NEWS", topics));
        assertTrue(entries.items.size() > 0);
        // Each source's entries are capped at getEntryLimit.
        assertTrue(entries.items.size() <= Constants.defaultInstance.getEntryLimit());
        // a source switched off is not asked for
        assertNull(ViewUtils2.getDict("GIGAZINE", topics));
    }

    @Test
    public void theTopicsAreFetchedAgainAfterThirtyMinutes() throws Exception {
        FeedManager manager = FeedManagerHolder.instance;
        manager.refresh().takeValue();
        // Deleting the file after the first refresh lets its return mark the next fetch.
        FeedManager.cacheFile.delete();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        // After 29 minutes, draining netQueue shows no fetch has run yet; one more minute makes
        // 30, and then the fetch writes the file.
        manager.netQueue.submit(Executors.callable(() -> { })).takeValue();
        assertFalse(FeedManager.cacheFile.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        manager.netQueue.submit(Executors.callable(() -> { })).takeValue();
        assertTrue(FeedManager.cacheFile.exists());
    }

    @Test
    public void aVisitedEntryIsMarkedInFeedDb() throws Exception {
        FeedManager manager = FeedManagerHolder.instance;
        String url = "https://yahoo-jp-news.example/entry/1";
        // feed.db opens on the io queue
        manager.ioQueue.submit(Executors.callable(() -> { })).takeValue();
        // BackgroundTask with 5 reports whether url is marked as visited, false before any visit.
        assertFalse((Boolean) new BackgroundTask(manager, 5, url).call());
        // DispatchRunnable with 13 and false writes the mark on ioQueue; the empty task that
        // follows waits for that write.
        manager.ioQueue.execute(new DispatchRunnable(manager, url, 13, false));
        manager.ioQueue.submit(Executors.callable(() -> { })).takeValue();
        assertTrue((Boolean) new BackgroundTask(manager, 5, url).call());
    }

    @Test
    public void theTopicsSettingsSwitchASourceOffAndDragItDown() throws Exception {
        // settings open over the main screen
        AppController.INSTANCE.mainActivity = Robolectric.buildActivity(MainActivity.class).get();
        Intent intent = new Intent(AppUtils.appContext, SettingsActivity.class).putExtra("KEY_PANE", SyncPassResult.TOPICS);
        SettingsActivity page = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // mainActivity is set only while the page is built and is cleared straight after.
        AppController.INSTANCE.mainActivity = null;
        PreferenceFragmentCompat topics = (PreferenceFragmentCompat) page.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
        topics.findPreference("TOPICS_EDIT_SOURCES").performClick();
        // 100 ms of main-looper time lets the sources editor open and lay out its list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = page.findViewById(R.id.draggable_list);
        FeedManager manager = FeedManagerHolder.instance;
        SiteIconInfo first = manager.sources.getFirst();

        View row = list.getChildAt(0);
        ((CheckBox) row.findViewById(R.id.checkbox)).performClick();
        assertFalse(first.topicsPref.getValue());

        // the row's handle drags it onto the third row
        row.findViewById(R.id.move_handle).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        int y = list.getChildAt(2).getTop() + 1;
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
        // The first source lands at index 2 and the two below it move up; topicOrderPref stores
        // the keys in order, each followed by a comma.
        assertEquals(first, manager.sources.get(2));
        String order = manager.sources.get(0).key + "," + manager.sources.get(1).key + "," + first.key + ",";
        assertTrue(Constants.defaultInstance.topicOrderPref.getValue().startsWith(order));
    }
}
