package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

/**
 * Opens the extension settings screen on click. The result of fragment.h() must be a
 * SettingsActivity for the cast.
 */
public final class OpenExtensionSettingsClickListener implements e0.h_2 {
    public final SettingsActivity.MainSettingsFragment fragment;

    public OpenExtensionSettingsClickListener(SettingsActivity.MainSettingsFragment mainSettingsFragment) {
        this.fragment = mainSettingsFragment;
    }

    @Override // e0.h_2
    public final boolean j(Preference preference) {
        ((SettingsActivity) this.fragment.h()).showFragment(new SettingsActivity.ExtensionSettingsFragment());
        return true;
    }
}
