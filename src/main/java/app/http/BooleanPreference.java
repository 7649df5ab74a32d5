package app.http;

import android.content.SharedPreferences;

/**
 * Boolean setting stored under key of preferences; getValue falls back to defaultValue when
 * the key is absent.
 */
public final class BooleanPreference extends StringPref {
    public final boolean defaultValue;

    public BooleanPreference(SharedPreferences sharedPreferences, String str, boolean defaultValue) {
        super(sharedPreferences, str);
        this.defaultValue = defaultValue;
    }

    /**
     * apply() writes asynchronously and reports no failure.
     */
    public final void setValue(boolean value) {
        this.preferences.edit().putBoolean(this.key, value).apply();
    }

    public final boolean getValue() {
        return this.preferences.getBoolean(this.key, this.defaultValue);
    }
}
