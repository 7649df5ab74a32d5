package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import androidx.preference.Preference.OnPreferenceClickListener;

/**
 * メインの設定からフォントサイズ設定ページに移動するためのリスナーです。
 */
public final class OpenFontSizeListener implements OnPreferenceClickListener {

    public final SettingsActivity.MainSettingsFragment settingsPage;

    public OpenFontSizeListener(SettingsActivity.MainSettingsFragment settingsPage) {
        this.settingsPage = settingsPage;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The cast needs settingsPage.getActivity() to yield a SettingsActivity or it throws; returning true
        // marks the click as handled.
        SettingsActivity activity = (SettingsActivity) settingsPage.getActivity();
        FontSizeSettingsFragment page = new FontSizeSettingsFragment();
        int state = SettingsActivity.state;
        activity.showFragment(page);
        return true;
    }

}
