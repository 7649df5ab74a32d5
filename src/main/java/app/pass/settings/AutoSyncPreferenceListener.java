package app.pass.settings;

import androidx.preference.Preference;

import app.ui.preference.PreferenceClickCallback;

import com.seldetra.sleipnir.settings.SettingsActivity;

/**
 * 自動同期の対象設定画面を開くためのリスナー。
 */
public final class AutoSyncPreferenceListener implements PreferenceClickCallback {
    public final SyncSettingsPage settingsPage;

    public AutoSyncPreferenceListener(final SyncSettingsPage t) {
        settingsPage = t;
    }

    @Override
    public final boolean onPreferenceClick(final Preference p) {
        // The cast requires this page to be hosted by a SettingsActivity. The auto-sync target
        // page opens in that activity, and true is returned.
        final SettingsActivity activity = (SettingsActivity) settingsPage.h();
        activity.showFragment(new PassSettingsPage());
        return true;
    }
}
