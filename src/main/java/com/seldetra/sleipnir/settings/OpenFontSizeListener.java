package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import prefs.PreferenceClickListener;

/**
 * メインの設定からフォントサイズ設定ページに移動するためのリスナーです。
 */
public final class OpenFontSizeListener implements PreferenceClickListener {

    public final SettingsActivity.MainSettingsFragment settingsPage;

    public OpenFontSizeListener(SettingsActivity.MainSettingsFragment settingsPage) {
        this.settingsPage = settingsPage;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The cast needs settingsPage.h() to yield a SettingsActivity or it throws; returning true
        // marks the click as handled.
        SettingsActivity activity = (SettingsActivity) settingsPage.h();
        FontSizeSettingsFragment page = new FontSizeSettingsFragment();
        int state = SettingsActivity.state;
        activity.showFragment(page);
        return true;
    }

}
