package com.seldetra.sleipnir.settings;

import android.webkit.CookieManager;

import com.seldetra.sleipnir.tab.TabManager;

import app.media.Constants;
import androidx.preference.Preference;

/**
 * Cookieの受け入れ設定に変更があったら適用します。
 */
public final class CookieAcceptListener implements Preference.OnPreferenceChangeListener {

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue must be a Boolean; it goes to CookieManager and, with the saved block-third-party
        // flag, to updateThirdPartyCookies.
        CookieManager.getInstance().setAcceptCookie((Boolean) newValue);
        Boolean thirdPartyBlocked = Constants.defaultInstance.blockThirdPartyCookies.getValue();
        TabManager.updateThirdPartyCookies((Boolean) newValue, thirdPartyBlocked);
        return true;
    }

}
