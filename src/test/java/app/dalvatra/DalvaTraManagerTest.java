/*
 * Checks how DalvaTraManager keeps its site list in dalvatra.json under the app's files directory,
 * which setUp deletes so each manager starts from defaults. Tests change the list through addSite,
 * SiteDragHandler and DialogResultHandler, then build a second manager to show the change was
 * written and reads back. The last test restores from the backup file given to validate, and must
 * idle the main looper before the listener sees the redraw.
 */
package app.dalvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.core.util.Pair;

import app.bookmark.DialogResultHandler;
import app.http.AppUtils;
import app.http.ViewUtils2;
import app.json.Dict;

import com.seldetra.sleipnir.aboutblank.LinearLayoutForAboutBlank;
import com.seldetra.sleipnir.settings.SettingsActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DalvaTraManagerTest {
    @Before
    public void setUp() {
        AppUtils.appContext = RuntimeEnvironment.getApplication();
        // the app's first activity sets the main handler that toasts use
        Robolectric.buildActivity(SettingsActivity.class).create();
        // With no file, the next DalvaTraManager falls back to its defaults and writes the file
        // again, as the first test checks.
        new File(AppUtils.appContext.getFilesDir(), "dalvatra.json").delete();
    }

    static String url(DalvaTraManager manager, int index) {
        // Gives the url of the entry at index, or null if it has none; a deleted slot holds an
        // empty url, as the delete test shows.
        return ViewUtils2.getString(ViewUtils2.getDictAt(manager.siteList, index), "url", null);
    }

    @Test
    public void noFileGivesThreeDefaultSitesInPaddedRows() {
        DalvaTraManager manager = new DalvaTraManager();
        // collectUrls returns only the three default sites; the padding entries are left out.
        assertEquals(3, manager.collectUrls().size());
        // one full row of sites and a spare row of empties (3 columns on a phone)
        assertEquals(1, manager.rowCount);
        assertEquals(6, manager.siteList.items.size());
        assertEquals(true, new File(AppUtils.appContext.getFilesDir(), "dalvatra.json").exists());
    }

    @Test
    public void aSiteAddedMovedAndRemovedIsReadBackFromTheFile() {
        DalvaTraManager manager = new DalvaTraManager();
        manager.addSite("Example", "https://www.example.com/");
        // the new site goes right after the three defaults
        assertEquals("https://www.example.com/", url(manager, 3));
        // Four sites need a second row, so two rows of 3 plus a spare row of 3 make 9 entries.
        assertEquals(9, manager.siteList.items.size());

        // dragging it onto the first tile swaps the two entries
        LinearLayoutForAboutBlank blank = new LinearLayoutForAboutBlank(AppUtils.appContext);
        Pair target = new Pair(ViewUtils2.getDictAt(manager.siteList, 0), new LinearLayout(AppUtils.appContext));
        // the drop redraws the editable tiles into blank
        BlankRefreshTask redraw = new BlankRefreshTask(manager, blank, 1);
        // Dropping entry 3 on entry 0 swaps them, so index 3 now holds what was the first default;
        // first keeps that url for the last check.
        new SiteDragHandler(manager, target, redraw).onDrop(ViewUtils2.getDictAt(manager.siteList, 3));
        String first = url(manager, 3);
        // The drop runs the BlankRefreshTask, which leaves three children in blank.
        assertEquals(3, blank.getChildCount());
        // A fresh manager reads the file, so this shows the swap was saved.
        assertEquals("https://www.example.com/", url(new DalvaTraManager(), 0));

        // deleting the first tile empties its slot, which stays between real sites
        Dict item = ViewUtils2.getDictAt(manager.siteList, 0);
        // onClick with which 0 deletes item from the list; the Runnable passed in does nothing.
        new DialogResultHandler(manager, item, (Runnable) () -> { }, 1).onClick(null, 0);
        DalvaTraManager reloaded = new DalvaTraManager();
        assertEquals("", url(reloaded, 0));
        // Only the slot is cleared: collectUrls skips the empty url, so the saved list reads sites
        // 1 and 2, then the moved default.
        assertEquals(Arrays.asList(url(manager, 1), url(manager, 2), first), reloaded.collectUrls());
    }

    @Test
    public void aRestoredBackupBringsTheSitesBackAndRedrawsTheTiles() {
        DalvaTraManager manager = new DalvaTraManager();
        manager.addSite("Example", "https://www.example.com/");
        File backup = new File(AppUtils.appContext.getCacheDir(), "dalvatra");
        assertTrue(manager.validate(backup));
        // After deleting the file and reloading, the manager holds only defaults, so the url at
        // index 3 can only come back through restore.
        manager.storageFile.delete();
        manager.load();
        boolean[] redrawn = {false};
        // The flag records that the listeners were called.
        manager.listeners.add((Runnable) () -> redrawn[0] = true);

        assertTrue(manager.restore(backup, AppUtils.appContext.getContentResolver(), Uri.fromFile(backup)));
        // Idling the main looper runs what restore posted, which includes the listener call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://www.example.com/", url(manager, 3));
        assertTrue(redrawn[0]);
    }
}
