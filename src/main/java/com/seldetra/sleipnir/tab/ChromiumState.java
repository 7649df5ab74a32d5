/*
 * Keeps a tab's saved WebView state as one Serializable under the WEBVIEW_CHROMIUM_STATE bundle
 * key. Back and forward availability comes from the back-forward list at restore time and is not
 * re-read later.
 */
package com.seldetra.sleipnir.tab;

import android.os.Bundle;
import android.webkit.WebBackForwardList;

import java.io.Serializable;

public final class ChromiumState extends TabState {

    public Serializable chromiumState = null;
    public boolean backEnabled = false;
    public boolean forwardEnabled = false;

    @Override
    public final boolean hasSavedState() {
        return chromiumState != null;
    }

    @Override
    public final void saveState(Bundle outState) {
        outState.putSerializable("WEBVIEW_CHROMIUM_STATE", chromiumState);
    }

    @Override
    public final boolean restoreState(WebBackForwardList list, Bundle savedState) {
        // A missing key leaves all fields unchanged and reports failure.
        if (!savedState.containsKey("WEBVIEW_CHROMIUM_STATE"))
            return false;
        chromiumState = savedState.getSerializable("WEBVIEW_CHROMIUM_STATE");
        // Example: a list of size 3 at index 0 gives back false and forward true, and at index 2
        // gives back true and forward false. An empty list (size 0, index -1) gives both false.
        backEnabled = list.getCurrentIndex() > 0;
        forwardEnabled = list.getCurrentIndex() < list.getSize() - 1;
        return true;
    }

    @Override
    public final boolean canGoBack() {
        return backEnabled;
    }

    @Override
    public final boolean canGoForward() {
        return forwardEnabled;
    }
}
