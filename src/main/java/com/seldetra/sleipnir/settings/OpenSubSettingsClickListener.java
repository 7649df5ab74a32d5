/*
 * Handles a preference click by asking the host SettingsActivity to show a new
 * PageContentSettingsFragment.
 */
package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

/**
 * Opens the page content settings on click.
 */
public final class OpenSubSettingsClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MainSettingsFragment fragment;

    public OpenSubSettingsClickListener(SettingsActivity.MainSettingsFragment mainSettingsFragment) {
        this.fragment = mainSettingsFragment;
    }

    /**
     * The cast needs the fragment to be attached to a SettingsActivity. A detached fragment gets
     * null from getActivity(), and the call then throws.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        ((SettingsActivity) this.fragment.getActivity()).showFragment(new SettingsActivity.PageContentSettingsFragment());
        // Returning true tells the preference framework the click was handled.
        return true;
    }
}
