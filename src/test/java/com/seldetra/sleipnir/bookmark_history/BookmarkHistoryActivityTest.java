/*
 * Robolectric tests for the bookmarks and history screen, whose pager holds a folder page, a label
 * page, a history page and a closed-tab page at indexes 0 to 3. They also cover the folder, group,
 * label and item editors, and the routes into them from the edge gesture, the JS bridge, the title
 * long-press and an open-URL button form. setUp starts MainActivity from a fresh install and
 * restores the bookmark store from the bundled base.json, so every test sees the default items.
 * openScreen builds the activity that the menu starts and keeps its controller so a test can
 * destroy it. The dialog helpers act on the latest AlertDialog and idle the main looper so posted
 * work has run before the assertions.
 */
package com.seldetra.sleipnir.bookmark_history;

import static com.seldetra.sleipnir.main.MainActivityTest.started;
import static com.seldetra.sleipnir.main.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.actionable.ConfigurableItem;
import app.bookmark.BookmarkFolderFragment;
import app.bookmark.BookmarkListFragment;
import app.bookmark.BookmarkItem;
import app.bookmark.BookmarkLabel;
import app.bookmark.BookmarkStore;
import app.bookmark.ConfirmClickListener;
import app.dalvatra.DalvaTraHolder;
import app.favicon.ClosedTabListFragment;
import app.favicon.GroupedListFragment;
import app.favicon.HistoryItem;
import app.favicon.HistoryListFragment;
import app.gesture.BookmarkGesture;
import app.gesture.PagerTouchHandler;
import app.gesture.PagingGesture;
import app.http.AppUtils;
import app.json.Dict;
import app.media.Constants;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.bookmark.BookmarkItemEditActivity;
import com.seldetra.sleipnir.bookmark.FenrirfsEditInGroupActivity;
import com.seldetra.sleipnir.bookmark.FenrirfsEditInLabelActivity;
import com.seldetra.sleipnir.bookmark.FolderEditActivity;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.main.MainActivityTest;
import com.seldetra.sleipnir.tab.JsSleipnirMobile;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The bookmarks and history screen from the main menu, and what its pages show and change. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkHistoryActivityTest {
    /**
     * The started main activity; it receives the intents that the screens launch.
     */
    private MainActivity main;
    /**
     * Set by openScreen or by a test, so that test can pause, stop and destroy the screen it
     * built.
     */
    private ActivityController<BookmarkHistoryActivity> controller;

    @Before
    public void setUp() throws Exception {
        new MainActivityTest().freshInstall();
        main = started();
        // the bookmark store outlives a test: back to the default items, as a restore of them
        File base = new File(main.getCacheDir(), "base.json");
        // restore takes both a File and a Uri, so the asset is first written out to the cache
        // directory.
        Files.write(base.toPath(), AppUtils.readAsset("base.json").getBytes(StandardCharsets.UTF_8));
        // Asserting the result makes setUp fail if the default items could not be put back.
        assertTrue(BookmarkStore.DATABASE.restore(base, main.getContentResolver(), Uri.fromFile(base)));
    }

    @After
    public void tearDown() {
        new MainActivityTest().forgetProcess();
    }

    /**
     * The menu item makes main start the screen. getNextStartedActivity hands back that intent,
     * and setup runs the new activity through create, start and resume. Idling after
     * setCurrentItem lets the chosen page attach and run its posted work.
     */
    private BookmarkHistoryActivity openScreen(int page) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_bookmarks_history));
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(BookmarkHistoryActivity.class, intent).setup();
        BookmarkHistoryActivity screen = controller.get();
        screen.pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Returns the rows in adapter order. Bookmark rows give their title, and any other row gives
     * String.valueOf of itself.
     */
    private static ArrayList<String> names(ListView list) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            names.add(item instanceof BookmarkItem ? ((BookmarkItem) item).getTitle() : String.valueOf(item));
        }
        return names;
    }

    /**
     * Sorts in place, so that the text compares equal whatever order the list used.
     */
    private static String sorted(ArrayList<String> names) {
        Collections.sort(names);
        return names.toString();
    }

    /**
     * Flattens the children of every group into one list. It returns an empty list while the
     * adapter is still unset, so waitFor can poll before the page has loaded.
     */
    private static ArrayList<HistoryItem> listed(GroupedListFragment page) {
        ArrayList<HistoryItem> items = new ArrayList<>();
        if (page.listView.adapter == null) return items;
        for (int g = 0; g < page.listView.adapter.getGroupCount(); g++) {
            for (int c = 0; c < page.listView.adapter.getChildrenCount(g); c++) {
                items.add((HistoryItem) page.listView.adapter.getChild(g, c));
            }
        }
        return items;
    }

    /**
     * The row view is built by the adapter, so the click goes through with a real view for that
     * position.
     */
    private static void clickItem(int position) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Confirms the latest dialog with its positive button, then idles for the result.
     */
    private static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFolderPageListsTheDefaultItemsFiltersAndSorts() throws Exception {
        BookmarkHistoryActivity screen = openScreen(0);
        BookmarkFolderFragment page = (BookmarkFolderFragment) screen.fragments.get(0);
        // The folder list fills in asynchronously, so the test waits for its adapter.
        waitFor(() -> page.adapter != null);
        ArrayList<String> shown = names(page.listView);
        assertTrue(shown.toString(), shown.contains("Weather"));

        // The lowercase "weath" still matches "Weather", and it is the only default item that
        // matches.
        page.filterQuery = "weath";
        page.onFilterChanged();
        assertEquals("[Weather]", names(page.listView).toString());

        // The filter is cleared first so that the sort acts on the full list.
        page.filterQuery = "";
        page.onFilterChanged();
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
        clickItem(2); // NAME_DESC
        pressOk();
        assertEquals("NAME_DESC", Constants.defaultInstance.folderSortOrder.getValue());
        shown = names(page.listView);
        // In descending name order, "Weather" comes directly before "Start page".
        assertEquals(shown.indexOf("Weather") + 1, shown.indexOf("Start page"));
    }

    @Test
    public void aBookmarkTappedInTheFolderListOpens() throws Exception {
        BookmarkHistoryActivity screen = openScreen(0);
        BookmarkFolderFragment page = (BookmarkFolderFragment) screen.fragments.get(0);
        waitFor(() -> page.adapter != null);
        int weather = names(page.listView).indexOf("Weather");
        // A null view is enough here, since the list's item click is reached by position.
        page.listView.performItemClick(null, weather, weather);
        // Tapping a bookmark finishes the screen, and its URL then loads in the active tab.
        assertTrue(screen.isFinishing());
        waitFor(() -> "https://weather.example/".equals(TabManager.instance.getActiveTab().model.url));
    }

    @Test
    public void theLabelPageListsLabelsAndALabelsItems() throws Exception {
        BookmarkHistoryActivity screen = openScreen(1);
        BookmarkListFragment page = (BookmarkListFragment) screen.fragments.get(1);
        // Opening the label lists its items on the same page.
        int label = names(page.listView).indexOf("Bookmark bar");
        page.listView.performItemClick(null, label, label);
        // The items are compared sorted, because this step does not set their order.
        assertEquals("[Help, Start page]", sorted(names(page.listView)));

        page.onOptionsItemSelected(new RoboMenuItem(2131296856)); // sort
        // On the label page's sort dialog NAME_DESC sits at position 1, not at 2 as on the folder
        // page.
        clickItem(1); // NAME_DESC
        pressOk();
        assertEquals("[Start page, Help]", names(page.listView).toString());

        // long press on Help: into the Work tray
        String help = ((BookmarkItem) page.listView.getAdapter().getItem(1)).guid;
        page.listView.getOnItemLongClickListener().onItemLongClick(page.listView, null, 1, 1);
        clickItem(3);
        // Polls the store until the label it returns lists Help's guid.
        waitFor(() -> ((BookmarkLabel) BookmarkStore.DATABASE.getItemsAsync().takeValue()).getItemIds().contains(help));
    }

    @Test
    public void theFolderAndLabelPagesEachReopenTheirLastFolder() throws Exception {
        BookmarkHistoryActivity screen = openScreen(0);
        BookmarkFolderFragment folders = (BookmarkFolderFragment) screen.fragments.get(0);
        BookmarkListFragment labels = (BookmarkListFragment) screen.fragments.get(1);
        waitFor(() -> folders.adapter != null);
        folders.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_folder));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(2131296696)).setText("Made");
        pressOk();
        // The new folder only appears once the store has made it.
        waitFor(() -> names(folders.listView).contains("Made"));
        int made = names(folders.listView).indexOf("Made");
        folders.listView.performItemClick(null, made, made);
        int label = names(labels.listView).indexOf("Bookmark bar");
        labels.listView.performItemClick(null, label, label);
        // Records the open folder on each page, so it can be compared after the screen is rebuilt.
        Object folder = folders.folderStack.peek(), opened = labels.folderStack.peek();
        controller.pause().stop().destroy(); // both pages pause

        screen = openScreen(0);
        // Each page restores its own last folder, independently of the other page.
        assertEquals(folder, ((BookmarkFolderFragment) screen.fragments.get(0)).folderStack.peek());
        assertEquals(opened, ((BookmarkListFragment) screen.fragments.get(1)).folderStack.peek());
    }

    @Test
    public void theLabelPageSwipedAwayAndBackKeepsItsFolder() throws Exception {
        BookmarkHistoryActivity screen = openScreen(1);
        BookmarkListFragment labels = (BookmarkListFragment) screen.fragments.get(1);
        waitFor(() -> names(labels.listView).contains("Bookmark bar"));
        int label = names(labels.listView).indexOf("Bookmark bar");
        labels.listView.performItemClick(null, label, label);
        // A copy of the stack, because the page keeps and may change its own.
        ArrayList<Object> path = new ArrayList<Object>(labels.folderStack);

        screen.pager.setCurrentItem(3, false); // the label page's view is destroyed, the page kept
        shadowOf(Looper.getMainLooper()).idle();
        // A null view shows that the label page's view was destroyed while the fragment object
        // lived on.
        assertTrue(labels.getView() == null);
        screen.pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The folder path survives the view being rebuilt, and the root stack still has a single
        // entry.
        assertEquals(path, new ArrayList<Object>(labels.folderStack));
        assertEquals(1, labels.rootStack.size());
    }

    @Test
    public void aBookmarkPickedForAnOpenUrlButtonAfterARotationFillsItsForm() throws Exception {
        ConfigurableItem form = new ConfigurableItem();
        // The form's button starts the bookmark screen through main, whose next started intent is
        // picked up below.
        form.createView(new Dict(), null).findViewById(2131296373).performClick();
        controller = Robolectric.buildActivity(BookmarkHistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // recreate stands in for a rotation.
        controller.recreate();
        BookmarkHistoryActivity screen = controller.get();
        // Opened as a picker, the screen shows only two pages.
        assertEquals(2, screen.pager.getAdapter().getCount());
        screen.pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // the folder page that the pager shows
        ListView shown = null;
        // The visible folder page is looked up through the fragment manager after the recreate. If
        // several match, the last one found is used.
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            if (page instanceof BookmarkFolderFragment && page.isVisible()) shown = ((BookmarkFolderFragment) page).listView;
        }
        // shown is reassigned in the loop, so it is copied into an effectively final local for the
        // lambda.
        ListView list = shown;
        waitFor(() -> names(list).contains("Weather"));
        int weather = names(list).indexOf("Weather");
        list.performItemClick(null, weather, weather);
        // Picking a bookmark writes its URL into the form's secondary field.
        assertEquals("https://weather.example/", ((EditText) form.secondary).getText().toString());
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        // Opened normally from the menu again, the screen is back to all four pages.
        assertEquals(4, openScreen(0).pager.getAdapter().getCount());
    }

    @Test
    public void theBottomEdgeGestureOpensTheScreen() {
        PagerTouchHandler touch = main.uiController.contentsFrame.touchDispatcher;
        // Waits on an empty task on the touch dispatcher before touch.pages is read.
        touch.dispatcher.submit(Executors.callable(() -> { })).takeValue();
        for (PagingGesture gesture : touch.pages) {
            // Only the bookmark gesture is started, and it should launch the screen from main.
            if (gesture instanceof BookmarkGesture) gesture.onStart();
        }
        assertEquals(BookmarkHistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFolderEditorMakesAFolderAndDeletesTheSelection() throws Exception {
        BookmarkHistoryActivity screen = openScreen(0);
        BookmarkFolderFragment page = (BookmarkFolderFragment) screen.fragments.get(0);
        waitFor(() -> page.adapter != null);
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_folder));
        // The folder editor is built from the intent that the screen started.
        FolderEditActivity editor = Robolectric.buildActivity(FolderEditActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();

        editor.findViewById(R.id.button_editing_back).performClick(); // a new folder here
        ((EditText) ShadowDialog.getLatestDialog().findViewById(2131296696)).setText("Made");
        pressOk();
        ListView list = editor.listView;
        int weather = names(list).indexOf("Weather");
        // A real row view is passed, so the selection registers on the clicked row.
        list.performItemClick(list.getAdapter().getView(weather, null, list), weather, weather);
        editor.findViewById(R.id.button_editing_done).performClick(); // delete the selection
        pressOk();
        // Reloading the adapter makes names reflect the store after the new folder and the
        // deletion.
        editor.adapter.reload();
        assertTrue(names(list).contains("Made"));
        assertFalse(names(list).contains("Weather"));
    }

    @Test
    public void theGroupEditorMakesALabel() {
        Intent intent = new Intent(main, FenrirfsEditInGroupActivity.class).putExtra("KEY_GROUP_GUID", "{00000000-0000-0000-2000-000000000001}");
        FenrirfsEditInGroupActivity editor = Robolectric.buildActivity(FenrirfsEditInGroupActivity.class, intent).setup().get();
        editor.findViewById(R.id.button_editing_back).performClick();
        clickItem(1); // a new label (the first item makes a group)
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.label_edit_name)).setText("Made label");
        pressOk();
        // Refreshing picks up the label that was just made.
        editor.adapter.refresh();
        assertTrue(names(editor.listView).toString(), names(editor.listView).contains("Made label"));
    }

    @Test
    public void theLabelEditorDeletesTheSelection() {
        Intent intent = new Intent(main, FenrirfsEditInLabelActivity.class).putExtra("KEY_LABEL_GUID", "{84B978B3-6E59-453E-A9F5-F52D205F738E}");
        FenrirfsEditInLabelActivity editor = Robolectric.buildActivity(FenrirfsEditInLabelActivity.class, intent).setup().get();
        ListView list = editor.listView;
        // This label's items are Help and Start page. Help is selected, and then the deletion is
        // confirmed.
        int help = names(list).indexOf("Help");
        list.performItemClick(list.getAdapter().getView(help, null, list), help, help);
        editor.findViewById(R.id.button_editing_done).performClick();
        pressOk();
        assertEquals("[Start page]", names(list).toString());
    }

    @Test
    public void anItemsLongPressMenuPinsAShortcutAndDeletes() throws Exception {
        BookmarkHistoryActivity screen = openScreen(0);
        BookmarkFolderFragment page = (BookmarkFolderFragment) screen.fragments.get(0);
        waitFor(() -> page.adapter != null);
        // Robolectric's ShortcutManager records pinned shortcuts, so they can be read back.
        ShortcutManager shortcuts = screen.getSystemService(ShortcutManager.class);

        // The Weather row is found by its position in the list.
        page.listView.getOnItemLongClickListener().onItemLongClick(page.listView, null, names(page.listView).indexOf("Weather"), 0);
        clickItem(5); // shortcut
        waitFor(() -> !shortcuts.getPinnedShortcuts().isEmpty());
        // The pinned shortcut's id is the bookmark's URL.
        assertEquals("https://weather.example/", shortcuts.getPinnedShortcuts().get(0).getId());

        page.listView.getOnItemLongClickListener().onItemLongClick(page.listView, null, names(page.listView).indexOf("Weather"), 0);
        clickItem(3); // delete
        pressOk();
        // The deletion lands asynchronously, so the test polls until Weather has left the list.
        waitFor(() -> !names(page.listView).contains("Weather"));
    }

    @Test
    public void aPageAddedFromTheJsBridgeIsSavedByTheEditorAndDeleted() throws Exception {
        // The bridge's addBookmark starts the item editor through main, already filled in with the
        // URL.
        new JsSleipnirMobile(null, null).addBookmark("Bridge", "https://bridge.example/");
        Intent intent = shadowOf(main).getNextStartedActivity();
        BookmarkItemEditActivity editor = Robolectric.buildActivity(BookmarkItemEditActivity.class, intent).setup().get();
        // The URL passed to the bridge is already filled into the form.
        assertEquals("https://bridge.example/", ((EditText) editor.findViewById(R.id.editTextURL)).getText().toString());
        ((EditText) editor.findViewById(R.id.editTextName)).setText("Bridged");
        // a new folder made from the editor, and the label "Bookmark bar" ticked in the label list
        editor.findViewById(R.id.btnSelect).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(2131296696)).setText("Sub");
        pressOk();
        Spinner folders = editor.findViewById(R.id.folderSpinner);
        // the root and the new folder, which is selected once the store has made it
        waitFor(() -> folders.getCount() == 2 && "Sub".equals(((BookmarkItem) folders.getSelectedItem()).name));
        editor.findViewById(R.id.settings_add_button).performClick();
        ListView labels = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < labels.getAdapter().getCount(); i++) {
            if ("Bookmark bar".equals(((BookmarkItem) labels.getAdapter().getItem(i)).getTitle())) {
                // Clicking the row view ticks that label in the dialog.
                labels.getAdapter().getView(i, null, labels).performClick();
            }
        }
        pressOk();
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Run on the store's executor, this returns the bookmarks found for the URL as a list.
        ArrayList found = (ArrayList) BookmarkStore.DATABASE.dbExecutor
                .submit(new ConfirmClickListener(BookmarkStore.DATABASE, "https://bridge.example/", 3)).takeValue();
        BookmarkItem saved = (BookmarkItem) found.get(0);
        assertEquals("Bridged", saved.name);
        // The value taken for the saved item's parentId is the folder named "Sub".
        assertEquals("Sub", ((BookmarkItem) BookmarkStore.DATABASE.removeById(saved.parentId).takeValue()).name);
        // The Bookmark bar label's guid is polled until its item ids include the saved bookmark.
        waitFor(() -> ((BookmarkLabel) BookmarkStore.DATABASE.removeByGuid("{84B978B3-6E59-453E-A9F5-F52D205F738E}").takeValue())
                .getItemIds().contains(saved.guid));

        // The editor is reopened on the saved item by its guid, to delete it.
        intent = new Intent(main, BookmarkItemEditActivity.class).putExtra("KEY_ITEM_GUID", ((BookmarkItem) found.get(0)).guid);
        editor = Robolectric.buildActivity(BookmarkItemEditActivity.class, intent).setup().get();
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        pressOk();
        // Once deleted, no bookmark with that URL remains.
        assertTrue(((ArrayList) BookmarkStore.DATABASE.dbExecutor
                .submit(new ConfirmClickListener(BookmarkStore.DATABASE, "https://bridge.example/", 3)).takeValue()).isEmpty());
    }

    @Test
    public void theLongPressMenuAddsTheCurrentPageQuickly() throws Exception {
        // With quick bookmarking on, the first entry of the title's long-press menu adds the page.
        Constants.defaultInstance.quickBookmark.setValue(true);
        Tab tab = TabManager.instance.openNewTab("https://quick.example/");
        tab.select();
        // Waits until the tab has taken the URL, so the added bookmark is for this page.
        waitFor(() -> "https://quick.example/".equals(tab.model.url));
        main.uiController.panel.titleView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickItem(0);
        // Polls until a bookmark with the page's URL exists.
        waitFor(() -> !((ArrayList) BookmarkStore.DATABASE.dbExecutor
                .submit(new ConfirmClickListener(BookmarkStore.DATABASE, "https://quick.example/", 3)).takeValue()).isEmpty());
    }

    /** What the WebView reports once a page has loaded its icon. */
    private void pageLoaded(String title, String url) {
        // An anonymous WebView returns the given title and URL to whatever reads them from the
        // icon callback.
        WebView view = new WebView(main) {
            @Override public String getTitle() { return title; }
            @Override public String getUrl() { return url; }
        };
        Tab tab = TabManager.instance.getActiveTab();
        // Delivers a received 8×8 icon to the active tab's chrome client, then idles so the
        // history write runs.
        shadowOf(tab.model.view.webView).getWebChromeClient().onReceivedIcon(view, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadedPagesAreInHistoryUntilDeletedOrCleared() throws Exception {
        pageLoaded("Visited", "https://visited.example/");
        pageLoaded("Other", "https://other.example/");
        BookmarkHistoryActivity screen = openScreen(2);
        HistoryListFragment page = (HistoryListFragment) screen.fragments.get(2);
        // At least the two pages just loaded must be listed.
        waitFor(() -> listed(page).size() >= 2);

        // long press on the first row of today: add to usual sites, then delete
        String first = listed(page).get(0).url;
        page.listView.getOnItemLongClickListener().onItemLongClick(page.listView, null, 1, 0);
        clickItem(3);
        // The first of these menu entries puts the URL among the usual sites, and the check is
        // made straight away.
        assertTrue(DalvaTraHolder.dalvaTra.collectUrls().contains(first));
        page.listView.getOnItemLongClickListener().onItemLongClick(page.listView, null, 1, 0);
        // Entry 2 deletes the row. initialize then reloads the list from history.
        clickItem(2);
        page.listView.initialize();
        // Waits until the deleted URL is gone while other history is still listed.
        waitFor(() -> listed(page).stream().noneMatch(i -> first.equals(i.url)) && !listed(page).isEmpty());

        String second = listed(page).get(0).url;
        page.listView.performItemClick(null, 1, 0); // opens it
        assertTrue(screen.isFinishing());
        // The history row's URL loads in the active tab once the screen has finished.
        waitFor(() -> second.equals(TabManager.instance.getActiveTab().model.url));

        page.onOptionsItemSelected(new RoboMenuItem(2131296414)); // clear
        // Clearing history empties every group.
        waitFor(() -> listed(page).isEmpty());
    }

    /** A Chromium WebView saves its state under this key; Robolectric's keeps only its URL list. */
    @Implements(WebView.class)
    public static class ShadowChromiumWebView extends ShadowWebView {
        @Implementation
        @Override
        protected WebBackForwardList saveState(Bundle outState) {
            // An empty byte array is stored under the Chromium key before the normal save, so
            // state read back under that key finds a value.
            outState.putSerializable("WEBVIEW_CHROMIUM_STATE", new byte[0]);
            return super.saveState(outState);
        }
    }

    @Test
    @Config(shadows = ShadowChromiumWebView.class)
    public void aClosedTabIsListedAndReopened() throws Exception {
        Tab tab = TabManager.instance.openNewTab("https://closed.example/");
        tab.select();
        waitFor(() -> "https://closed.example/".equals(tab.model.url));
        // Records the group's tab count before the close, to check that reopening restores it.
        int count = TabManager.instance.activeGroup.tabs.size();
        app.actionable.ActionableType.CLOSE_TAB.perform();

        BookmarkHistoryActivity screen = openScreen(3);
        ClosedTabListFragment page = (ClosedTabListFragment) screen.fragments.get(3);
        waitFor(() -> listed(page).stream().anyMatch(i -> "https://closed.example/".equals(i.url)));
        page.listView.performItemClick(null, 1, 0);
        // Reopening the closed tab brings the group back to its earlier size.
        waitFor(() -> TabManager.instance.activeGroup.tabs.size() == count);
        assertTrue(screen.isFinishing());
        waitFor(() -> "https://closed.example/".equals(TabManager.instance.getActiveTab().model.url));

        page.onOptionsItemSelected(new RoboMenuItem(2131296410)); // clear
        // Clearing the closed-tab list empties it.
        waitFor(() -> listed(page).isEmpty());
    }
}
