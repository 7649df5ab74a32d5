package app.http;

import android.content.SharedPreferences;

import androidx.fragment.app.h_2;

/**
 * String setting under key b; getValue returns defaultValue when the key is missing.
 */
public final class StringPreference extends h_2 {
    public final String defaultValue;

    public StringPreference(SharedPreferences sharedPreferences, String str, String defaultValue) {
        super(sharedPreferences, str);
        this.defaultValue = defaultValue;
    }

    /**
     * Passing null removes the stored entry, so later reads give defaultValue.
     */
    public final void setValue(String string) {
        ((SharedPreferences) this.a).edit().putString((String) this.b, string).apply();
    }

    public final String getValue() {
        return ((SharedPreferences) this.a).getString((String) this.b, this.defaultValue);
    }
}
