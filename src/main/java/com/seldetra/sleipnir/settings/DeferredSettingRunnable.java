/*
 * Runs once the delay in DelayedSettingListener ends. It passes the saved accept-cookies flag and
 * the deferred value, cast to Boolean, to TabManager.updateThirdPartyCookies.
 */
package com.seldetra.sleipnir.settings;

import com.seldetra.sleipnir.tab.TabManager;

import app.media.Constants;

public final class DeferredSettingRunnable implements Runnable {

    public final Object value;

    public DeferredSettingRunnable(Object value) {
        this.value = value;
    }

    @Override
    public final void run() {
        boolean cookieEnabled = Constants.defaultInstance.acceptCookies.getValue();
        TabManager.updateThirdPartyCookies(cookieEnabled, (Boolean) value);
    }

}
