/*
 * Drives the panel that a blank tab shows, the page menu and the usual-sites settings page, all
 * under a tall Japanese configuration. setUp does a fresh install, caps topics at three entries
 * per source, installs the stub hosts and reloads the shared usual-sites manager. openNewTab opens
 * a tab and waits until the RecyclerView has a child for every adapter item. find, tap, tile and
 * saved let the tests locate shown text, click it, address a tile by index and read the saved site
 * list. The tests cover tiles, cards, scroll buttons, adding and reordering sites, and opening
 * topic entries.
 */
package app.speeddial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.actionable.ActionableType;
import app.autofill.BackgroundTask;
import app.dalvatra.DalvaTraHolder;
import app.dalvatra.DalvaTraManager;
import app.dalvatra.SuggestedSiteAdapter;
import app.feed.FeedManager;
import app.feed.FeedManagerHolder;
import app.http.AppUtils;
import app.http.ViewUtils2;
import app.json.Dict;
import app.media.Constants;
import app.sync.SyncPassResult;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.main.MainActivityTest;
import com.seldetra.sleipnir.settings.SettingsActivity;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubHosts;

/** The top-sites panel that a new (blank) tab shows: usual-site tiles, topic cards, the add-source footer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-h6000dp")
public class TopSitesPanelTest {
    /**
     * Gives the shared fresh-install and forget-process steps; tearDown calls forgetProcess after
     * each test.
     */
    final MainActivityTest app = new MainActivityTest();

    @Before
    public void setUp() throws Exception {
        app.freshInstall();
        // three entries a source, so that every card fits on the screen
        Constants.defaultInstance.preferences.edit().putString("TOPICS_MAX_ENTRIES", "3").commit();
        StubHosts.install();
        // the shared usual sites keep the file of the test that made them: start again from the defaults
        DalvaTraHolder.dalvaTra.storageFile.delete();
        // Deleting comes before load so that load has no old file to read back.
        DalvaTraHolder.dalvaTra.load();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        app.forgetProcess();
    }

    /** The text views shown under view, depth first. */
    static void texts(View view, List<TextView> out) {
        // Only shown text views are collected, so hidden text never matches find.
        if (view instanceof TextView && view.isShown()) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the first shown TextView in depth-first order whose text equals text exactly, and
     * throws an AssertionError naming the text otherwise.
     */
    static TextView find(View root, String text) {
        List<TextView> all = new ArrayList<>();
        texts(root, all);
        for (TextView view : all) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError(text + " not shown");
    }

    /** Taps the view, or the nearest parent that takes taps. */
    static void tap(View view) {
        // Walks up parents until one has a click listener; callers pass views that have such an
        // ancestor.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The url of the usual site at index, as saved in the file. */
    static String saved(int index) {
        // Reads the storage file afresh, so it reflects what was written rather than the in-memory
        // list. index counts from 0 in the elements array, and the url is null when absent.
        Dict file = ViewUtils2.readJson(DalvaTraHolder.dalvaTra.storageFile);
        return ViewUtils2.getString(ViewUtils2.getDictAt(ViewUtils2.getArray("elements", file), index), "url", null);
    }

    static View tile(LinearLayout blank, int index) {
        // rows of three tiles with a spacer between neighbours
        return ((LinearLayout) blank.getChildAt(index / 3)).getChildAt(index % 3 * 2);
    }

    static RecyclerView openNewTab(MainActivity main) throws Exception {
        ActionableType.NEW_TAB.perform();
        PanelController panel = main.uiController.toolbarPanel;
        // Requires the panel to exist and be shown and adapter.loaded to be false.
        MainActivityTest.waitFor(() -> panel.panel != null && panel.panel.isShown() && !panel.adapter.loaded);
        RecyclerView list = panel.panel.findViewById(R.id.speed_dial_list);
        // the next frames lay the cards out
        MainActivityTest.waitFor(() -> {
            // Each check advances the looper by 20 ms so layout passes run. The 6000dp height in
            // @Config leaves room for every item to get a child view.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getChildCount() == list.getAdapter().getItemCount();
        });
        return list;
    }

    @Test
    public void aNewTabShowsTheTilesAndTopicsAndATileTapLoadsItsSite() throws Exception {
        RecyclerView list = openNewTab(MainActivityTest.started());
        Tab blank = TabManager.instance.getActiveTab();
        assertTrue(blank.isBlank());
        String first = AppUtils.appContext.getString(R.string.default_site_1_name);
        // header: the three default usual sites; a card per enabled source; the footer adds sources
        find(list, AppUtils.appContext.getString(R.string.default_site_2_name));
        find(list, "Rain expected across the region");
        find(list, "gigazine.example");
        // Two more than the sources whose topicsPref is on: three enabled sources would give 5
        // children.
        assertEquals(FeedManagerHolder.instance.sources.stream().filter(s -> s.topicsPref.getValue()).count() + 2,
                list.getChildCount());
        find(list, AppUtils.appContext.getString(R.string.topics_title));

        // Found while the panel is still shown, before the tap below loads a site into this tab.
        View help = (View) find(list, AppUtils.appContext.getString(R.string.default_site_3_name)).getParent();
        tap(find(list, first));
        MainActivityTest.waitFor(() -> AppUtils.appContext.getString(R.string.default_site_1_url).equals(blank.model.url));
        // a long press opens the tile's site in a new tab
        int count = TabManager.instance.activeGroup.tabs.size();
        help.performLongClick();
        // The long press adds exactly one tab to the active group at once; its URL is loaded
        // later, so it is polled.
        assertEquals(count + 1, TabManager.instance.activeGroup.tabs.size());
        MainActivityTest.waitFor(() -> TabManager.instance.activeGroup.tabs.stream()
                .anyMatch(t -> AppUtils.appContext.getString(R.string.default_site_3_url).equals(((Tab) t).model.url)));
    }

    @Test
    @Config(qualifiers = "ja-h1000dp")
    public void theScrollButtonsShowWhileTheListScrollsAndUpGoesToTheTop() throws Exception {
        MainActivity main = MainActivityTest.started();
        ActionableType.NEW_TAB.perform();
        PanelController panel = main.uiController.toolbarPanel;
        MainActivityTest.waitFor(() -> panel.panel != null && panel.panel.isShown() && !panel.adapter.loaded);
        // Gives the layout 100 ms of looper time before scrolling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = panel.panel.findViewById(R.id.speed_dial_list);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        View up = panel.panel.findViewById(R.id.scroll_up_button);
        View down = panel.panel.findViewById(R.id.scroll_down_button);
        // scrolling down from the tiles offers a way down to the topics
        list.scrollBy(0, 50);
        assertEquals(View.VISIBLE, down.getVisibility());
        // scrolling back up from further down offers the way to the top
        list.scrollBy(0, 1000);
        assertEquals(View.GONE, down.getVisibility());
        list.scrollBy(0, -50);
        assertEquals(View.VISIBLE, up.getVisibility());
        up.performClick();
        // Two seconds of looper time let the smooth scroll reach position 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }

    @Test
    public void thePageMenuAddsTheOpenPageToTheUsualSites() throws Exception {
        MainActivity main = MainActivityTest.started();
        String url = TabManager.instance.getActiveTab().model.url;
        // A long press on the title opens the page menu. The add-to-speed-dial row is found by its
        // string, not by a fixed position.
        main.uiController.panel.titleView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int add = 0;
        while (!AppUtils.appContext.getString(R.string.add_to_speed_dial).equals(menu.getAdapter().getItem(add))) {
            add++;
        }
        menu.performItemClick(null, add, add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppUtils.appContext.getString(R.string.speed_dial_site_added), ShadowToast.getTextOfLatestToast());
        // Index 3 of the saved list, right after the three default sites.
        assertEquals(url, saved(3));
        // the panel of a new tab shows it as the fourth tile: two rows, then the add button and a divider
        LinearLayout tiles = (LinearLayout) openNewTab(main).getChildAt(0);
        assertEquals(2 + 2, tiles.getChildCount());
    }

    @Test
    public void theSettingsPageFillsAnEmptyTileFromAnOpenTabAndADropReordersTheTiles() throws Exception {
        DalvaTraManager sites = DalvaTraHolder.dalvaTra;
        MainActivity main = MainActivityTest.started();
        // Tapping the usual-sites title starts settings with KEY_PANE set to USUAL_SITES; that
        // intent is replayed into a SettingsActivity built for the test.
        tap(find(openNewTab(main), AppUtils.appContext.getString(R.string.speed_dial_title)));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SyncPassResult.USUAL_SITES, intent.getSerializableExtra("KEY_PANE"));
        SettingsActivity page = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        LinearLayout blank = page.findViewById(R.id.item_container);
        // the row of default sites and a spare row of empty tiles
        assertEquals(2, blank.getChildCount());

        // an empty tile opens the editor; an open tab fills it in
        tile(blank, 3).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView tabs = dialog.findViewById(R.id.site_list);
        // The first suggested open tab's URL is kept to compare with what gets saved.
        String url = ((Tab) ((SuggestedSiteAdapter) tabs.getAdapter()).sites.get(0)).model.url;
        tabs.performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, saved(3));
        // Saving a fourth site grows the container from two rows to three.
        assertEquals(3, blank.getChildCount());

        // a long press drags the new tile; dropped on the first one, the two change places
        assertTrue(tile(blank, 3).performLongClick());
        // The drag's local state is the site's dict from the manager's list.
        Object dragged = ViewUtils2.getDictAt(sites.siteList, 3);
        // DRAG_STARTED goes to the container so its tiles see the drag begin; the DROP then goes
        // to tile 0 alone.
        blank.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(dragged).build());
        tile(blank, 0).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(dragged).build());
        // After the swap the dragged URL is saved first, and tile 3 shows the first default site's
        // name.
        assertEquals(url, saved(0));
        assertEquals(AppUtils.appContext.getString(R.string.default_site_1_name), ((TextView) ((LinearLayout) tile(blank, 3)).getChildAt(1)).getText().toString());
    }

    @Test
    public void aTopicEntryTappedOpensItsPageAndIsMarkedVisited() throws Exception {
        RecyclerView list = openNewTab(MainActivityTest.started());
        Tab blank = TabManager.instance.getActiveTab();
        String url = "https://yahoo-jp-news.example/entry/2";
        FeedManager feed = FeedManagerHolder.instance;
        TextView entry = find(list, "New rail line opens");
        // the entry's icon comes from the topics server
        ImageView icon = ((View) entry.getParent()).findViewById(R.id.site_favicon);
        // The entry's icon has to be loaded before the tap.
        MainActivityTest.waitFor(() -> icon.getDrawable() != null);
        tap(entry);
        MainActivityTest.waitFor(() -> url.equals(blank.model.url));
        // Polls by submitting a BackgroundTask for url to the feed's ioQueue until the task yields
        // true.
        MainActivityTest.waitFor(() -> (Boolean) feed.ioQueue.submit(new BackgroundTask(feed, 5, url)).takeValue());
    }
}
