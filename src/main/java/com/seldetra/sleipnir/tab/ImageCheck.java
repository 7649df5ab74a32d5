/*
 * Decides whether a tab's page gets archived. Where the WebView can evaluate JavaScript, it runs a
 * script that checks whether the page body starts with an img whose src is the page's own URL, and
 * passes the answer to ImageCheckCallback. Otherwise it archives straight to path, passing done
 * along.
 */
package com.seldetra.sleipnir.tab;

import android.annotation.TargetApi;
import android.os.Build;

import core.DeviceFeatures;

public class ImageCheck implements Runnable {
    /**
     * Package-visible so ImageCheckCallback can read them when it falls back to saveArchive.
     */
    final WebViewHolder holder;
    final String path;
    final Runnable done;

    public ImageCheck(WebViewHolder holder, String path, Runnable done) {
        this.holder = holder;
        this.path = path;
        this.done = done;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void run() {
        if (DeviceFeatures.canEvaluateJavascript()) {
            // evaluateJavascript hands back the result JSON-encoded, so the callback sees the
            // string "true" or "false".
            final String script = "(function() {" +
                    "if (window && window.document && window.document.body) {" +
                    "   var child = window.document.body.firstChild;" +
                    "   if (child) {" +
                    "       var tagName = child.tagName;" +
                    "       if (tagName) {" +
                    "           if (tagName.toLowerCase() == 'img') {" +
                    "               if (child.src === document.URL) {" +
                    "                   return true;" +
                    "               }" +
                    "           }" +
                    "       }" +
                    "   }" +
                    "}" +
                    "return false;" +
                    "})();";

            holder.tabView.webView.evaluateJavascript(script, new ImageCheckCallback(ImageCheck.this));
        } else {
            // Without script evaluation the image test is skipped and the page is always archived.
            WebViewHolder.saveArchive(holder, path, done);
        }
    }
}
