package com.seldetra.sleipnir.websearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import app.http.AppUtils;
import app.media.BaseActivity;
import app.media.Constants;
import app.search.DatabaseInitTask;
import app.search.SearchEntry;
import app.search.SearchHistoryHolder;
import app.search.SuggestionQueryTask;

import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.tab.TabManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubHosts;

@RunWith(RobolectricTestRunner.class)
public class WebSearchActivityTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Robolectric has no geolocation store; with the permission granted the app leaves it alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        StubHosts.install();
        Locale.setDefault(Locale.US);
        AppUtils.init(RuntimeEnvironment.getApplication());
        // The history outlives a test in Robolectric's sandbox: start from an empty one.
        SearchHistoryHolder.history.executor.execute(new DatabaseInitTask(SearchHistoryHolder.history, 1));
        Constants.defaultInstance.eulaAcceptedVersion.setValue(3060180);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void forgetProcess() {
        TabManager.instance = null;
        BaseActivity.appState.mainActivity = null;
    }

    /** Opens the search screen from the main screen, types the text and presses the keyboard's action. */
    WebSearchActivity enter(String text) {
        main.startWebSearch("");
        WebSearchActivity search = Robolectric.buildActivity(WebSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        search.searchInput.setText(text);
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_GO);
        return search;
    }

    static List<String> loadedUrls(View view, List<String> into) {
        if (view instanceof WebView) {
            into.add(shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                loadedUrls(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    boolean opened(String url) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (loadedUrls(main.getWindow().getDecorView(), new ArrayList<>()).contains(url)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void aUrlOpensAsItIsAndAWordIsSearchedWithTheEngineAndRecorded() throws Exception {
        assertTrue(enter("example.com").isFinishing());
        assertTrue(opened("http://example.com/"));
        enter("kyoto");
        assertTrue(opened("https://www.google.com/m?q=kyoto"));
        SearchEntry[] recorded = (SearchEntry[]) SearchHistoryHolder.history.executor
                .submit(new SuggestionQueryTask(SearchHistoryHolder.history, "")).takeValue();
        assertEquals(1, recorded.length);
        assertEquals("kyoto", recorded[0].query);
    }
}
