/*
 * Checks AppSettings acting as a backup handler. validate writes the settings to a file, and
 * restore brings them back, replacing anything changed in between. A restore from a missing file
 * must report failure and leave the stored values as they were. Each test uses its own preferences
 * file, cleared first, and a backup file in the cache directory.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings category of a backup: AppSettings as a BackupFileHandler. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {
    private SharedPreferences preferences;
    private ContentResolver resolver;
    private File file;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        preferences = context.getSharedPreferences("backup_test", Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
        resolver = context.getContentResolver();
        file = new File(context.getCacheDir(), "settings");
    }

    @Test
    public void restoreBringsBackTheSettingsOfTheBackup() {
        // Four settings of different types are set, so the round trip covers a boolean, an int, a
        // long and a string.
        AppSettings settings = new AppSettings(preferences);
        settings.backupTabs.setValue(false);
        settings.latestVersionCode.setValue(42);
        settings.lastVersionCheck.setValue(1234L);
        settings.homeUrl.setValue("https://example.com/");
        // Here validate produces the file that restore reads below, and it must succeed before the
        // later changes are made.
        assertTrue(settings.validate(file));

        settings.backupTabs.setValue(true);
        settings.latestVersionCode.setValue(7);
        settings.lastVersionCheck.setValue(5L);
        // lastTreeUri is set only after the backup was written, so a restore that replaces all
        // values must remove it.
        settings.lastTreeUri.setValue("content://later");

        assertTrue(settings.restore(file, resolver, Uri.fromFile(file)));
        AppSettings reread = new AppSettings(preferences);
        assertFalse(reread.backupTabs.getValue());
        assertEquals(42, reread.latestVersionCode.getValue());
        // The long is read directly from the preferences under the setting's key rather than
        // through the setting itself.
        assertEquals(1234L, preferences.getLong(reread.lastVersionCheck.key, 0L));
        assertEquals("https://example.com/", reread.homeUrl.getValue());
        // A setting made after the backup is gone.
        assertNull(reread.lastTreeUri.getValue());
    }

    @Test
    public void anUnreadableBackupChangesNothing() {
        AppSettings settings = new AppSettings(preferences);
        settings.latestVersionCode.setValue(7);
        File missing = new File(file.getParentFile(), "missing");

        // The restore returns false, and the value 7 set before it survives in a fresh AppSettings
        // read from the same preferences.
        assertFalse(settings.restore(missing, resolver, Uri.fromFile(missing)));
        assertEquals(7, new AppSettings(preferences).latestVersionCode.getValue());
    }
}
