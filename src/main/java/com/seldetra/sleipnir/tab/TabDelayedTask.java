/*
 * Runs delayed work on a WebTab by kind. Kind 0 destroys the tab's WebView; any other kind sends a
 * window resize event to the page through script on KitKat and later.
 */
package com.seldetra.sleipnir.tab;

import app.http.FileUtils;

public final class TabDelayedTask implements Runnable {
    public final int kind;
    public final WebTab tab;

    public TabDelayedTask(WebTab tab, int kind) {
        this.kind = kind;
        this.tab = tab;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                tab.destroyWebView(false, null);
                break;
            default:
                try {
                    // Dispatch a resize event to the page.
                    if (FileUtils.isAtLeastKitKat()) {
                        WebViewFrame view = tab.view;
                        if (view != null) {
                            // The callback is null because the result is unused. Script errors are
                            // caught in the page and Java exceptions are swallowed, so a failure
                            // here changes nothing.
                            view.evaluateScript(null,
                                    "try {window.dispatchEvent(new Event('resize')) } catch (e) {}");
                        }
                    }
                } catch (Exception e) {
                }
                break;
        }
    }
}
