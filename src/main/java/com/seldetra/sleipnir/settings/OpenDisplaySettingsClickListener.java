package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

/**
 * Opens the display settings screen on click. The result of fragment.getActivity() must be a
 * SettingsActivity for the cast.
 */
public final class OpenDisplaySettingsClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MainSettingsFragment fragment;

    public OpenDisplaySettingsClickListener(SettingsActivity.MainSettingsFragment mainSettingsFragment) {
        this.fragment = mainSettingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        ((SettingsActivity) this.fragment.getActivity()).showFragment(new SettingsActivity.UiSettingsFragment());
        return true;
    }
}
