package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import app.actionable.CustomButtonListFragment;

/**
 * Opens the custom button list on click. The result of fragment.getActivity() must be a SettingsActivity, or
 * the cast throws.
 */
public final class OpenCustomButtonsClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MainSettingsFragment fragment;

    public OpenCustomButtonsClickListener(SettingsActivity.MainSettingsFragment mainSettingsFragment) {
        this.fragment = mainSettingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        ((SettingsActivity) this.fragment.getActivity()).showFragment(new CustomButtonListFragment());
        return true;
    }
}
