package com.seldetra.sleipnir.settings;

import android.webkit.CookieManager;

import com.seldetra.sleipnir.tab.TabManager;

import app.media.Constants;
import prefs.OnValueChangedListener;

/**
 * Cookieの受け入れ設定に変更があったら適用します。
 */
public final class CookieAcceptListener implements OnValueChangedListener {

    @Override
    public final void onValueChanged(Object newValue) {
        // newValue must be a Boolean; it goes to CookieManager and, with the saved third-party
        // flag, to applyCookieSettings.
        CookieManager.getInstance().setAcceptCookie((Boolean) newValue);
        Boolean thirdPartyEnabled = Constants.defaultInstance.acceptThirdPartyCookies.getValue();
        TabManager.applyCookieSettings((Boolean) newValue, thirdPartyEnabled);
    }

}
