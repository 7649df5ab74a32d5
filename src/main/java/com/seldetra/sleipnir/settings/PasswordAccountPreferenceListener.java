package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import app.account.SyncSession;
import app.pass.settings.PassLoginFragment;
import app.pass.settings.PassSettingsFragment;

/**
 * Click listener that opens the settings page when logged in and the login page otherwise.
 */
public final class PasswordAccountPreferenceListener implements e0.h_2 {
    public final SettingsActivity.MainSettingsFragment fragment;

    public PasswordAccountPreferenceListener(SettingsActivity.MainSettingsFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public final boolean j(Preference _preference) {
        SettingsActivity activity = (SettingsActivity)fragment.h();
        // Checked on every click, so a login or logout since the last click takes effect.
        SettingsActivity.BaseSettingsFragment nextPage = SyncSession.instance.isLoggedIn() ? new PassSettingsFragment() : new PassLoginFragment();
        activity.showFragment(nextPage);
        return true;
    }
}
