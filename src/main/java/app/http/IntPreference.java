package app.http;

import android.content.SharedPreferences;

import androidx.fragment.app.h_2;

/**
 * Integer setting under key b; getValue returns defaultValue when the key is absent.
 */
public final class IntPreference extends h_2 {
    public final int defaultValue;

    public IntPreference(SharedPreferences sharedPreferences, String str, int defaultValue) {
        super(sharedPreferences, str);
        this.defaultValue = defaultValue;
    }

    /**
     * Written with apply(), so the write is asynchronous.
     */
    public final void setValue(int value) {
        ((SharedPreferences) this.a).edit().putInt((String) this.b, value).apply();
    }

    public final int getValue() {
        return ((SharedPreferences) this.a).getInt((String) this.b, this.defaultValue);
    }
}
