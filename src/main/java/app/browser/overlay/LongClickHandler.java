/*
 * Long-click listener for a FeedPanel that posts a task on one of the panel's views, chosen by
 * kind. Kind 0 posts appcache task 3 on overlayView, kind 1 posts appcache task 10 on menuView,
 * and any other kind posts task 25 on toggleView. Every branch returns true, so the long press is
 * consumed.
 */
package app.browser.overlay;

import android.view.View;

import app.adblock.BackgroundTask;

public final class LongClickHandler implements View.OnLongClickListener {
    public final FeedPanel owner;
    public final int kind;

    public LongClickHandler(FeedPanel owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (kind) {
            case 0:
                owner.overlayView.post(new app.appcache.BackgroundTask(3));
                return true;
            case 1:
                owner.menuView.post(new app.appcache.BackgroundTask(10));
                return true;
            default:
                owner.toggleView.post(new BackgroundTask(25, this));
                return true;
        }
    }
}
