package app.adblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.Preference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.http.AppUtils;
import app.media.AppController;
import app.media.Constants;
import com.seldetra.sleipnir.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AdBlockFilterTest {
    /** The main screen here is never created: later tests must get their own. */
    @After
    public void tearDown() {
        AppController.INSTANCE.mainActivity = null;
    }

    @Test
    public void blocksListedHostsAndSavesAndResetsTheCount() {
        AppUtils.init(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        AppController.INSTANCE.mainActivity = main;
        AdBlockFilter filter = FilterHolder.instance;
        TrieNode hosts = (TrieNode) filter.blockedHosts.root;
        assertTrue(hosts.matchesSuffix("ad.doubleclick.net", "ad.doubleclick.net".length() - 1));
        assertFalse(hosts.matchesSuffix("www.example.com", "www.example.com".length() - 1));

        // the count is written when the main screen pauses, and read back by a new filter
        filter.blockCount = 3;
        for (Object task : main.onPauseTasks) {
            ((Runnable) task).run();
        }
        assertEquals(3L, new AdBlockFilter().blockCount);

        Preference count = new Preference(AppUtils.appContext);
        new PreferenceAction(filter, 0, count).onPreferenceClick(null);
        SharedPreferences prefs = Constants.defaultInstance.blockedCountPref.preferences;
        assertEquals(0L, filter.blockCount);
        assertEquals(0L, prefs.getLong("AD_BLOCK_COUNT", -1L));
        assertEquals("0", count.getSummary());
    }
}
