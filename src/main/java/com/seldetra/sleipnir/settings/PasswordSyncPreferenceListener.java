/*
 * Click handler for the PASS_SYNC entry that pushes a SyncSettingsPage into SettingsActivity's
 * current pane. MainSettingsFragment enables that entry only while SyncSession.client reported a
 * login at its last refresh.
 */
package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import app.pass.settings.SyncSettingsPage;

public final class PasswordSyncPreferenceListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MainSettingsFragment fragment;

    public PasswordSyncPreferenceListener(SettingsActivity.MainSettingsFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference _preference) {
        SettingsActivity activity = (SettingsActivity)fragment.getActivity();
        // A new page instance is created on each click, so every click adds another entry to the
        // back stack.
        activity.showFragment(new SyncSettingsPage());
        return true;
    }
}
