/*
 * Click handler that pushes a new PrivacySettingsFragment into SettingsActivity's current pane
 * through showFragment, reaching the activity through the main settings fragment it was built
 * with.
 */
package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

public final class SecurityPreferenceListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MainSettingsFragment fragment;

    public SecurityPreferenceListener(SettingsActivity.MainSettingsFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference _preference) {
        SettingsActivity activity = (SettingsActivity)fragment.getActivity();
        // The page opened is the privacy page, and MainSettingsFragment attaches this listener to
        // the SECURITY entry.
        activity.showFragment(new SettingsActivity.PrivacySettingsFragment());
        return true;
    }
}
