package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

/**
 * Opens the search engine settings screen on click. The result of fragment.getActivity() must be a
 * SettingsActivity for the cast.
 */
public final class OpenSearchEngineSettingsClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MainSettingsFragment fragment;

    public OpenSearchEngineSettingsClickListener(SettingsActivity.MainSettingsFragment mainSettingsFragment) {
        this.fragment = mainSettingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        ((SettingsActivity) this.fragment.getActivity()).showFragment(new SettingsActivity.OthersSettingsFragment());
        return true;
    }
}
