package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("settings_test", Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

    @Test
    public void valuesSetAreReadBackByANewInstance() {
        AppSettings settings = new AppSettings(preferences);
        settings.saveFormData.setValue(false);
        settings.brightness.setValue(80);
        settings.homeUrl.setValue("https://example.com/");
        settings.lastFolderId.setValue(42L);

        AppSettings reread = new AppSettings(preferences);
        assertFalse(reread.saveFormData.getValue());
        assertEquals(80, reread.brightness.getValue());
        assertEquals("https://example.com/", reread.homeUrl.getValue());
        assertEquals(42L, preferences.getLong(reread.lastFolderId.key, 0L));
    }

    @Test
    public void unsetValuesGiveTheirDefaultsAndClearRestoresThem() {
        AppSettings settings = new AppSettings(preferences);
        assertTrue(settings.saveFormData.getValue());
        assertEquals(-1, settings.orientation.getValue());
        assertEquals("MEDIUM", settings.defaultZoom.getValue());
        assertNull(settings.lastFolderGuid.get());

        settings.defaultZoom.setValue("FAR");
        settings.defaultZoom.clear();
        assertEquals("MEDIUM", new AppSettings(preferences).defaultZoom.getValue());
    }

    @Test
    public void listPreferencesAreStoredAsText() {
        preferences.edit().putString("TOPICS_MAX_ENTRIES", "25").putString("DARK_THEME_SETTING", "3").commit();
        AppSettings settings = new AppSettings(preferences);
        assertEquals(25, settings.getEntryLimit());
        assertEquals(3, settings.getThemeMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppSettings.toNightMode(settings.getThemeMode()));
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppSettings.toNightMode(0));
    }
}
