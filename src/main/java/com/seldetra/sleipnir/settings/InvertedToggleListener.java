package com.seldetra.sleipnir.settings;

import prefs.OnValueChangedListener;

/**
 * 新しい値を反転してフラグメントに反映させるリスナーです。
 */
public final class InvertedToggleListener implements OnValueChangedListener {

    public final SettingsActivity.PreferenceSettingsFragment settingsHost;

    public InvertedToggleListener(SettingsActivity.PreferenceSettingsFragment settingsHost) {
        this.settingsHost = settingsHost;
    }

    @Override
    public final void onValueChanged(Object newValue) {
        // newValue must be a Boolean; the host gets the opposite, so switching on passes false.
        boolean invertedValue = !((Boolean) newValue);
        SettingsActivity.PreferenceSettingsFragment.updateState(settingsHost, invertedValue);
    }

}
