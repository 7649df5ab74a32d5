/*
 * Robolectric tests of the search screen opened from a real main activity. Each test builds
 * `WebSearchActivity` from the intent the main screen started and acts on it. It then checks which
 * URL some WebView under the main window last loaded, which intent was started, or what the search
 * history holds. `setUp` resets shared state before building `main`, and `forgetProcess` clears
 * the static references after. `opened`, `started` and `recorded` poll or wait, because loads,
 * activity starts and history writes finish off the test's own step.
 */
package com.seldetra.sleipnir.websearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import app.http.AppUtils;
import app.media.BaseActivity;
import app.media.Constants;
import app.search.DatabaseInitTask;
import app.search.SearchEngineRegistry;
import app.search.SearchEntry;
import app.search.SearchHistoryHolder;
import app.search.SuggestionQueryTask;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.tab.SelectionCopyListener;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.WebTab;

import java.util.ArrayList;
import java.util.Arrays;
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
    /**
     * The main activity built in `setUp`; `open` builds the search screen from the intent it
     * starts.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Robolectric has no geolocation store; with the permission granted the app leaves it alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        StubHosts.install();
        // Tiles and the default engine follow the locale, so tests start in the US and switch to
        // Japan only where they need to.
        Locale.setDefault(Locale.US);
        AppUtils.init(RuntimeEnvironment.getApplication());
        // The history outlives a test in Robolectric's sandbox: start from an empty one.
        SearchHistoryHolder.history.executor.execute(new DatabaseInitTask(SearchHistoryHolder.history, 1));
        Constants.defaultInstance.eulaAcceptedVersion.setValue(3060180);
        Constants.defaultInstance.defaultEngineSetting.setValue(null);
        Constants.defaultInstance.exitCounter.setValue(0); // the last launch loaded its page
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void forgetProcess() {
        // Clears the static references this test's activity left, so the next test's `setUp` does
        // not find them.
        TabManager.instance = null;
        BaseActivity.appState.mainActivity = null;
    }

    /** Opens the search screen with the main screen's search key. */
    WebSearchActivity open() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
        // A search key release on the main screen starts the search screen's intent, and the
        // activity is built from it.
        return Robolectric.buildActivity(WebSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Opens the search screen, types the text and presses the keyboard's action. */
    WebSearchActivity enter(String text) {
        WebSearchActivity search = open();
        search.searchInput.setText(text);
        // The GO action submits the typed text just as the keyboard's button would.
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_GO);
        return search;
    }

    /**
     * Walks the view tree depth-first, adding each WebView's last loaded URL, which is null for a
     * view that loaded nothing.
     */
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
        // Up to 100 rounds with 50 ms sleeps, about five seconds, running posted main-looper work
        // each round before searching the tree.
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
        // Only the word is recorded: one entry after "kyoto", none for the address.
        assertEquals(1, recorded().length);
        assertEquals("kyoto", recorded()[0].query);
        // the engine chosen in the settings
        Constants.defaultInstance.defaultEngineSetting.setValue("https://www.bing.com/search?q=%1$s");
        enter("kyoto");
        assertTrue(opened("https://www.bing.com/search?q=kyoto"));
    }

    @Test
    public void tappingThePageAddressOpensItInTheSearchScreen() throws Exception {
        enter("example.com");
        assertTrue(opened("http://example.com/"));
        // Tapping the address on the main screen starts the search screen filled with the current
        // page's URL.
        main.uiController.panel.titleView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebSearchActivity search = Robolectric.buildActivity(WebSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("http://example.com/", search.searchInput.getText().toString());
    }

    static SearchEntry[] recorded() {
        // Queries the history with an empty prefix on its own executor and waits for the value, so
        // every recorded entry is returned.
        return (SearchEntry[]) SearchHistoryHolder.history.executor
                .submit(new SuggestionQueryTask(SearchHistoryHolder.history, "")).takeValue();
    }

    static Intent started(Activity activity) throws InterruptedException {
        // Polls the activity's started intents the same way `opened` polls loads, returning null
        // after about five seconds.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void theEngineTilesFollowTheLocaleAndATileSearchesWithItsEngine() throws Exception {
        Locale.setDefault(Locale.JAPAN);
        // Japan shows 11 tiles; the US shows 5, with the third tile (index 2) searching Wikipedia
        // using the typed text.
        assertEquals(11, ((ViewGroup) open().findViewById(R.id.search_engines_normal)).getChildCount());
        Locale.setDefault(Locale.US);
        WebSearchActivity search = open();
        ViewGroup tiles = search.findViewById(R.id.search_engines_normal);
        assertEquals(5, tiles.getChildCount());
        View wikipedia = tiles.getChildAt(2);
        assertEquals("Wikipedia", ((TextView) wikipedia.findViewById(R.id.search_engine_name)).getText().toString());
        search.searchInput.setText("kyoto");
        wikipedia.performClick();
        assertTrue(opened("https://en.wikipedia.org/wiki/Special:Search?search=kyoto"));
    }

    @Test
    public void anEngineWithAnAppOpensTheAppOrElseItsStorePage() throws Exception {
        Locale.setDefault(Locale.JAPAN);
        WebSearchActivity search = open();
        search.searchInput.setText("tea");
        ((ViewGroup) search.findViewById(R.id.search_engines_normal)).getChildAt(0).performClick();
        // In Japan the first tile's engine has an app. With none installed, the tile starts the
        // store's page for that app.
        Intent store = started(search);
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.amazon.mShop.android.shopping", store.getDataString());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(SearchEngineRegistry.amazonUrl, "tea")));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.amazon.mShop.android.shopping";
        // Registering an activity for the engine's VIEW intent with "tea" makes it resolvable. The
        // same tile then starts that app with the same data URI.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, app);
        search = open();
        search.searchInput.setText("tea");
        ((ViewGroup) search.findViewById(R.id.search_engines_normal)).getChildAt(0).performClick();
        Intent opened = started(search);
        assertEquals("com.amazon.mShop.android.shopping", opened.getPackage());
        assertEquals(view.getData(), opened.getData());
    }

    @Test
    public void theClipboardUrlOpensInTheTab() throws Exception {
        RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newPlainText(null, "example.org/news"));
        View clipboard = open().findViewById(R.id.clipboard_module);
        assertEquals(View.VISIBLE, clipboard.getVisibility());
        clipboard.performClick();
        assertTrue(opened("http://example.org/news"));
    }

    @Test
    public void theSelectionIsSearchedOnAmazon() throws Exception {
        enter("example.com");
        assertTrue(opened("http://example.com/"));
        Locale.setDefault(Locale.JAPAN);
        WebTab tab = TabManager.instance.getActiveTab().model;
        new SelectionCopyListener(tab).onMenuItemClick(null);
        // The copy listener evaluates a script whose callback receives a JSON string, so the
        // quotes arrive with it. The search uses "green tea" without them, and that text is also
        // what the history records.
        shadowOf(tab.view.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"green tea\"");
        assertEquals("https://play.google.com/store/apps/details?id=com.amazon.mShop.android.shopping", started(main).getDataString());
        assertEquals("green tea", recorded()[0].query);
    }

    @Test
    public void typingShowsTheHistoryWordsThenTheServersCompletions() throws Exception {
        enter("weather in kyoto");
        WebSearchActivity search = open();
        search.searchInput.setText("wea");
        ViewGroup rows = search.findViewById(R.id.search_engines_filtered);
        List<String> words = new ArrayList<>();
        // The empty text set at start shows the history alone first.
        for (int i = 0; i < 100 && words.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            words = texts(rows, new ArrayList<>());
        }
        // The earlier entry from the history comes first, then the completion "weather".
        assertEquals(Arrays.asList("weather in kyoto", "weather"), words.subList(0, 2));
    }

    /**
     * The same depth-first walk as `loadedUrls`, collecting each TextView's text in tree order.
     */
    static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void theSpokenWordsAreSearched() throws Exception {
        WebSearchActivity search = open();
        search.findViewById(R.id.boost_switch).performClick();
        // The `boost_switch` view starts speech recognition for a result; the result fed back
        // holds the single phrase "tokyo tower".
        Intent recognize = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognize.getAction());
        shadowOf(search).receiveResult(recognize, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("tokyo tower"))));
        assertTrue(search.isFinishing());
        // The spoken phrase is searched with the default engine, its space encoded as "+".
        assertTrue(opened("https://www.google.com/m?q=tokyo+tower"));
    }

    @Test
    public void theMenuClearsTheHistory() throws Exception {
        enter("kyoto");
        assertEquals(1, recorded().length);
        // The menu item with id `done` empties the history: zero entries afterwards.
        assertTrue(shadowOf(open()).clickMenuItem(R.id.done));
        assertEquals(0, recorded().length);
    }
}
