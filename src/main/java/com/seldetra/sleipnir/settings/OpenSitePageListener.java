package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import prefs.PreferenceClickListener;
import site.SiteSettingsFragment;

/**
 * メインの設定からサイトの設定ページに移動するためのリスナーです。
 */
public final class OpenSitePageListener implements PreferenceClickListener {

    public final SettingsActivity.MainSettingsFragment settingsPage;

    public OpenSitePageListener(SettingsActivity.MainSettingsFragment settingsPage) {
        this.settingsPage = settingsPage;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The cast needs settingsPage.h() to yield a SettingsActivity or it throws; returning true
        // marks the click as handled here.
        SettingsActivity activity = (SettingsActivity) settingsPage.h();
        SiteSettingsFragment page = new SiteSettingsFragment();
        int state = SettingsActivity.state;
        activity.showFragment(page);
        return true;
    }

}
