package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import prefs.PreferenceClickListener;

/**
 * メインの設定から詳細設定ページに移動するためのリスナーです。
 */
public final class OpenAdvancedPageListener implements PreferenceClickListener {

    public final SettingsActivity.MainSettingsFragment settingsPage;

    public OpenAdvancedPageListener(SettingsActivity.MainSettingsFragment settingsPage) {
        this.settingsPage = settingsPage;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The cast needs settingsPage.h() to yield a SettingsActivity or it throws; returning true
        // marks the click as handled.
        SettingsActivity activity = (SettingsActivity) settingsPage.h();
        AdvancedSettingsFragment page = new AdvancedSettingsFragment();
        int state = SettingsActivity.state;
        activity.showFragment(page);
        return true;
    }

}
