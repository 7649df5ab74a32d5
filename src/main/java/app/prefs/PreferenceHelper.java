package app.prefs;

import androidx.preference.Preference;

/**
 * Helpers for settings screens.
 */
public final class PreferenceHelper {
    private PreferenceHelper() {
    }

    /**
     * Takes the preference off the screen or category that holds it.
     */
    public static void remove(Preference preference) {
        preference.getParent().removePreference(preference);
    }
}
