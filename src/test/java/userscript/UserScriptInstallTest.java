package userscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.appcache.DialogActionListener;
import app.autofill.BackgroundTask;
import app.autofill.UpdateRunnable;
import app.feed.FeedResultCallback;
import app.http.AppUtils;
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

    /** Loads the served script as a *.slex.js navigation does, and presses OK in the install dialog. */
    void install(String url) throws Exception {
        new UpdateRunnable(store, url, null, null, 2).run();
        AlertDialog dialog = null;
        for (int i = 0; i < 500 && dialog == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            // (the loader's progress dialog comes first)
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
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
        store.executor.submit(() -> null).takeValue();
    }

    ArrayList scriptsFor(String url) {
        return (ArrayList) store.executor.submit(new BackgroundTask(store, 8, url)).takeValue();
    }

    @Test
    public void aServedScriptIsInstalledAndFoundByItsPatterns() throws Exception {
        install("https://scripts.example/hello.slex.js");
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
            if (source.equals(state.origin) || source.equals(state.galleryId)) {
                return state;
            }
        }
        return null;
    }

    @Test
    public void aDisabledScriptDoesNotRunAndADeletedOneIsGone() throws Exception {
        String origin = "https://scripts.example/greeting.slex.js";
        install(origin);
        ToggleState state = runningOn("https://www.example.org/", origin);
        state.enabled = false;
        state.persist();
        assertNull(runningOn("https://www.example.org/", origin));
        state.enabled = true;
        state.persist();
        assertNotNull(runningOn("https://www.example.org/", origin));
        new DialogActionListener(22, new ToggleDeleteListener(new ScriptAdapter(), state)).onClick(null, DialogInterface.BUTTON_NEUTRAL);
        sync();
        assertNull(runningOn("https://www.example.org/", origin));
        for (Object left : (ArrayList) store.executor.submit(new ElementListProvider(store, 0)).takeValue()) {
            assertNotEquals(origin, ((ToggleState) left).origin);
        }
    }

    @Test
    public void theUpdateCheckMarksANewerGalleryVersion() throws Exception {
        install("https://addons.vendor.example/old/greeting.slex.js");
        store.executor.submit(new ElementListProvider(store, 1)).setWaiter(new FeedResultCallback(store, store.executor, 1));
        // the check itself is queued behind the list it posts
        sync();
        sync();
        ToggleState state = runningOn("https://www.example.org/", "greeting");
        assertEquals("1.0", state.version);
        assertEquals("1.2", state.latestVersion);
        assertEquals("https://addons.vendor.example/greeting.slex.js", state.latestUrl);
    }
}
