package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import app.pass.settings.SyncSettingsPage;

/**
 * Click listener that opens the sync settings page and returns true, so the click counts as
 * handled.
 */
public final class PasswordSyncPreferenceListener implements e0.h_2 {
    public final SettingsActivity.MainSettingsFragment fragment;

    public PasswordSyncPreferenceListener(SettingsActivity.MainSettingsFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public final boolean j(Preference _preference) {
        SettingsActivity activity = (SettingsActivity)fragment.h();
        activity.showFragment(new SyncSettingsPage());
        return true;
    }
}
