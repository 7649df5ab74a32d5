package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import subsettings.SubSettingsFragment;

/**
 * Opens sub-settings, reaching the host through the helper's fragment rather than holding a
 * fragment itself.
 */
public final class OpenSubSettingsClickListener implements e0.h_2 {
    public final SettingsFragmentHelper helper;

    public OpenSubSettingsClickListener(SettingsFragmentHelper settingsFragmentHelper) {
        this.helper = settingsFragmentHelper;
    }

    @Override // e0.h_2
    public final boolean j(Preference preference) {
        ((SettingsActivity) this.helper.fragment.h()).showFragment(new SubSettingsFragment());
        return true;
    }
}
