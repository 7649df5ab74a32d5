package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.WebTab;

import app.http.AppUtils;

public final class ShowPageThenFinishClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MainSettingsFragment fragment;

    public ShowPageThenFinishClickListener(SettingsActivity.MainSettingsFragment mainSettingsFragment) {
        this.fragment = mainSettingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The URL comes from a string resource. The tab is taken before select() so its model can
        // still receive the callback.
        Tab tab = TabManager.instance.openUrlInCurrentOrNewTab(AppUtils.appContext.getString(2131821220));
        tab.select();
        TabFavicon pendingCallback = new TabFavicon();
        WebTab model = tab.model;
        // The callback is attached only when the tab has a model. Otherwise the page opens with no
        // pending callback.
        if (model != null) {
            model.pendingCallback = pendingCallback;
        }
        this.fragment.getActivity().finish();
        return true;
    }
}
