/*
 * Click handler for one entry of the main settings list. It reaches the hosting SettingsActivity
 * through the stored fragment and pushes a new AutofillSettingsFragment into the current pane with
 * showFragment.
 */
package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import app.autofill.AutofillSettingsFragment;

public final class AutofillPreferenceListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MainSettingsFragment fragment;

    public AutofillPreferenceListener(SettingsActivity.MainSettingsFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference _preference) {
        // The cast assumes the fragment is attached to a SettingsActivity. getActivity() returns
        // null once the fragment is detached, and showFragment would then be called on null.
        SettingsActivity activity = (SettingsActivity)fragment.getActivity();
        activity.showFragment(new AutofillSettingsFragment());
        // Returning true marks the click as handled, so the preference does no further click
        // processing of its own.
        return true;
    }
}
