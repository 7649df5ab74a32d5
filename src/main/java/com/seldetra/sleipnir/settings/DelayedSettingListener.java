/*
 * Defers the third-party cookie update by posting a DeferredSettingRunnable with the new value and
 * a 200L delay, then accepts the change by returning true at once.
 */
package com.seldetra.sleipnir.settings;

import androidx.preference.Preference;
import app.http.ViewUtils2;

/**
 * 少し遅延させてから実行するプリファレンスリスナーです。
 */
public final class DelayedSettingListener implements Preference.OnPreferenceChangeListener {

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        ViewUtils2.postDelayed(new DeferredSettingRunnable(newValue), 200L);
        return true;
    }

}
