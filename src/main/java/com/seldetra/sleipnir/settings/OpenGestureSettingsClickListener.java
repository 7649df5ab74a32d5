package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import app.gesture.GestureSettingsFragment;

/**
 * Opens the gesture settings screen on click. The result of fragment.getActivity() must be a
 * SettingsActivity, or the cast throws.
 */
public final class OpenGestureSettingsClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MainSettingsFragment fragment;

    public OpenGestureSettingsClickListener(SettingsActivity.MainSettingsFragment mainSettingsFragment) {
        this.fragment = mainSettingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        ((SettingsActivity) this.fragment.getActivity()).showFragment(new GestureSettingsFragment());
        return true;
    }
}
