/*
 * On click, opens the URL held in a string resource in the current or a new tab, selects that tab,
 * and finishes the settings activity.
 */
package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import com.seldetra.sleipnir.tab.TabManager;

import app.http.AppUtils;

public final class FinishWithMessageClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MainSettingsFragment fragment;

    public FinishWithMessageClickListener(SettingsActivity.MainSettingsFragment mainSettingsFragment) {
        this.fragment = mainSettingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // select() runs before finish(), so the tab is brought forward while the settings screen
        // is still open.
        TabManager.instance.openUrlInCurrentOrNewTab(AppUtils.appContext.getString(2131821417)).select();
        this.fragment.getActivity().finish();
        return true;
    }
}
