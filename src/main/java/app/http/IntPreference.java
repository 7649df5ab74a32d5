package app.http;

import android.content.SharedPreferences;

/**
 * Integer setting under key; getValue returns defaultValue when the key is absent.
 */
public final class IntPreference extends StringPref {
    public final int defaultValue;

    public IntPreference(SharedPreferences sharedPreferences, String str, int defaultValue) {
        super(sharedPreferences, str);
        this.defaultValue = defaultValue;
    }

    /**
     * Written with apply(), so the write is asynchronous.
     */
    public final void setValue(int value) {
        this.preferences.edit().putInt(this.key, value).apply();
    }

    public final int getValue() {
        return this.preferences.getInt(this.key, this.defaultValue);
    }
}
