/*
 * Drives the main screen under Robolectric to check user scripts in a tab. setUp makes a fresh
 * install, routes the stub hosts to the local stub server, starts MainActivity and takes the
 * active tab; tearDown calls forgetProcess. install loads a served *.slex.js into that tab, waits
 * for the new install dialog and accepts it. finishLoading plays the WebView's start and
 * full-progress callbacks by hand, then returns what the tab loaded next, which the tests expect
 * to be an injected javascript: URL. The tests read that injected code, turn script prompts into
 * panel commands, and open the extensions pane from the menu.
 */
package userscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import app.autofill.BackgroundTask;
import app.sync.SyncPassResult;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.main.MainActivityTest;
import com.seldetra.sleipnir.settings.SettingsActivity;
import com.seldetra.sleipnir.slex.SlexPanelActivity;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;
import scheme.SchemeHandler;
import stubs.StubHosts;

/** Scripts on the page a tab shows: run as it finishes loading, their commands in the panel. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionPageTest {
    MainActivityTest app = new MainActivityTest();
    MainActivity main;
    Tab tab;

    @Before
    public void setUp() throws Exception {
        app.freshInstall();
        // Only the first call in a JVM compiles and starts the stub server and sets the URL
        // handler factory; later calls find stubs.port set and the handlers made, and return at
        // once.
        StubHosts.install();
        main = MainActivityTest.started();
        tab = TabManager.instance.getActiveTab();
    }

    @After
    public void tearDown() {
        app.forgetProcess();
    }

    /** Navigates the tab to a served *.slex.js and presses OK in the install dialog. */
    void install(String url) throws Exception {
        // The dialog already showing, if any, is kept so that the loop below takes only a newer
        // one; without it, an install dialog from an earlier install would be clicked again.
        AlertDialog before = (AlertDialog) (ShadowDialog.getLatestDialog() instanceof AlertDialog ? ShadowDialog.getLatestDialog() : null);
        tab.model.loadUrl(url, null);
        AlertDialog dialog = null;
        // Polls at most 500 times, 10 ms apart, so roughly five seconds; if no new dialog shows by
        // then, dialog stays null and the click below throws.
        for (int i = 0; i < 500 && dialog == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before) {
                dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ExtensionStore store = ExtensionStoreHolder.instance;
        // Two waits on empty store tasks: the saved row's follow-up work is queued only once the
        // first has run, so one wait is not enough.
        store.executor.submit(() -> null).takeValue();
        store.executor.submit(() -> null).takeValue();
    }

    /** The page starts and finishes loading in the tab, as the WebView reports it; returns the last URL loaded into it. */
    String finishLoading(String url) throws Exception {
        tab.model.loadUrl(url, null);
        MainActivityTest.waitFor(() -> url.equals(tab.model.url));
        WebView view = tab.model.view.webView;
        // The Robolectric WebView loads nothing, so the clients the app set on it are called as a
        // page would call them: started, then progress 100, which counts as finished.
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        // Waits until the WebView has been given some URL other than the page itself.
        MainActivityTest.waitFor(() -> !url.equals(shadowOf(view).getLastLoadedUrl()));
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void aScriptInstalledByNavigationRunsWhenAMatchingPageFinishesLoading() throws Exception {
        install("https://scripts.example/hello.slex.js");
        String loaded = finishLoading("https://www.example.com/about");
        assertTrue(loaded.startsWith("javascript:"));
        assertTrue(loaded.contains("banner.textContent = 'Hello from a user script';"));
        // the script asked for the extension API
        assertTrue(loaded.contains("function SLEX_callApi(request)"));
    }

    @Test
    public void notificationsBecomeTheTabsCommandsInTheExtensionPanel() throws Exception {
        install("https://scripts.example/hello.slex.js");
        install("https://scripts.example/notify.slex.js");
        finishLoading("https://www.example.com/news");
        // each script's SLEX_showNotification reaches the tab's prompt bridge
        ExtensionStore store = ExtensionStoreHolder.instance;
        WebView view = tab.model.view.webView;
        ArrayList<String> answers = new ArrayList<>();
        for (Object script : (ArrayList) store.executor.submit(new BackgroundTask(store, 8, tab.model.url)).takeValue()) {
            String message = SchemeHandler.urlPrefix + "{\"kind\":0,\"id\":" + ((ToggleState) script).id + ",\"text\":\"Note\"}";
            // The script's id in the prompt message routes the notification; onJsPrompt returns
            // true when the app takes the prompt, and the result's callback records the answer.
            assertTrue(shadowOf(view).getWebChromeClient().onJsPrompt(view, tab.model.url, message, "",
                    new JsPromptResult(result -> answers.add(((JsPromptResult) result).getStringResult()))));
        }
        // Two scripts are installed, so two answers and two entries on the tab's observer are
        // expected.
        MainActivityTest.waitFor(() -> answers.size() == 2 && tab.tabObserver.entries.size() == 2);

        // the toolbar's extension button opens the panel when there is more than one command
        main.uiController.panel.actionView.performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric records the started activity instead of launching it, so the panel is built
        // from the recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SlexPanelActivity.class.getName(), intent.getComponent().getClassName());
        SlexPanelActivity panel = Robolectric.buildActivity(SlexPanelActivity.class, intent).setup().get();
        MainActivityTest.waitFor(() -> panel.panel.getChildCount() > 0);
        // The last row holds two views, and the second one is the button tapped below.
        LinearLayout row = (LinearLayout) panel.panel.getChildAt(panel.panel.getChildCount() - 1);
        assertEquals(2, row.getChildCount());

        // a button calls its script's notification callback in the page and closes the panel
        row.getChildAt(1).performClick();
        assertTrue(shadowOf(view).getLastLoadedUrl().contains(ToggleState.CALLBACK_PREFIX));
        assertTrue(panel.isFinishing());
    }

    @Test
    public void theMainMenuOpensTheExtensionsPage() {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_slex_manage));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SyncPassResult.SLEX_MANAGE, intent.getSerializableExtra("KEY_PANE"));
    }
}
