/*
 * Runs one end-to-end ad-block pass on a fresh install. The main screen loads a page, and the
 * tab's web view client answers an ad request with an empty response while letting a plain script
 * request through. The filter's block count grows by one, is written when the main screen's pause
 * tasks run, and is read back by a new filter. The ad-block settings page then shows the count and
 * resets it. Finally, a tab whose domain is null still blocks the ad request.
 */
package app.adblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.media.Constants;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.main.MainActivityTest;
import com.seldetra.sleipnir.settings.SettingsActivity;
import com.seldetra.sleipnir.settings.SettingsActivityTest;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsActivityTest.NoWebViewGeolocation.class)
public class AdBlockFilterTest {
    @Test
    public void aTabAnswersThirdPartyAdRequestsWithNothingAndTheSettingsPageShowsAndResetsTheCount() throws Exception {
        MainActivityTest app = new MainActivityTest();
        app.freshInstall();
        MainActivity main = MainActivityTest.started();
        Tab tab = TabManager.instance.getActiveTab();
        tab.model.loadUrl("https://www.example.com/", null);
        // Waits until the load has set the tab's domain, since that host is the page the requests
        // below come from.
        MainActivityTest.waitFor(() -> "www.example.com".equals(tab.model.domain));
        WebView view = tab.model.view.webView;
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The shared filter may not start at zero, so every count check is relative to before.
        AdBlockFilter filter = FilterHolder.instance;
        long before = filter.blockCount;

        WebResourceResponse blocked = client.shouldInterceptRequest(view, "https://ad.doubleclick.net/ads.js");
        // The body is empty: the first read already returns -1.
        assertEquals(-1, blocked.getData().read());
        // A null response leaves the web view to fetch the resource itself, and the count does not
        // change.
        assertNull(client.shouldInterceptRequest(view, "https://cdn.example.net/lib.js"));
        assertEquals(before + 1, filter.blockCount);

        // the count is written when the main screen pauses, and read back by a new filter
        for (Object task : main.onPauseTasks) {
            ((Runnable) task).run();
        }
        // A new filter starts from the stored count, which shows that a pause task wrote it.
        assertEquals(before + 1, new AdBlockFilter().blockCount);

        // the main settings list's AD_BLOCK entry opens the ad-block page: the count, and its reset
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        page(settings).findPreference("AD_BLOCK").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Preference count = page(settings).findPreference("AD_BLOCK_COUNT");
        // The summary shows the count as plain digits.
        assertEquals(String.valueOf(before + 1), count.getSummary());
        page(settings).findPreference("RESET_STATISTICS").performClick();
        assertEquals(0L, filter.blockCount);
        // A default of -1 shows that the key is present and holds 0, not merely missing.
        assertEquals(0L, Constants.defaultInstance.blockedCountPref.preferences.getLong("AD_BLOCK_COUNT", -1L));
        // The same preference object shows the new summary without the page being reopened.
        assertEquals("0", count.getSummary());

        // a tab whose page has no host yet (a new blank tab) still answers ad requests with nothing
        tab.model.domain = null;
        assertEquals(-1, client.shouldInterceptRequest(view, "https://ad.doubleclick.net/ads.js").getData().read());
        // Forgets the process state so later tests start clean.
        app.forgetProcess();
    }

    /**
     * The settings activity holds its current page under this tag.
     */
    static PreferenceFragmentCompat page(SettingsActivity settings) {
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
    }
}
