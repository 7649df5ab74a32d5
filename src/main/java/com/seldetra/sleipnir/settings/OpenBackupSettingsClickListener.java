package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import app.appcache.BackupPreferenceFragment;

/**
 * Opens the backup settings screen on click. The result of fragment.h() must be a
 * SettingsActivity, or the cast throws.
 */
public final class OpenBackupSettingsClickListener implements e0.h_2 {
    public final SettingsActivity.MainSettingsFragment fragment;

    public OpenBackupSettingsClickListener(SettingsActivity.MainSettingsFragment mainSettingsFragment) {
        this.fragment = mainSettingsFragment;
    }

    @Override // e0.h_2
    public final boolean j(Preference preference) {
        ((SettingsActivity) this.fragment.h()).showFragment(new BackupPreferenceFragment());
        return true;
    }
}
