/*
 * Click listener for a FeedPanel that posts work onto one of the panel's views, chosen by kind.
 * Kind 0 posts task 23 on menuView, kind 1 posts task 11 on actionView, and any other kind posts
 * task 24 on toggleView. View.post runs the task on the UI thread after the click returns.
 */
package app.browser.overlay;

import android.view.View;

import app.adblock.BackgroundTask;

public final class ClickHandler implements View.OnClickListener {
    public final FeedPanel owner;
    public final int kind;

    public ClickHandler(FeedPanel owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                owner.menuView.post(new BackgroundTask(23, this));
                break;
            case 1:
                // Only this branch uses the app.appcache task, and it gets no reference to the
                // handler.
                owner.actionView.post(new app.appcache.BackgroundTask(11));
                break;
            default:
                owner.toggleView.post(new BackgroundTask(24, this));
                break;
        }
    }
}
