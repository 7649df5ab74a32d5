package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

/**
 * Click listener that opens the privacy settings page and returns true, so the click counts as
 * handled.
 */
public final class SecurityPreferenceListener implements e0.h_2 {
    public final SettingsActivity.MainSettingsFragment fragment;

    public SecurityPreferenceListener(SettingsActivity.MainSettingsFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public final boolean j(Preference _preference) {
        SettingsActivity activity = (SettingsActivity)fragment.h();
        activity.showFragment(new SettingsActivity.PrivacySettingsFragment());
        return true;
    }
}
