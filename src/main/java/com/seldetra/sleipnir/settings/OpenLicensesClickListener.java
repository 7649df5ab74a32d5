package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

/**
 * Opens the licenses screen on click. The result of fragment.getActivity() must be a SettingsActivity for
 * the cast.
 */
public final class OpenLicensesClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MainSettingsFragment fragment;

    public OpenLicensesClickListener(SettingsActivity.MainSettingsFragment mainSettingsFragment) {
        this.fragment = mainSettingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        ((SettingsActivity) this.fragment.getActivity()).showFragment(new LicensesFragment());
        return true;
    }
}
