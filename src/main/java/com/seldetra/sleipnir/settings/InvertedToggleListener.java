/*
 * Passes the inverse of a switch's new value to PageContentSettingsFragment.updateState for the
 * host fragment, then accepts the change. Turning the switch on calls updateState(host, false).
 */
package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;

/**
 * 新しい値を反転してフラグメントに反映させるリスナーです。
 */
public final class InvertedToggleListener implements Preference.OnPreferenceChangeListener {

    public final SettingsActivity.PreferenceSettingsFragment settingsHost;

    public InvertedToggleListener(SettingsActivity.PreferenceSettingsFragment settingsHost) {
        this.settingsHost = settingsHost;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue must be a Boolean, or the cast throws.
        boolean invertedValue = !((Boolean) newValue);
        SettingsActivity.PageContentSettingsFragment.updateState(settingsHost, invertedValue);
        return true;
    }

}
