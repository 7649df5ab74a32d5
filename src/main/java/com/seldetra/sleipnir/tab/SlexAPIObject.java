package com.seldetra.sleipnir.tab;

import android.webkit.JavascriptInterface;

import app.adblock.MultiKindHolder;

/**
 * The extension API object: a request string in, the request's result out (blocking), or null
 * for a string that is no API request.
 */
public final class SlexAPIObject {
    public final WebTab tab;

    public SlexAPIObject(WebTab tab) {
        this.tab = tab;
    }

    @JavascriptInterface
    public String callApi(String request) {
        MultiKindHolder result = tab.context.resolveRequest(request);
        return result == null ? null : (String) result.takeValue();
    }
}
