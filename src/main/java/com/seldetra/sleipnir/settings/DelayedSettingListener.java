package com.seldetra.sleipnir.settings;

import prefs.OnValueChangedListener;
import app.http.ViewUtils2;

/**
 * 少し遅延させてから実行するプリファレンスリスナーです。
 */
public final class DelayedSettingListener implements OnValueChangedListener {

    @Override
    public final void onValueChanged(Object newValue) {
        // Runs 200 ms later, so cookie_accept is read after that delay.
        ViewUtils2.postDelayed(new DeferredSettingRunnable(newValue), 200L);
    }

}
