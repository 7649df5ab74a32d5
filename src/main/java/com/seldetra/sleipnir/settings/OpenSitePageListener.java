package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import androidx.preference.Preference.OnPreferenceClickListener;
import app.settings.RuleListFragment;

/**
 * メインの設定からサイトの設定ページに移動するためのリスナーです。
 */
public final class OpenSitePageListener implements OnPreferenceClickListener {

    public final SettingsActivity.MainSettingsFragment settingsPage;

    public OpenSitePageListener(SettingsActivity.MainSettingsFragment settingsPage) {
        this.settingsPage = settingsPage;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The cast needs settingsPage.getActivity() to yield a SettingsActivity or it throws; returning true
        // marks the click as handled here.
        SettingsActivity activity = (SettingsActivity) settingsPage.getActivity();
        RuleListFragment page = new RuleListFragment();
        int state = SettingsActivity.state;
        activity.showFragment(page);
        return true;
    }

}
