package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

/**
 * Click listener that opens the security settings page and returns true, so the click counts as
 * handled.
 */
public final class DownloadPreferenceListener implements e0.h_2 {
    public final SettingsActivity.MainSettingsFragment fragment;

    public DownloadPreferenceListener(SettingsActivity.MainSettingsFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public final boolean j(Preference _preference) {
        SettingsActivity activity = (SettingsActivity)fragment.h();
        activity.showFragment(new SettingsActivity.SecuritySettingsFragment());
        return true;
    }
}
