package app.http;

import android.content.SharedPreferences;

import androidx.fragment.app.h_2;

/**
 * Boolean setting stored under key b of preferences a; getValue falls back to defaultValue when
 * the key is absent.
 */
public final class BooleanPreference extends h_2 {
    public final boolean defaultValue;

    public BooleanPreference(SharedPreferences sharedPreferences, String str, boolean defaultValue) {
        super(sharedPreferences, str);
        this.defaultValue = defaultValue;
    }

    /**
     * apply() writes asynchronously and reports no failure.
     */
    public final void setValue(boolean value) {
        ((SharedPreferences) this.a).edit().putBoolean((String) this.b, value).apply();
    }

    public final boolean getValue() {
        return ((SharedPreferences) this.a).getBoolean((String) this.b, this.defaultValue);
    }
}
