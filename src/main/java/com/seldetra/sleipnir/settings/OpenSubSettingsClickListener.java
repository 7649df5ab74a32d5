package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import subsettings.SubSettingsFragment;

/**
 * Opens sub-settings, reaching the host through the helper's fragment rather than holding a
 * fragment itself.
 */
public final class OpenSubSettingsClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragmentHelper helper;

    public OpenSubSettingsClickListener(SettingsFragmentHelper settingsFragmentHelper) {
        this.helper = settingsFragmentHelper;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        ((SettingsActivity) this.helper.fragment.getActivity()).showFragment(new SubSettingsFragment());
        return true;
    }
}
