/*
 * Click handler that chooses the password page at click time and pushes it into SettingsActivity's
 * current pane. It opens PassSettingsFragment when SyncSession.client reports a login, and
 * PassLoginFragment otherwise.
 */
package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import app.sync.SyncSession;
import app.pass.settings.PassLoginFragment;
import app.pass.settings.PassSettingsFragment;

public final class PasswordAccountPreferenceListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MainSettingsFragment fragment;

    public PasswordAccountPreferenceListener(SettingsActivity.MainSettingsFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference _preference) {
        SettingsActivity activity = (SettingsActivity)fragment.getActivity();
        // The login state is read on every click, not when the listener is built. Logging in or
        // out while the main list stays open therefore changes which page the next click opens.
        SettingsActivity.BaseSettingsFragment nextPage = SyncSession.client.isLoggedIn() ? new PassSettingsFragment() : new PassLoginFragment();
        activity.showFragment(nextPage);
        return true;
    }
}
