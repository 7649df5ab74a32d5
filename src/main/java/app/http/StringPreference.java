/*
 * String setting stored in SharedPreferences under key; getValue falls back to defaultValue while
 * the key is absent.
 */
package app.http;

import android.content.SharedPreferences;

/**
 * String setting under key; getValue returns defaultValue when the key is missing.
 */
public final class StringPreference extends StringPref {
    public final String defaultValue;

    public StringPreference(SharedPreferences sharedPreferences, String str, String defaultValue) {
        super(sharedPreferences, str);
        this.defaultValue = defaultValue;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously. In
     * SharedPreferences, putString with null removes the key, so getValue then returns
     * defaultValue.
     */
    public final void setValue(String string) {
        this.preferences.edit().putString(this.key, string).apply();
    }

    public final String getValue() {
        return this.preferences.getString(this.key, this.defaultValue);
    }
}
