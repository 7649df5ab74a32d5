package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import app.adblock.AdBlockSettingsFragment;
import androidx.preference.Preference.OnPreferenceClickListener;

/**
 * メインの設定から一般設定ページに移動するためのリスナーです。
 */
public final class OpenGeneralPageListener implements OnPreferenceClickListener {

    public final SettingsActivity.MainSettingsFragment settingsPage;

    public OpenGeneralPageListener(SettingsActivity.MainSettingsFragment settingsPage) {
        this.settingsPage = settingsPage;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The cast needs settingsPage.getActivity() to yield a SettingsActivity or it throws; returning true
        // marks the click as handled here.
        SettingsActivity activity = (SettingsActivity) settingsPage.getActivity();
        AdBlockSettingsFragment page = new AdBlockSettingsFragment();
        int state = SettingsActivity.state;
        activity.showFragment(page);
        return true;
    }

}
