/*
 * Long setting stored under a key, written with apply(); the one-argument constructor fixes the
 * key to "PASS_PASSWORD".
 */
package app.http;

import android.content.SharedPreferences;

public final class LongPreference extends StringPref {
    public LongPreference(SharedPreferences sharedPreferences) {
        super(sharedPreferences, "PASS_PASSWORD");
    }

    public void setValue(long value) {
        this.preferences.edit().putLong(this.key, value).apply();
    }

    public LongPreference(SharedPreferences sharedPreferences, String str) {
        super(sharedPreferences, str);
    }
}
