/*
 * Checks installing, finding, switching, deleting, backing up and updating user scripts in the
 * extension store. setUp initialises AppUtils, routes the stub hosts to the local stub server,
 * creates the settings activity and then reads the store from its holder. install hands a URL to
 * PermissionWaitTask and accepts the dialog that follows; sync waits on an empty task on the
 * store's executor, and scriptsFor and runningOn ask that executor which scripts match a page. The
 * served scripts come from stubs/files through ExtensionStub, whose update check answers with each
 * matching script's version and download URL.
 */
package userscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.autofill.BackgroundTask;
import app.http.AppUtils;
import app.media.AppController;
import app.sync.SyncPassResult;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.main.MainActivityTest;
import com.seldetra.sleipnir.settings.SettingsActivity;
import stubs.StubHosts;

@RunWith(RobolectricTestRunner.class)
public class UserScriptInstallTest {
    ExtensionStore store;

    @Before
    public void setUp() throws Exception {
        AppUtils.init(RuntimeEnvironment.getApplication());
        StubHosts.install();
        Robolectric.buildActivity(SettingsActivity.class).create();
        store = ExtensionStoreHolder.instance;
    }

    /** Hands the script on as a *.slex.js navigation or download does, and presses OK in the install dialog. */
    void install(String url) throws Exception {
        new PermissionWaitTask(store, url, Uri.parse(url).getLastPathSegment(), null).execute();
        pressOk(null);
    }

    /** Waits for the install or update dialog that follows the given one, and presses its OK. */
    void pressOk(AlertDialog before) throws Exception {
        AlertDialog dialog = null;
        // Up to 500 polls 10 ms apart, about five seconds; with no new dialog, the click below
        // throws on null.
        for (int i = 0; i < 500 && dialog == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            // (the loader's progress dialog comes first)
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before) {
                dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the dialog hands the click to its listener through the main looper
        ShadowLooper.idleMainLooper();
        // the row is saved first; its patterns are queued when it has its id
        sync();
        sync();
    }

    void sync() {
        // Blocks until an empty task queued behind earlier store work returns; the tests read the
        // store only after such a wait.
        store.executor.submit(() -> null).takeValue();
    }

    ArrayList scriptsFor(String url) {
        // Runs a BackgroundTask for the page on the store's executor and waits for its list of
        // ToggleState scripts.
        return (ArrayList) store.executor.submit(new BackgroundTask(store, 8, url)).takeValue();
    }

    @Test
    public void aServedScriptIsInstalledAndFoundByItsPatterns() throws Exception {
        install("https://scripts.example/hello.slex.js");
        // hello.slex.js matches one of these pages and not the other two: one hit for /news, none
        // for the /private/ page, none on other.example.net.
        ArrayList found = scriptsFor("https://www.example.com/news");
        assertEquals(1, found.size());
        assertEquals("Hello banner", ((ToggleState) found.get(0)).name);
        assertEquals(0, scriptsFor("https://www.example.com/private/page").size());
        assertEquals(0, scriptsFor("https://other.example.net/").size());
    }

    /** The installed script from that origin (or gallery id) that runs on the page, or null. */
    ToggleState runningOn(String page, String source) {
        for (Object found : scriptsFor(page)) {
            ToggleState state = (ToggleState) found;
            // Scripts are matched by where they came from or by their gallery id, so a gallery
            // script is found as "greeting" whichever URL installed it.
            if (source.equals(state.origin) || source.equals(state.galleryId)) {
                return state;
            }
        }
        return null;
    }

    @Test
    public void aScriptFileIsInstalledOnceStorageMayBeRead() throws Exception {
        File file = new File(AppUtils.appContext.getCacheDir(), "local.slex.js");
        Files.write(file.toPath(), ("// ==UserScript==\n// @name Local\n// @version 1.0\n// @include https://www.example.net/*\n"
                + "// ==/UserScript==\nalert(1);\n").getBytes(StandardCharsets.UTF_8));
        install(Uri.fromFile(file).toString());
        assertNotNull(runningOn("https://www.example.net/", Uri.fromFile(file).toString()));
    }

    @Test
    public void theBackupCategoryKeepsTheStoreAndABrokenStoreIsMadeAnew() throws Exception {
        install("https://scripts.example/hello.slex.js");
        File backup = new File(AppUtils.appContext.getCacheDir(), "extensions");
        // validate writes to the cache file named extensions and must succeed before the store is
        // damaged; restore reads that same file later.
        assertTrue(store.validate(backup));

        // a store whose elements table lost its columns is dropped and made anew as it opens
        store.executor.submit(() -> {
            store.database.execSQL("DROP TABLE elements");
            store.database.execSQL("CREATE TABLE elements (name TEXT)");
            return null;
        }).takeValue();
        ExtensionStore reopened = new ExtensionStore();
        // The reopened store lists no elements, so the damaged table was not kept as it was.
        assertEquals(0, ((ArrayList) reopened.executor.submit(new ElementListProvider(reopened, 0)).takeValue()).size());
        reopened.executor.submit(() -> { reopened.database.close(); return null; }).takeValue();

        // Restoring the earlier file brings the hello script back, so it matches /news again.
        assertTrue(store.restore(backup, RuntimeEnvironment.getApplication().getContentResolver(), Uri.fromFile(backup)));
        assertEquals(1, scriptsFor("https://www.example.com/news").size());
    }

    /** The extensions page (pane SLEX_MANAGE, as the main menu opens it), once it lists the script from that origin (or gallery id). */
    ListView openExtensions(String origin) throws Exception {
        // the settings screen stays open only beside a main screen
        AppController.INSTANCE.mainActivity = Robolectric.buildActivity(MainActivity.class).get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("KEY_PANE", SyncPassResult.SLEX_MANAGE);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The fragment tagged FRAGMENT_TAG is the extensions list itself; its view is cast to
        // ListView.
        ListView list = (ListView) settings.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG").getView();
        // The rows may not be there yet, so the test waits until the script's row appears.
        MainActivityTest.waitFor(() -> positionOf(list, origin) >= 0);
        return list;
    }

    int positionOf(ListView list, String origin) {
        // Items that are not ScriptItem rows are skipped; the first matching row wins, and -1
        // means none matched.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ScriptItem && (origin.equals(((ScriptItem) item).state.origin) || origin.equals(((ScriptItem) item).state.galleryId))) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the script's row: its details dialog. */
    AlertDialog details(ListView list, String origin) {
        int position = positionOf(list, origin);
        // A fresh row view for that position is passed, with the position also given as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theExtensionsPageSwitchesScriptsOffAndOnAndDeletesThem() throws Exception {
        String origin = "https://scripts.example/greeting.slex.js";
        install(origin);
        ListView list = openExtensions(origin);
        CompoundButton toggle = list.getAdapter().getView(positionOf(list, origin), null, list).findViewById(R.id.userscript_switch);
        assertTrue(toggle.isChecked());
        // Each tap is followed by sync so the change is stored before runningOn asks: off hides
        // the script from the page, and on brings it back.
        toggle.performClick();
        sync();
        assertNull(runningOn("https://www.example.org/", origin));
        toggle.performClick();
        sync();
        assertNotNull(runningOn("https://www.example.org/", origin));

        // The details dialog's neutral button deletes the script; idling the looper lets the click
        // reach its listener before the sync.
        details(list, origin).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        sync();
        assertNull(runningOn("https://www.example.org/", origin));
        for (Object left : (ArrayList) store.executor.submit(new ElementListProvider(store, 0)).takeValue()) {
            assertNotEquals(origin, ((ToggleState) left).origin);
        }
    }

    @Test
    public void theStartUpCheckMarksANewerGalleryVersionAndTheUpdateInstallsIt() throws Exception {
        install("https://addons.vendor.example/old/greeting.slex.js");
        // MainActivity queues this check as it starts: at most once a day, the app's version first
        new app.appcache.BackgroundTask(16).run();
        // the check itself is queued behind the list it posts
        sync();
        sync();
        ToggleState state = runningOn("https://www.example.org/", "greeting");
        assertEquals("1.0", state.version);
        assertEquals("1.2", state.latestVersion);
        assertEquals("https://addons.vendor.example/greeting.slex.js", state.latestUrl);

        ListView list = openExtensions("greeting");
        TextView version = list.getAdapter().getView(positionOf(list, "greeting"), null, list).findViewById(R.id.userscript_version);
        // The row's version label shows the userscript_new_version string with 1.2 in it.
        assertEquals(list.getContext().getString(R.string.userscript_new_version, "1.2"), version.getText().toString());
        AlertDialog details = details(list, "greeting");
        // The positive button starts the update; pressOk is given the details dialog, so it waits
        // for the next one, the update dialog.
        details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pressOk(details);
        state = runningOn("https://www.example.org/", "greeting");
        assertEquals("1.2", state.version);
        assertNull(state.latestVersion);
    }
}
