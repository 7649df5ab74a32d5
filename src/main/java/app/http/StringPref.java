package app.http;

import android.content.SharedPreferences;

/**
 * One entry of a SharedPreferences file: the file and the key. Read and written as a plain string
 * here; the subclasses give typed access with a default value.
 */
public class StringPref {
    public final SharedPreferences preferences;
    public final String key;

    public StringPref(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    /**
     * null when nothing is stored.
     */
    public String get() {
        return preferences.getString(key, null);
    }

    public void set(String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Removes the entry, so later reads give the default again.
     */
    public void clear() {
        preferences.edit().remove(key).apply();
    }
}
