/*
 * Checks that AppSettings reads its theme list preference from a stored string and maps the
 * resulting number to an AppCompatDelegate night mode. The test uses a private preferences file
 * that is cleared before each test.
 */
package app.media;

import static org.junit.Assert.assertEquals;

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
    public void listPreferencesAreStoredAsText() {
        // Stored as the text "3", the way a list preference saves its value; getThemeMode must
        // parse it into the int 3.
        preferences.edit().putString("DARK_THEME_SETTING", "3").commit();
        AppSettings settings = new AppSettings(preferences);
        assertEquals(3, settings.getThemeMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppSettings.toNightMode(settings.getThemeMode()));
        // The two checks together show that 3 maps to forced night mode and 0 maps to following
        // the system.
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppSettings.toNightMode(0));
    }
}
