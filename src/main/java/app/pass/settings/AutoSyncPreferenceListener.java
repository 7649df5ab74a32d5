/*
 * On a preference click from SyncSettingsPage, casts the page's host to SettingsActivity, shows a
 * fresh PassSettingsPage there, and returns true to mark the click handled.
 */
package app.pass.settings;

import androidx.preference.Preference;

import com.seldetra.sleipnir.settings.SettingsActivity;

/**
 * 自動同期の対象設定画面を開くためのリスナー。
 */
public final class AutoSyncPreferenceListener implements Preference.OnPreferenceClickListener {
    public final SyncSettingsPage settingsPage;

    public AutoSyncPreferenceListener(final SyncSettingsPage t) {
        settingsPage = t;
    }

    @Override
    public final boolean onPreferenceClick(final Preference p) {
        final SettingsActivity activity = (SettingsActivity) settingsPage.getActivity();
        activity.showFragment(new PassSettingsPage());
        return true;
    }
}
