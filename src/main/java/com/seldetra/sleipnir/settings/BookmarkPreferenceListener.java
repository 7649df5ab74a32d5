package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

/**
 * Click listener that opens the download settings page and returns true, so the click counts as
 * handled.
 */
public final class BookmarkPreferenceListener implements e0.h_2 {
    public final SettingsActivity.MainSettingsFragment fragment;

    public BookmarkPreferenceListener(SettingsActivity.MainSettingsFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public final boolean j(Preference _preference) {
        SettingsActivity activity = (SettingsActivity)fragment.h();
        activity.showFragment(new SettingsActivity.DownloadSettingsFragment());
        return true;
    }
}
