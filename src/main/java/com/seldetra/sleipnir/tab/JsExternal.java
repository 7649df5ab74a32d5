package com.seldetra.sleipnir.tab;

import android.webkit.JavascriptInterface;

/**
 * The page's "external" object on trusted pages. The account-link calls are accepted and do
 * nothing in this build.
 */
public final class JsExternal {
    public final WebTab tab;
    public final Object extra;

    public JsExternal(WebTab tab, Object extra) {
        this.tab = tab;
        this.extra = extra;
    }

    @JavascriptInterface
    public void PassConnectAction(String request, String requestSignature) {
    }

    @JavascriptInterface
    public void openPassConnectConfig(String request) {
    }
}
