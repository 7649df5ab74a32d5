package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import app.appcache.BackupPreferenceFragment;

/**
 * Opens the backup settings screen on click. The result of fragment.getActivity() must be a
 * SettingsActivity, or the cast throws.
 */
public final class OpenBackupSettingsClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MainSettingsFragment fragment;

    public OpenBackupSettingsClickListener(SettingsActivity.MainSettingsFragment mainSettingsFragment) {
        this.fragment = mainSettingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        ((SettingsActivity) this.fragment.getActivity()).showFragment(new BackupPreferenceFragment());
        return true;
    }
}
