/*
 * Drives the started main screen and checks what it opens. It covers options menu items, the
 * search key, the title panel's page menu, the tab grid, the web view client's URL decisions and
 * rotation. Start-up, the EULA and the waiting come from MainActivityTest's helpers. Every
 * activity a test starts is read back through nextStarted(), which consumes one recorded intent
 * per call, so the reads must follow the order of the actions.
 */
package com.seldetra.sleipnir.main;

import static com.seldetra.sleipnir.main.MainActivityTest.agree;
import static com.seldetra.sleipnir.main.MainActivityTest.launch;
import static com.seldetra.sleipnir.main.MainActivityTest.started;
import static com.seldetra.sleipnir.main.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.media.Constants;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.browsing.ContentsFrame;
import com.seldetra.sleipnir.settings.SettingsActivity;
import app.sync.SyncPassResult;
import com.seldetra.sleipnir.tab.GroupActivity;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.TabWebViewClient;
import com.seldetra.sleipnir.tab.WebTab;
import com.seldetra.sleipnir.websearch.WebSearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's menus, search key, tab grid and the web view client's link rules. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public final MainActivityTest.FreshProcess process = new MainActivityTest.FreshProcess();


    @Test
    public void optionsMenuOpensItsScreensAndTogglesFullscreen() throws Exception {
        MainActivity main = started();
        Menu menu = new RoboMenu(main);
        // Inflates into a RoboMenu, so items can be looked up without a real action bar. The
        // settings item is present and the mail item is not.
        main.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.menuitem_settings));
        assertNull(menu.findItem(R.id.menuitem_send_page_mail));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_settings));
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_slex_manage));
        // The SLEX manage item opens its screen with the pane chosen by the KEY_PANE extra.
        assertEquals(SyncPassResult.SLEX_MANAGE, nextStarted().getSerializableExtra("KEY_PANE"));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_downloads));
        assertEquals("android.intent.action.VIEW_DOWNLOADS", nextStarted().getAction());

        // Compares against the state that started() left, so the check holds whichever way the
        // toggle begins.
        boolean fullscreen = main.fullscreen;
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_fullscreen_mode));
        assertEquals(!fullscreen, main.fullscreen);
    }

    @Test
    public void searchKeyOpensAnEmptyWebSearch() throws Exception {
        MainActivity main = started();
        // Only an ACTION_UP event is sent. The search opens with an empty text extra rather than
        // none.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
        Intent intent = nextStarted();
        assertEquals(WebSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("", intent.getStringExtra("text"));
    }

    @Test
    public void pageMenuCopiesTheUrlOpensTheSourceAndPicksAFile() throws Exception {
        MainActivity main = started();
        Tab tab = TabManager.instance.getActiveTab();
        String url = tab.model.url;
        // The starter active tab has a page, so the copy and view-source steps have a URL to act
        // on.
        assertFalse(tab.isBlank());

        pickFromPageMenu(main, R.string.page_menu_copy_url);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        pickFromPageMenu(main, R.string.page_menu_view_source);
        // View source loads "view-source:" plus the URL into the active tab. The load arrives
        // through the looper, hence waitFor.
        waitFor(() -> ("view-source:" + url).equals(TabManager.instance.getActiveTab().model.url));

        pickFromPageMenu(main, R.string.page_menu_open_file);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, nextStarted().getAction());
    }

    @Test
    public void tabGridAddsATabToAnotherGroup() throws Exception {
        MainActivity main = started();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_show_tab_grid));
        Intent intent = nextStarted();
        assertEquals(GroupActivity.class.getName(), intent.getComponent().getClassName());
        GroupActivity grid = Robolectric.buildActivity(GroupActivity.class, intent).setup().get();

        // Relies on start-up having made at least a second group; get(1) would throw otherwise.
        TabGroup second = (TabGroup) TabManager.instance.groups.get(1);
        int count = second.tabs.size();
        // The group's own new-tab button adds a tab there, makes that group active and closes the
        // grid.
        second.frame.findViewById(R.id.TabActivity_button_new_tab).performClick();
        assertEquals(count + 1, second.tabs.size());
        assertEquals(second, TabManager.instance.activeGroup);
        assertTrue(grid.isFinishing());
    }

    @Test
    public void webViewClientHandsStoreLinksToTheStoreAndBlocksFileUrls() throws Exception {
        started();
        WebTab tab = TabManager.instance.getActiveTab().model;
        TabWebViewClient client = (TabWebViewClient) shadowOf(tab.view.webView).getWebViewClient();

        // A store web link counts as handled (true) and is reopened as a market: URI that keeps
        // the same id query.
        assertTrue(client.handleUrlOverride("https://play.google.com/store/apps/details?id=com.example.app", false, true));
        assertEquals("market://details?id=com.example.app", nextStarted().getDataString());

        // ordinary pages load in the web view itself
        assertFalse(client.handleUrlOverride("https://www.example.com/page", false, true));

        // file: URLs are refused, and their loads answered empty, unless the settings allow them
        assertTrue(client.handleUrlOverride("file:///sdcard/page.html", false, true));
        // A file: load gets a non-null, empty response. An ordinary URL gets null, so the web view
        // fetches it itself.
        assertNotNull(client.interceptUrl("file:///sdcard/page.html", true));
        assertNull(client.interceptUrl("https://www.example.com/page", true));
    }

    @Test
    public void rotatingHidesTheTabListAndThePopupUntilTheNewLayout() throws Exception {
        ActivityController<MainActivity> launched = launch(new Intent(Intent.ACTION_MAIN));
        MainActivity main = launched.get();
        agree(main, R.id.eula_agree);
        // Must be set before rotating, because a fullscreen landscape would keep the tab list
        // hidden and the visibility checks would fail.
        Constants.defaultInstance.fullscreenInLandscape.setValue(false); // else fullscreen hides the tab list
        View tabList = main.uiController.spinnerHolder.container;
        ContentsFrame frame = main.uiController.contentsFrame;
        frame.popup.setContentView(new View(main));
        // Landscape then portrait. The popup is shown again on each pass because the previous
        // rotation dismissed it.
        for (int orientation : new int[] {Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT}) {
            frame.popup.showAtLocation(frame, 0, 0, 0);
            Configuration rotated = new Configuration(main.getResources().getConfiguration());
            rotated.orientation = orientation;
            // Because the activity declares configChanges, Robolectric calls
            // onConfigurationChanged on the same instance instead of recreating it, which
            // assertSame confirms.
            launched.configurationChange(rotated); // the manifest's configChanges keep the screen
            assertSame(main, launched.get());
            // Right after the change the tab list is GONE. It returns to VISIBLE only once the
            // posted layout work runs on idle().
            assertEquals(View.GONE, tabList.getVisibility());
            assertFalse(frame.popup.isShowing());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, tabList.getVisibility());
        }
    }

    /**
     * Idles first so starts posted to the looper are recorded. It reads from the application's
     * shadow, which records starts from any activity, not just the main one.
     */
    private static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Long-presses the title panel and picks the item with the given title from the page menu. */
    private static void pickFromPageMenu(MainActivity main, int title) {
        // A long press on the title shows the page menu as an AlertDialog list.
        main.uiController.panel.titleView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are matched by equals() on the adapter's entries against the resolved string.
            if (main.getString(title).equals(adapter.getItem(i))) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Failing to find the item names it in the error instead of clicking a wrong entry.
        throw new AssertionError("no item " + main.getString(title));
    }
}
