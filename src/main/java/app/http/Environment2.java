package app.http;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The sync account's preferences: the stored login, the key for encrypting stored passwords and
 * the sync switches, in the app's default SharedPreferences.
 */
public final class Environment2 {
    public static final Environment2 INSTANCE = new Environment2(PreferenceManager.getDefaultSharedPreferences(AppUtils.appContext));

    /** Made on first use by AppUtils.getOrCreateSecretKey. */
    public final StringPref secretKeyPref;
    public final StringPreference usernamePref;
    /** Holds the password encrypted by AppUtils.encrypt, under the key PASS_PASSWORD. */
    public final LongPreference passwordPref;
    /** Cleared with the login on sign-out and account removal. */
    public final StringPreference syncPref;
    /** Sync is on: sync runs and the login dialog's checkbox starts checked. */
    public final BooleanPreference syncEnabled;
    /** Sync runs by itself when the app comes back. */
    public final BooleanPreference autoSync;
    /** Auto-sync waits for Wi-Fi. */
    public final BooleanPreference wifiOnly;

    public Environment2(SharedPreferences preferences) {
        secretKeyPref = new StringPref(preferences, "PASS_SECRET_KEY");
        usernamePref = new StringPreference(preferences, "PASS_USERNAME", null);
        passwordPref = new LongPreference(preferences);
        syncPref = new StringPreference(preferences, "PASS_SYNC_ID", null);
        syncEnabled = new BooleanPreference(preferences, "PASS_SYNC_ENABLED", false);
        autoSync = new BooleanPreference(preferences, "PASS_AUTO_SYNC", false);
        wifiOnly = new BooleanPreference(preferences, "PASS_AUTO_SYNC_WIFI_ONLY", false);
    }
}
