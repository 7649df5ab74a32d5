package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import app.gesture.GestureSettingsFragment;

/**
 * Opens the gesture settings screen on click. The result of fragment.h() must be a
 * SettingsActivity, or the cast throws.
 */
public final class OpenGestureSettingsClickListener implements e0.h_2 {
    public final SettingsActivity.MainSettingsFragment fragment;

    public OpenGestureSettingsClickListener(SettingsActivity.MainSettingsFragment mainSettingsFragment) {
        this.fragment = mainSettingsFragment;
    }

    @Override // e0.h_2
    public final boolean j(Preference preference) {
        ((SettingsActivity) this.fragment.h()).showFragment(new GestureSettingsFragment());
        return true;
    }
}
