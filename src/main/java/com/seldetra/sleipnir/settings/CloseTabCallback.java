package com.seldetra.sleipnir.settings;

import android.webkit.ValueCallback;

import androidx.preference.Preference;

import java.util.Set;

/**
 * Receives the origins that hold site permissions; the site-settings entry is enabled only when
 * there is at least one.
 */
public final class CloseTabCallback implements ValueCallback<Set<String>> {
    public final SettingsActivity.MainSettingsFragment fragment;
    public final Preference preference;

    public CloseTabCallback(SettingsActivity.MainSettingsFragment fragment, Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public final void onReceiveValue(Set<String> origins) {
        preference.setEnabled(!origins.isEmpty());
        preference.setOnPreferenceClickListener(new WebsiteSettingsClickListener(origins));
    }
}
