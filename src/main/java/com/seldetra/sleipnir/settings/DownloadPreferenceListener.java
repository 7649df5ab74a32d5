/*
 * Click handler that pushes a new SecuritySettingsFragment into SettingsActivity's current pane
 * through showFragment, reaching the activity through the main settings fragment it was built
 * with.
 */
package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

public final class DownloadPreferenceListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MainSettingsFragment fragment;

    public DownloadPreferenceListener(SettingsActivity.MainSettingsFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference _preference) {
        SettingsActivity activity = (SettingsActivity)fragment.getActivity();
        // The page opened is the security page, and MainSettingsFragment attaches this listener to
        // the DOWNLOAD entry.
        activity.showFragment(new SettingsActivity.SecuritySettingsFragment());
        return true;
    }
}
