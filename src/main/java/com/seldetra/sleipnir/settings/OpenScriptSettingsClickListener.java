package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import userscript.UserScriptFragment;

/**
 * Opens the script settings screen on click. The result of fragment.getActivity() must be a
 * SettingsActivity, or the cast throws.
 */
public final class OpenScriptSettingsClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MainSettingsFragment fragment;

    public OpenScriptSettingsClickListener(SettingsActivity.MainSettingsFragment mainSettingsFragment) {
        this.fragment = mainSettingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        ((SettingsActivity) this.fragment.getActivity()).showFragment(new UserScriptFragment());
        return true;
    }
}
