package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import userscript.ScriptSettingsFragment;

/**
 * Opens the script settings screen on click. The result of fragment.h() must be a
 * SettingsActivity, or the cast throws.
 */
public final class OpenScriptSettingsClickListener implements e0.h_2 {
    public final SettingsActivity.MainSettingsFragment fragment;

    public OpenScriptSettingsClickListener(SettingsActivity.MainSettingsFragment mainSettingsFragment) {
        this.fragment = mainSettingsFragment;
    }

    @Override // e0.h_2
    public final boolean j(Preference preference) {
        ((SettingsActivity) this.fragment.h()).showFragment(new ScriptSettingsFragment());
        return true;
    }
}
