package app.feed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import app.autofill.BackgroundTask;
import app.http.AppUtils;
import app.http.ViewUtils2;
import app.json.Dict;
import app.json.DictArray;
import app.media.Constants;
import app.ui.DispatchRunnable;
import com.seldetra.sleipnir.settings.SettingsActivity;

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
        source(manager, "GIGAZINE").topicsPref.setValue(false);
        manager.refresh().takeValue();
        assertTrue(FeedManager.cacheFile.exists());

        Dict topics = (Dict) new FeedTask(manager, 0).call();
        DictArray entries = ViewUtils2.getArray("entries", ViewUtils2.getDict("YAHOO_JP_NEWS", topics));
        assertTrue(entries.items.size() > 0);
        assertTrue(entries.items.size() <= Constants.defaultInstance.getEntryLimit());
        // a source switched off is not asked for
        assertNull(ViewUtils2.getDict("GIGAZINE", topics));
    }

    @Test
    public void aVisitedEntryIsMarkedInFeedDb() throws Exception {
        FeedManager manager = FeedManagerHolder.instance;
        String url = "https://yahoo-jp-news.example/entry/1";
        // feed.db opens on the io queue
        manager.ioQueue.submit(Executors.callable(() -> { })).takeValue();
        assertFalse((Boolean) new BackgroundTask(manager, 5, url).call());
        manager.ioQueue.execute(new DispatchRunnable(manager, url, 13, false));
        manager.ioQueue.submit(Executors.callable(() -> { })).takeValue();
        assertTrue((Boolean) new BackgroundTask(manager, 5, url).call());
    }
}
