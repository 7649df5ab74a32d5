/*
 * Checks the suggestion rows shown for typed input. suggestionsFor sets the default engine URL and
 * builds a web-search activity without creating it. It wires a SuggestionController to a vertical
 * row layout and an anchor laid out at 4000 by 800, runs an EntryUpdateTask for the input on the
 * test thread and drains the main looper. It then reads the row texts back in order through texts.
 * The one test records a history search and compares the whole list for three engine URL formats,
 * so the order counts as well as the contents.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.autofill.EntryUpdateTask;
import app.http.AppUtils;
import app.media.AppController;
import app.media.Constants;

import com.seldetra.sleipnir.websearch.WebSearchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubHosts;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {
    @Before
    public void setUp() throws Exception {
        StubHosts.install();
        AppUtils.init(RuntimeEnvironment.getApplication());
        Locale.setDefault(Locale.US);
        AppController.INSTANCE.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Collects depth first: a TextView adds its text, a ViewGroup recurses into its children in
     * order, and any other view adds nothing. It returns the list it was given, which PickupTest
     * relies on when it casts.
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

    /** The words shown for the input, history first, with the default engine set to the given URL. */
    static List<String> suggestionsFor(String engineUrl, String input) throws Exception {
        Constants.defaultInstance.defaultEngineSetting.setValue(engineUrl);
        WebSearchActivity activity = Robolectric.buildActivity(WebSearchActivity.class).get();
        LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        FrameLayout anchor = new FrameLayout(activity);
        // The anchor is given a size before the controller receives it.
        anchor.layout(0, 0, 4000, 800);
        SuggestionController controller = new SuggestionController(activity, new FrameLayout(activity), rows, anchor);
        // Runs synchronously; the idle after it applies whatever the task posted to the main
        // handler set in setUp.
        new EntryUpdateTask(controller, false, input, new EditText(activity)).run();
        shadowOf(Looper.getMainLooper()).idle();
        return texts(rows, new ArrayList<>());
    }

    @Test
    public void historyWordsComeBeforeTheServersCompletionsInEachFormat() throws Exception {
        // Awaited, so the history row exists before the first lookup.
        SearchHistoryHolder.history.searchAsync("weather in kyoto", false).takeValue();
        // For "we" the history entry leads and five server completions follow. The two other
        // formats are expected to give shorter lists for longer input, still headed by the history
        // entry.
        assertEquals(Arrays.asList("weather in kyoto", "weather", "weather forecast", "weather radar", "web browser", "web search"),
                suggestionsFor("https://duckduckgo.com/?q=%1$s", "we"));
        assertEquals(Arrays.asList("weather in kyoto", "weather", "weather forecast", "weather radar"),
                suggestionsFor("https://www.bing.com/search?q=%1$s", "wea"));
        assertEquals(Arrays.asList("weather in kyoto", "weather forecast", "weather radar"),
                suggestionsFor("https://search.yahoo.co.jp/search?ei=UTF-8&fr=slm-and&p=%1$s", "weather"));
    }
}
