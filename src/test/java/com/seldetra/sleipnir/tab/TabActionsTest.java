/*
 * Robolectric tests that start the main screen and drive a tab's own actions the way a user would,
 * then check the tab list, the dialogs, the controller's toolbar mode and the web view state. The
 * entry points are touch events on the web view, the page menu opened by a long click on the
 * title, `ActionableType.perform`, and the settings screen. Robolectric's WebView has no engine,
 * so the helpers act for it. `longPress` answers the hit-test script's callback by hand, and
 * `engine` swaps the web view's provider for a proxy that handles the find dialog and archive
 * saving. After an action the main looper is usually idled, because the app posts its reactions to
 * it.
 */
package com.seldetra.sleipnir.tab;

import static com.seldetra.sleipnir.main.MainActivityTest.started;
import static com.seldetra.sleipnir.main.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.actionable.ActionableType;
import app.media.Constants;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.main.MainActivityTest;
import com.seldetra.sleipnir.settings.SettingsActivity;
import com.seldetra.sleipnir.settings.SettingsActivityTest;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A tab's own actions: long-press menu, find and selection modes, lock, home page, history, limits, pause, archive. */
@RunWith(RobolectricTestRunner.class)
public class TabActionsTest {
    /**
     * Applied around every test here; the tests read `TabManager.instance` as the manager of the
     * activity that `started()` brings up.
     */
    @Rule
    public final MainActivityTest.FreshProcess process = new MainActivityTest.FreshProcess();


    @Test
    public void longPressOnALinkOffersItsMenu() throws Exception {
        MainActivity main = started();
        Constants.defaultInstance.gesturesEnabled.setValue(false); // on, a long press opens links at once
        TabManager manager = TabManager.instance;
        WebTab tab = manager.getActiveTab().model;
        int count = manager.activeGroup.tabs.size();
        // The JSON the long-press hit-test callback receives: a link href with an empty src. The
        // test expects this dialog to list both the link actions and the save-image entry.
        String hit = "{\"src\":\"\",\"href\":\"https://www.example.com/link\",\"text\":\"Link\"}";

        AlertDialog menu = longPress(tab, hit);
        assertTrue(itemIndex(menu, main.getString(R.string.image_menu_save_image)) >= 0);
        pick(menu, main.getString(R.string.open_in_new_tab));
        // Opening in a new tab adds exactly one tab to the active group.
        assertEquals(count + 1, manager.activeGroup.tabs.size());

        // A fresh long press is made for each action, so every pick works on a newly shown dialog.
        pick(longPress(tab, hit), main.getString(R.string.link_menu_copy_link));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.example.com/link", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        pick(longPress(tab, hit), main.getString(R.string.link_menu_open));
        // Open loads the link in this same tab. `waitFor` is needed because `tab.url` changes only
        // once the load has gone through.
        waitFor(() -> "https://www.example.com/link".equals(tab.url));

        Constants.defaultInstance.gesturesEnabled.setValue(true);
        longPress(tab, hit);
        // With gestures on, the long press opens the link in a new tab at once, without a pick.
        // That makes two tabs over `count`: one from the earlier pick and one here.
        assertEquals(count + 2, manager.activeGroup.tabs.size());
    }

    @Test
    public void findInPageRunsInTheFindToolbarMode() throws Exception {
        MainActivity main = started();
        WebTab tab = TabManager.instance.getActiveTab().model;
        ActionMode[] mode = new ActionMode[1];
        engine(tab.view.webView, mode);

        pickFromPageMenu(main, R.string.page_menu_find_in_page);
        assertNotNull(mode[0]);
        // The controller's mode follows the find action mode: 4 while it is open, and 1 again once
        // it is finished.
        assertEquals(4, main.uiController.mode);
        mode[0].finish();
        assertEquals(1, main.uiController.mode);
    }

    @Test
    public void selectingTextAddsSearchAndSwitchesTheToolbar() throws Exception {
        MainActivity main = started();
        WebTab tab = TabManager.instance.getActiveTab().model;
        Menu[] menu = new Menu[1];
        // A floating action mode with a callback of the test's own. The tab's web view must append
        // the search entry as the last item of the menu it creates.
        ActionMode mode = tab.view.webView.startActionMode(new ActionMode.Callback2() {
            @Override public boolean onCreateActionMode(ActionMode m, Menu created) { menu[0] = created; return true; }
            @Override public boolean onPrepareActionMode(ActionMode m, Menu prepared) { return true; }
            @Override public boolean onActionItemClicked(ActionMode m, MenuItem item) { return false; }
            @Override public void onDestroyActionMode(ActionMode m) { }
        }, ActionMode.TYPE_FLOATING);
        assertNotNull(mode);
        assertEquals(main.getString(R.string.search_selection), menu[0].getItem(menu[0].size() - 1).getTitle().toString());

        // The callback class is named `SelectActionModeCallback`, so the web view takes it as
        // WebView's own text selection. After the looper runs, the controller is in mode 3.
        tab.view.webView.startActionMode(new SelectActionModeCallback());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, main.uiController.mode);
    }

    @Test
    public void aLockedTabAsksBeforeClosing() throws Exception {
        started();
        TabManager manager = TabManager.instance;
        Tab tab = manager.getActiveTab();
        int count = manager.activeGroup.tabs.size();
        // a double tap on the tab strip locks the tab
        TabSwipeListener strip = (TabSwipeListener) shadowOf(tab.tabView.views.root).getOnTouchListener();
        strip.onDoubleTap(null);
        assertTrue(tab.locked);

        // Closing a locked tab only shows a confirmation. The tab count stays the same until the
        // positive button is pressed and the posted work runs.
        ActionableType.CLOSE_TAB.perform();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(count, manager.activeGroup.tabs.size());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count - 1, manager.activeGroup.tabs.size());
    }

    @Test
    @Config(shadows = SettingsActivityTest.NoWebViewGeolocation.class)
    public void theCurrentPageSetAsHomeOpensInNewTabs() throws Exception {
        MainActivity main = started();
        WebTab current = TabManager.instance.getActiveTab().model;
        String url = current.url;
        // Gives the current tab a title as well as its URL before the settings screen is opened.
        WebTab.updateUrl(current, url, "A page"); // as the page's title arrives
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_settings));
        shadowOf(Looper.getMainLooper()).idle();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settings.showFragment(new SettingsActivity.TabSettingsFragment());
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");

        page.findPreference("TAB_NEW_TAB_TYPE").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sets the new-tab type to "Home page" through the preference's list dialog.
        pick((AlertDialog) ShadowDialog.getLatestDialog(), "Home page");
        // one store in the app; here the settings singleton keeps the first test's application's store
        String type = PreferenceManager.getDefaultSharedPreferences(settings).getString("TAB_NEW_TAB_TYPE", null);
        Constants.defaultInstance.preferences.edit().putString("TAB_NEW_TAB_TYPE", type).commit();
        page.findPreference("TAB_HOME").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog home = (AlertDialog) ShadowDialog.getLatestDialog();
        // The `set_current` view fills in the current tab's address; pressing OK then stores it as
        // the home page.
        home.findViewById(R.id.set_current).performClick();
        home.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ActionableType.NEW_TAB.perform();
        Tab opened = TabManager.instance.getActiveTab();
        assertNotSame(current, opened.model);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The new tab has its own model, and after two seconds of posted work it has loaded the
        // page that was current, `url`.
        assertEquals(url, opened.model.url);
    }

    @Test
    public void translateSendsThePageAddressWhole() throws Exception {
        started();
        Tab tab = TabManager.instance.getActiveTab();
        tab.model.loadUrl("https://www.example.com/find?q=a&page=2", null);
        waitFor(() -> "https://www.example.com/find?q=a&page=2".equals(tab.model.url));

        ActionableType.TRANSLATE.perform();
        // The whole page address is percent-encoded into the u parameter. The page's own "?" and
        // "&" become %3F and %26, so `q=a&page=2` stays part of the address and is not split into
        // the translator's parameters.
        waitFor(() -> tab.model.url.endsWith("&u=https%3A%2F%2Fwww.example.com%2Ffind%3Fq%3Da%26page%3D2"));
    }

    @Test
    public void backAndForwardMoveThroughTheTabsHistory() throws Exception {
        started();
        Tab tab = TabManager.instance.getActiveTab();
        WebView webView = tab.model.view.webView;
        shadowOf(webView).pushEntryToHistory("https://www.example.com/1");
        shadowOf(webView).pushEntryToHistory("https://www.example.com/2");
        // Two history entries are pushed on the shadow, so there is a page to go back to.
        assertTrue(tab.canGoBack());

        ActionableType.BACK.perform();
        // `BACK` goes through the web view once, and afterwards there is a page to go forward to.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(tab.canGoForward());
        ActionableType.FORWARD.perform();
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
    }

    @Test
    public void tabsBeyondTheLiveLimitLoseTheirWebViewUntilSelected() throws Exception {
        // `popupHeightSetting` is set to "2" before start. With the first tab plus two more opened
        // and selected, the first tab's web view is released (`view` is null) and rebuilt when it
        // is selected again.
        Constants.defaultInstance.popupHeightSetting.setValue("2");
        started();
        TabManager manager = TabManager.instance;
        Tab first = manager.getActiveTab();
        for (int i = 0; i < 2; i++) {
            manager.openNewTab("https://www.example.com/" + i).select();
            // Idles after each select, so the opening and selecting work is done before the next
            // tab is opened.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNull(first.model.view);

        first.select();
        assertNotNull(first.model.view);
    }

    @Test
    public void pausingTheActivityPausesTheWebView() throws Exception {
        // Launched through `MainActivityTest.launch` rather than `started()`, so the
        // `ActivityController` is at hand to pause and stop the activity.
        ActivityController<MainActivity> c = MainActivityTest.launch(new Intent(Intent.ACTION_MAIN));
        MainActivityTest.agree(c.get(), R.id.eula_agree);
        WebTab tab = TabManager.instance.getActiveTab().model;
        assertFalse(shadowOf(tab.view.webView).wasOnPauseCalled());
        c.pause().stop();
        // Runs a second of posted work after pause and stop, then checks that the web view was
        // paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(tab.view.webView).wasOnPauseCalled());
    }

    @Test
    public void savePageWritesTheArchiveThatAnUnloadedTabOpens() throws Exception {
        MainActivity main = started();
        Constants.defaultInstance.offlineArchive.setValue(true);
        Tab tab = TabManager.instance.getActiveTab();
        tab.model.progress = 100; // loaded: a loading page is saved once it has loaded
        engine(tab.model.view.webView, new ActionMode[1]);

        pickFromPageMenu(main, R.string.page_menu_save_page);
        ValueCallback<String> isImage = shadowOf(tab.model.view.webView).getLastEvaluatedJavascriptCallback();
        // Saving first evaluates a script that asks whether the page is an image. Answering
        // "false" takes the archive path, which ends in `saveWebArchive`.
        isImage.onReceiveValue("false");
        File archive = tab.model.getArchiveFile();
        waitFor(archive::exists);

        tab.model.destroyWebView(false, null);
        // Releasing the web view and then calling `loadIfNeeded` builds a new one. That new view
        // loads the archive's file URI and marks the tab as shown from the archive.
        tab.model.loadIfNeeded();
        assertEquals(android.net.Uri.fromFile(archive).toString(), shadowOf(tab.model.view.webView).getLastLoadedUrl());
        assertTrue(tab.model.fromArchive);
    }

    // ---- helpers ----

    /** Presses on the page until the long-press hit test runs, and answers it with the page's result. */
    private static AlertDialog longPress(WebTab tab, String hit) {
        long now = SystemClock.uptimeMillis();
        // A press at (10, 10). Idling for the system long-press timeout fires the long press,
        // which evaluates the hit-test script whose callback is answered next.
        tab.view.webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        shadowOf(tab.view.webView).getLastEvaluatedJavascriptCallback().onReceiveValue(hit);
        shadowOf(Looper.getMainLooper()).idle();
        // The release is dated 900 ms after the press, ending the gesture. The dialog returned is
        // whichever was shown last, so with gestures on it is not a new one.
        tab.view.webView.dispatchTouchEvent(MotionEvent.obtain(now, now + 900, MotionEvent.ACTION_UP, 10, 10, 0));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Compares the title with each adapter item, so the items must be the title strings
     * themselves. Returns -1 when none matches.
     */
    private static int itemIndex(AlertDialog dialog, String title) {
        ListAdapter adapter = dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(adapter.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    private static void pick(AlertDialog dialog, String title) {
        int i = itemIndex(dialog, title);
        assertTrue("no item " + title, i >= 0);
        ListView list = dialog.getListView();
        // Clicks the row with a null view, passing the position as both position and id, then
        // idles so the item's handler runs.
        list.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickFromPageMenu(MainActivity main, int title) {
        // A long click on the title opens the page menu dialog that `pick` then works on.
        main.uiController.panel.titleView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick((AlertDialog) ShadowDialog.getLatestDialog(), main.getString(title));
    }

    /**
     * Robolectric's WebView has no engine. Stands in for the two engine calls used here: the find
     * dialog starts WebView's find action mode, and saving an archive writes the file and answers.
     */
    private static void engine(WebView webView, ActionMode[] started) throws Exception {
        // Keeps the current provider, so every call other than the two handled here is passed on
        // to it.
        Object original = ReflectionHelpers.getField(webView, "mProvider");
        // `WebViewProvider` is not public API, so it is loaded by name to build a proxy of it.
        Class<?> type = Class.forName("android.webkit.WebViewProvider", false, WebView.class.getClassLoader());
        Object engine = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().equals("showFindDialog")) {
                started[0] = webView.startActionMode(new FindActionModeCallback());
                return true;
            }
            if (method.getName().equals("saveWebArchive")) {
                // Writes a small file at the path in `args[0]`, then reports that path through the
                // callback in `args[2]` as the saved file. The null return serves the void method.
                Files.write(new File((String) args[0]).toPath(), "MIME-Version: 1.0".getBytes());
                ((ValueCallback<String>) args[2]).onReceiveValue((String) args[0]);
                return null;
            }
            return method.invoke(original, args);
        });
        ReflectionHelpers.setField(webView, "mProvider", engine);
    }

    /** Named as WebView's own callbacks are, which the tab's web view tells apart by name. */
    private static class FindActionModeCallback implements ActionMode.Callback {
        @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) { return true; }
        @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return true; }
        @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
        @Override public void onDestroyActionMode(ActionMode mode) { }
    }

    /**
     * Empty on purpose: only its class name differs, and the web view reads it as a selection.
     */
    private static class SelectActionModeCallback extends FindActionModeCallback { }
}
