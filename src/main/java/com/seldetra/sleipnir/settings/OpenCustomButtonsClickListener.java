package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import app.actionable.CustomButtonListFragment;

/**
 * Opens the custom button list on click. The result of fragment.h() must be a SettingsActivity, or
 * the cast throws.
 */
public final class OpenCustomButtonsClickListener implements e0.h_2 {
    public final SettingsActivity.MainSettingsFragment fragment;

    public OpenCustomButtonsClickListener(SettingsActivity.MainSettingsFragment mainSettingsFragment) {
        this.fragment = mainSettingsFragment;
    }

    @Override // e0.h_2
    public final boolean j(Preference preference) {
        ((SettingsActivity) this.fragment.h()).showFragment(new CustomButtonListFragment());
        return true;
    }
}
