package app.http;

import android.content.SharedPreferences;

import androidx.fragment.app.h_2;

/**
 * Stores a long; this class offers no getter.
 */
public final class LongPreference extends h_2 {
    public LongPreference(SharedPreferences sharedPreferences) {
        // The one-argument constructor always uses the key PASS_PASSWORD.
        super(sharedPreferences, "PASS_PASSWORD");
    }

    public void setValue(long value) {
        ((SharedPreferences) this.a).edit().putLong((String) this.b, value).apply();
    }

    public LongPreference(SharedPreferences sharedPreferences, String str) {
        super(sharedPreferences, str);
    }
}
