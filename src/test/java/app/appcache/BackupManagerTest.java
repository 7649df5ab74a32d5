/*
 * Drives backup and restore through the backup settings page. The test fakes an older SDK, with
 * mounted external storage and the write permission granted, and stores a home page and one
 * autofill entry. It creates a backup with only the settings and autofill categories chosen, then
 * makes a fresh install with no autofill file. Each of the two categories is then restored from
 * its own entry on the restore page. The faked SDK_INT is put back after every test so it cannot
 * affect other tests.
 */
package app.appcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import app.autofill.AutofillStore;
import app.autofill.AutofillStoreHolder;
import app.autofill.BackgroundTask;
import app.autofill.UpdateRunnable;
import app.autofill.UrlEntry;
import app.http.AppUtils;
import app.json.Dict;
import app.json.DictArray;
import app.media.AppController;
import app.media.AppSettings;
import app.media.Constants;
import app.sync.SyncPassResult;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.main.MainActivity;
import com.seldetra.sleipnir.main.MainActivityTest;
import com.seldetra.sleipnir.settings.SettingsActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Backup and restore from the backup settings page (storage before scoped storage). */
@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {
    /**
     * The real SDK level, read when the test object is built and restored by restoreSdk.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /**
     * Idles the main looper before the click so the page is in place, and again after it so the
     * dialog or fragment the click opens has been shown.
     */
    private static void click(SettingsActivity activity, String key) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
        page.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses OK on the dialog shown last, then waits for the toast of the task it starts. */
    private static void confirm() throws Exception {
        // Cleared first, so the wait ends on the toast of this task and not on an earlier one.
        ShadowToast.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivityTest.waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void twoCategoriesChosenOnTheBackupPageAreRestoredIntoAFreshInstall() throws Exception {
        // Only SDK 35 is served here: the code reads SDK_INT, so an older API is set for this test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        new MainActivityTest().freshInstall();
        // The controller gets a main activity that is created but never started.
        AppController.INSTANCE.mainActivity = Robolectric.buildActivity(MainActivity.class).get();
        AppSettings settings = Constants.defaultInstance;
        settings.homeUrl.setValue("https://backup.example/");
        AutofillStore autofill = AutofillStoreHolder.instance;
        // Waits for the autofill store's queued work to finish before an entry is added.
        autofill.executor.submit(() -> null).takeValue();
        Dict field = new Dict();
        field.putString("type", "text");
        field.putString("name", "user");
        field.putString("action", "");
        field.putString("value", "alice");
        DictArray fields = new DictArray();
        fields.add(field);
        // One entry for https on example.com, with the path pattern login* and a single text field
        // whose value is alice.
        autofill.executor.execute(new UpdateRunnable(autofill, null, new UrlEntry("https", "example.com", "login*", fields), null, 0));

        // the bookmarks' "backup" action opens the page; create: untick bookmarks, tabs, extensions
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("KEY_PANE", SyncPassResult.BACKUP);
        // KEY_PANE makes the settings activity open straight on the backup page.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        click(activity, "CREATE_BACKUP");
        assertEquals(activity.getString(R.string.backup_create_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks rows 1 to 3, the three categories named above, to untick them; row 0 is left as
        // it is.
        for (int i = 1; i <= 3; i++) {
            choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
        }
        confirm();
        // Each chosen category is written as its own file in the backup folder, named after the
        // category.
        File dir = AppHolder.instance.backupDir;
        assertTrue(new File(dir, "settings").exists());
        assertTrue(new File(dir, "autofill").exists());
        assertFalse(new File(dir, "bookmarks").exists());

        // a fresh install: no settings, no autofill file
        new MainActivityTest().freshInstall();
        // Deleting the file and reloading leaves the store empty, so the null result below shows
        // that nothing fills the page before the restore.
        new File(AppUtils.appContext.getFilesDir(), "autofill.json").delete();
        autofill.executor.submit(() -> { AutofillStore.load(autofill); return null; }).takeValue();
        assertNull(autofill.executor.submit(new BackgroundTask(autofill, 1, "https://example.com/login")).takeValue());

        // Each category has its own entry on the restore page and its own confirmation, so
        // settings and autofill are restored one at a time.
        click(activity, "RESTORE_BACKUP");
        click(activity, "RESTORE_SETTINGS");
        confirm();
        click(activity, "RESTORE_AUTOFILL");
        confirm();
        assertEquals("https://backup.example/", settings.homeUrl.getValue());
        String fill = (String) autofill.executor.submit(new BackgroundTask(autofill, 1, "https://example.com/login")).takeValue();
        // The fill script sets the saved value into the field, so this shows that the restored
        // entry matches the page again.
        assertTrue(fill.contains("e.value='alice';"));
    }
}
