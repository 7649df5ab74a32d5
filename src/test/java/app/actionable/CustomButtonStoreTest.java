/*
 * Checks that the custom button list survives a trip through its file. Each test builds a store,
 * waits for its queued load, changes the buttons, saves, and then builds a second store that reads
 * the same file back. When the saved list has no tab bar, the defaults are loaded instead. An
 * entry whose type is unknown stays in the written file but is dropped when the file is read.
 */
package app.actionable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.http.AppUtils;
import app.http.ViewUtils2;
import app.json.Dict;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomButtonStoreTest {
    @Before
    public void setUp() {
        // Set before each test so that code reading AppUtils.appContext finds the Robolectric
        // application.
        AppUtils.appContext = RuntimeEnvironment.getApplication();
    }

    /**
     * The store is returned only after the worker reaches an empty task queued behind the
     * constructor's load, so callers see the loaded buttons rather than a list still being filled.
     */
    static CustomButtonStore loadedStore() {
        CustomButtonStore store = new CustomButtonStore();
        // the constructor queues the load on the worker
        store.worker.submit(Executors.callable(() -> { })).takeValue();
        return store;
    }

    /**
     * Maps each button to its type name by casting it to PanelActionable, so a button of any other
     * class would throw ClassCastException here.
     */
    static List<String> types(CustomButtonStore store) {
        List<String> names = new ArrayList<>();
        for (Object button : store.buttons) {
            names.add(((PanelActionable) button).type.name());
        }
        return names;
    }

    @Test
    public void aButtonAddedAndMovedIsSavedAndLoadedInItsPlace() {
        CustomButtonStore store = loadedStore();
        // no file yet: the defaults, ending with the tab bar
        assertEquals("PANEL", types(store).get(0));
        assertTrue(((PanelActionable) store.buttons.getLast()).isTabBar());

        store.buttons.add(new PanelActionable(ActionableType.SHARE));
        // Moves the SHARE button just added at the end to the front, so the reload also checks
        // that the order is kept and not only the set of buttons.
        store.buttons.add(0, store.buttons.removeLast());
        CustomButtonStore.saveToFile(store);

        // Taken after saving, so the compared list is exactly the one just written.
        List<String> saved = types(store);
        CustomButtonStore reloaded = loadedStore();
        assertEquals(saved, types(reloaded));
        assertEquals("SHARE", types(reloaded).get(0));
    }

    @Test
    public void aFileWithoutTheTabBarGivesTheDefaults() {
        CustomButtonStore store = loadedStore();
        // Leaves a list holding SHARE alone, with no tab bar entry.
        store.buttons.clear();
        store.buttons.add(new PanelActionable(ActionableType.SHARE));
        CustomButtonStore.saveToFile(store);

        CustomButtonStore reloaded = loadedStore();
        assertEquals("PANEL", types(reloaded).get(0));
        assertTrue(((PanelActionable) reloaded.buttons.getLast()).isTabBar());
    }

    @Test
    public void anEntryOfUnknownTypeIsDropped() {
        CustomButtonStore store = loadedStore();
        Dict unknown = new Dict();
        // A type name that ActionableType does not hold.
        unknown.putString("_TYPE", "NO_SUCH_ACTION");
        store.buttons.add(0, new PanelActionable(unknown));
        CustomButtonStore.saveToFile(store);

        CustomButtonStore reloaded = loadedStore();
        // The reloaded list has one button fewer, because the unknown entry is dropped.
        assertEquals(store.buttons.size() - 1, reloaded.buttons.size());
        // The raw file still holds the unknown entry at index 0 of ACTIONABLES, so the entry is
        // dropped while reading, not while writing.
        assertEquals("NO_SUCH_ACTION", ViewUtils2.getString(ViewUtils2.getDictAt(ViewUtils2.getArray("ACTIONABLES", ViewUtils2.readJson(store.file)), 0), "_TYPE", null));
    }
}
