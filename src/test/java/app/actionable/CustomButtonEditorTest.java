/*
 * End-to-end Robolectric tests of custom buttons, driven through the settings pages and the main
 * screen. Each test begins with process.freshInstall(), opens a settings pane and, after every
 * step, calls page, which waits on the button store's worker and the main looper before returning
 * the fragment now shown. Pausing the settings and calling page again comes before
 * process.forgetProcess(), after which MainActivityTest.started() builds a new main screen to
 * check what was kept. tearDown calls forgetProcess after each test as well. The helpers filled
 * and types reduce panels and button lists to counts and type names for the asserts.
 */
package app.actionable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.browser.overlay.CardListPanel;
import app.http.ViewUtils2;
import app.json.Dict;
import app.media.AppController;
import app.sync.SyncPassResult;

import com.seldetra.sleipnir.DraggableListView;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.main.MainActivityTest;
import com.seldetra.sleipnir.settings.SettingsActivity;
import com.seldetra.sleipnir.tab.TabManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomButtonEditorTest {
    final MainActivityTest process = new MainActivityTest();

    @After
    public void tearDown() {
        process.forgetProcess();
    }

    /** The button list page of settings, opened as its pane. */
    static ActivityController<SettingsActivity> openList() {
        // settings finish at once without a main screen
        AppController.INSTANCE.mainActivity = Robolectric.buildActivity(MainActivity.class).get();
        TabManager.instance = new TabManager();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("KEY_PANE", SyncPassResult.CUSTOM_BUTTON_LIST);
        // setup() takes the activity through create, start and resume, so the pane's fragment
        // exists when page looks it up.
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    static Fragment page(SettingsActivity activity) throws Exception {
        // the store's worker, then the main thread
        CustomButtonStoreHolder.store.worker.submit(Executors.callable(() -> { })).takeValue();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
    }

    static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, 10, y, 0);
        // A DraggableListView gets the event on onTouchEvent directly, skipping dispatch and
        // interception; any other view gets it through dispatchTouchEvent, as a real touch would.
        // The event sits at x 10, with down time and event time the same instant.
        if (view instanceof DraggableListView) {
            view.onTouchEvent(ev);
        } else {
            view.dispatchTouchEvent(ev);
        }
        // The obtained event is handed back to the pool once the view is done with it.
        ev.recycle();
    }

    @Test
    public void aButtonAddedAndDraggedInSettingsIsShownInItsPlaceOnTheMainScreen() throws Exception {
        process.freshInstall();
        ActivityController<SettingsActivity> settings = openList();
        CustomButtonListFragment list = (CustomButtonListFragment) page(settings.get());
        // count is the number of buttons before the add, so the assert below expects one more.
        int count = list.buttons.size();

        // add: the chooser, a type in it, then OK in the action editor
        list.getView().findViewById(2131296333).performClick();
        PanelFragment chooser = (PanelFragment) page(settings.get());
        ExpandableListView groups = (ExpandableListView) chooser.getView();
        int page = ActionableGroup.PAGE.ordinal();
        groups.expandGroup(page);
        shadowOf(Looper.getMainLooper()).idle();
        GroupAdapter types = (GroupAdapter) groups.getExpandableListAdapter();
        int child = 0;
        while (types.getChild(page, child) != ActionableType.SHARE) {
            child++;
        }
        // The loop finds SHARE's child index in the PAGE group; the packed position is turned into
        // the flat list position that performItemClick needs.
        int share = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(page, child));
        groups.performItemClick(null, share, 0);
        ActionableFragment editor = (ActionableFragment) page(settings.get());
        editor.getView().findViewById(2131296719).performClick();
        // page returns the list again once the editor's button has been pressed.
        list = (CustomButtonListFragment) page(settings.get());
        assertEquals(count + 1, list.buttons.size());
        assertEquals(ActionableType.SHARE, ((PanelActionable) list.buttons.getLast()).type);

        // drag the first row by its handle below the second
        DraggableListView rows = list.listView;
        View second = rows.getChildAt(1);
        // The first touch goes to the first row's handle; the DOWN, MOVE and UP that follow go to
        // the list itself and end at the vertical middle of the second row.
        touch(rows.getChildAt(0).findViewById(2131296572), MotionEvent.ACTION_DOWN, 5);
        shadowOf(Looper.getMainLooper()).idle();
        touch(rows, MotionEvent.ACTION_DOWN, 5);
        touch(rows, MotionEvent.ACTION_MOVE, second.getTop() + second.getHeight() / 2);
        touch(rows, MotionEvent.ACTION_UP, second.getTop() + second.getHeight() / 2);
        List<String> order = CustomButtonStoreTest.types(CustomButtonStoreHolder.store);
        // Example: a stored order A, B, C is expected as B, A, C, SHARE, the first entry moved
        // behind the second and the new button at the end.
        order.add(1, order.remove(0));
        order.add("SHARE");
        assertEquals(order, types(list.buttons));
        // Pausing, then page, lets anything the pause queued on the worker run before the process
        // is forgotten and the main screen is started again.
        settings.pause();
        page(settings.get());
        process.forgetProcess();

        MainActivity main = MainActivityTest.started();
        CardListPanel cards = main.uiController.menuHolder;
        List<String> shown = types(cards.collapsedItems);
        // Every collapsed item must have a view, and SHARE, added last, must be shown last.
        assertEquals(types(cards.collapsedItems).size(), cards.collapsedViews.size());
        assertEquals("SHARE", shown.get(shown.size() - 1));
    }

    @Test
    public void theMainScreensPanelOpensItsGridEditorWhichSavesAClearedCell() throws Exception {
        process.freshInstall();
        MainActivity main = MainActivityTest.started();
        CardListPanel cards = main.uiController.menuHolder;
        // Index of the PANEL button among the collapsed items; the first child of its view takes
        // the click that opens the panel.
        int panel = types(cards.collapsedItems).indexOf("PANEL");
        ((ViewGroup) cards.collapsedViews.get(panel)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the panel over the main screen, its editor button last
        ViewGroup overlay = (ViewGroup) ((ViewGroup) GlobalState.state.listener.overlay).getChildAt(0);
        overlay.getChildAt(overlay.getChildCount() - 1).performClick();
        // The editor button starts an activity; the test builds that SettingsActivity itself from
        // the started intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        CustomButtonGridFragment grid = (CustomButtonGridFragment) page(settings.get());
        // cells is the number of panel cells that have a type before the change.
        int cells = filled(grid.settings);

        // a filled cell (a card; empty cells are plain frames) offers change, new, clear
        View filled = null;
        // Every row is scanned and the last LinearLayout child found is kept, so the chosen cell
        // is the last filled one in row order; a grid with none leaves filled null.
        for (int r = 0; r < grid.gridLayout.getChildCount(); r++) {
            View row = grid.gridLayout.getChildAt(r);
            for (int c = 0; row instanceof ViewGroup && c < ((ViewGroup) row).getChildCount(); c++) {
                if (((ViewGroup) row).getChildAt(c) instanceof LinearLayout) {
                    filled = ((ViewGroup) row).getChildAt(c);
                }
            }
        }
        filled.performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 is the third menu entry, clear.
        menu.getListView().performItemClick(null, 2, 2);
        settings.pause();
        page(settings.get());

        // The panel is found again in the store by its _GUID and must have one filled cell fewer;
        // if no stored button has that GUID, the test fails.
        String guid = ViewUtils2.getString(grid.settings, "_GUID", null);
        for (Object button : CustomButtonStoreHolder.store.buttons) {
            if (guid.equals(ViewUtils2.getString(((PanelActionable) button).settings, "_GUID", null))) {
                assertEquals(cells - 1, filled(((PanelActionable) button).settings));
                return;
            }
        }
        fail("the panel is no longer stored");
    }

    @Test
    public void everyTypeOnOfferOpensItsEditorAndComesBackAsAButton() throws Exception {
        process.freshInstall();
        SettingsActivity activity = openList().get();
        CustomButtonListFragment list = (CustomButtonListFragment) page(activity);
        // Each type that factory 1 lists gets its own editor with KEY_INHERITOR, KEY_TYPE and the
        // list as target fragment, and is checked one at a time.
        GroupAdapter offered = new GroupAdapter(new ActionableFactory(1));
        for (int group = 0; group < offered.getGroupCount(); group++) {
            for (int child = 0; child < offered.getChildrenCount(group); child++) {
                ActionableType type = offered.getChild(group, child);
                Bundle args = new Bundle();
                args.putSerializable("KEY_INHERITOR", new ActionableFactory(1));
                args.putSerializable("KEY_TYPE", type);
                ActionableFragment editor = new ActionableFragment();
                editor.setArguments(args);
                editor.setTargetFragment(list, 0);
                activity.showFragment(editor);
                // The same button as OK in the first test; the following page call lets the list
                // take the new button before the assert.
                page(activity).getView().findViewById(2131296719).performClick();
                page(activity);
                assertEquals(type, ((PanelActionable) list.buttons.getLast()).type);
            }
        }
    }

    /**
     * Counts the entries of the panel's CELLS array whose CustomButtonData has a type; an empty
     * array gives 0.
     */
    static int filled(Dict panel) {
        int count = 0;
        for (int i = 0; i < ViewUtils2.getArray("CELLS", panel).items.size(); i++) {
            count += new CustomButtonData(ViewUtils2.getDictAt(ViewUtils2.getArray("CELLS", panel), i)).hasType() ? 1 : 0;
        }
        return count;
    }

    /**
     * Maps each button to its ActionableType name in list order; an entry that is not a
     * PanelActionable makes the cast throw.
     */
    static List<String> types(List<?> buttons) {
        List<String> names = new ArrayList<>();
        for (Object button : buttons) {
            names.add(((PanelActionable) button).type.name());
        }
        return names;
    }
}
