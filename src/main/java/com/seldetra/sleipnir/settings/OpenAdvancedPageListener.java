package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import androidx.preference.Preference.OnPreferenceClickListener;

/**
 * メインの設定から詳細設定ページに移動するためのリスナーです。
 */
public final class OpenAdvancedPageListener implements OnPreferenceClickListener {

    public final SettingsActivity.MainSettingsFragment settingsPage;

    public OpenAdvancedPageListener(SettingsActivity.MainSettingsFragment settingsPage) {
        this.settingsPage = settingsPage;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The cast needs settingsPage.getActivity() to yield a SettingsActivity or it throws; returning true
        // marks the click as handled.
        SettingsActivity activity = (SettingsActivity) settingsPage.getActivity();
        ZoomSettingsFragment page = new ZoomSettingsFragment();
        int state = SettingsActivity.state;
        activity.showFragment(page);
        return true;
    }

}
