/*
 * Dialog dismiss listener. Ten milliseconds after a dialog closes, it runs DeferredAction kind 2
 * on the panel, which restarts the panel's hide timer.
 */
package app.browser.overlay;

import android.content.DialogInterface;

import app.http.ViewUtils2;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final FeedPanel owner;

    public DismissHandler(FeedPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        FeedPanel feed = owner;
        ViewUtils2.postDelayed(new DeferredAction(feed, 2), 10L);
    }
}
