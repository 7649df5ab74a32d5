package com.seldetra.sleipnir.settings;

import android.webkit.WebSettings;

/**
 * Applies the app's settings to a WebView's settings.
 */
public final class SettingsUtils {

    /**
     * Offline mode reads only from the cache; preferring the cache uses cached pages even when
     * stale and goes to the network otherwise; without either the WebView's default applies.
     */
    public static void applyCacheMode(WebSettings settings, boolean preferCache, boolean offlineMode) {
        if (offlineMode) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        } else if (preferCache) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }
}
