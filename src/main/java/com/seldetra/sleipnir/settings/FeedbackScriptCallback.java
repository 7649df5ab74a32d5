/*
 * Fills a feedback page by formatting a script template with device and app details and running
 * the result in the bound frame.
 */
package com.seldetra.sleipnir.settings;

import android.os.Build;
import android.text.TextUtils;

import com.seldetra.sleipnir.tab.WebViewFrame;

import app.http.AppUtils;
import app.http.ThreadSafeCallback;

public final class FeedbackScriptCallback extends ThreadSafeCallback {
    public final WebViewFrame tab;

    @Override // app.http.ThreadSafeCallback
    public final void handle(Object obj) {
        String str = (String) obj;
        if (!TextUtils.isEmpty(str)) {
            String str2 = Build.MANUFACTURER + " " + Build.MODEL;
            String versionName = AppUtils.getVersionName();
            // The template gets four arguments in order: OS release, manufacturer and model joined
            // by a space, version name, and "true" or "false" from AppUtils.isBlackOrAusp(). A
            // null or empty template runs nothing.
            this.tab.evaluateScript(null, String.format(str, new Object[]{Build.VERSION.RELEASE, str2, versionName, AppUtils.isBlackOrAusp() ? "true" : "false"}));
        }
    }

    public FeedbackScriptCallback(WebViewFrame tabView2) {
        this.tab = tabView2;
    }
}
