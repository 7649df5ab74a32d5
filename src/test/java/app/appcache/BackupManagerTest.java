package app.appcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import app.autofill.AutofillStore;
import app.autofill.AutofillStoreHolder;
import app.http.AppUtils;
import app.media.AppSettings;
import app.media.Constants;

import com.seldetra.sleipnir.settings.SettingsActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A backup of the chosen categories written to the backup folder and restored from it (storage before scoped storage). */
@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void chosenCategoriesAreWrittenAndRestored() throws Exception {
        // Only SDK 35 is served here: the code reads SDK_INT, so an older API is set for this test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppUtils.init(RuntimeEnvironment.getApplication());
        AppSettings settings = Constants.defaultInstance;
        settings.backupSettings.setValue(true);
        settings.backupBookmarks.setValue(false);
        settings.backupTabs.setValue(false);
        settings.backupExtensions.setValue(false);
        settings.backupAutofill.setValue(true);
        settings.homeUrl.setValue("https://backup.example/");
        // The autofill store is backed up only once its file exists.
        AutofillStore autofill = AutofillStoreHolder.instance;
        autofill.executor.submit(() -> { AutofillStore.save(autofill); return null; }).takeValue();
        BackupManager manager = AppHolder.instance;
        manager.ensureInitialized();

        // Misnamed: restoreFromUri writes the backup.
        BackupManager.restoreFromUri(manager, null);
        assertTrue(new File(manager.backupDir, "settings").exists());
        assertTrue(new File(manager.backupDir, "autofill").exists());
        assertFalse(new File(manager.backupDir, "bookmarks").exists());

        settings.homeUrl.setValue("about:blank");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        new RestoreTask(manager.getCategory(SidebarPanel.SETTINGS), activity, null, manager.backupDir);
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("https://backup.example/", Constants.defaultInstance.homeUrl.getValue());
    }
}
