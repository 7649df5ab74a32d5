/*
 * Holds a tab's strip view, built in the tab group's colour and wired to a swipe listener. It
 * shows or hides an indeterminate progress spinner inside that view.
 */
package com.seldetra.sleipnir.tab;

import android.view.ViewGroup;
import android.widget.ProgressBar;

import app.media.AppController;
import app.main.listeners.MenuPresenterCallback;
import app.http.AppUtils;
import app.http.ViewUtils2;

public final class TabStripView {
    public static final AppController DEFAULT_LOG = AppController.INSTANCE;

    public final TabView views;

    public final MenuPresenterCallback ui;
    public final Tab controller;

    public TabStripView(MenuPresenterCallback ui, Tab controller) {
        this.ui = ui;
        this.controller = controller;
        views = new TabView(((TabGroup) controller.tabHost.owner).getColor());
        views.root.setOnTouchListener(new TabSwipeListener(this));
    }

    public final void setLoading(boolean loading) {
        TabView views = this.views;
        ViewGroup root = views.root;
        if (loading) {
            ProgressBar progress = views.progressBar;
            // The spinner is created once, on first need, and kept for reuse. Its backdrop is
            // black at alpha 0x33 (51 of 255).
            if (progress == null) {
                progress = new ProgressBar(AppUtils.appContext);
                views.progressBar = progress;
                progress.setIndeterminate(true);
                progress.setBackgroundColor(0x33000000);
            } else if (progress.getParent() != null) {
                // A spinner that is already attached is left in place, since adding a view that
                // has a parent would throw.
                return;
            }
            // The spinner is inserted at loadingView's index, just before it. If loadingView is
            // not a child, the index is -1 and the spinner is appended.
            int index = root.indexOfChild(views.loadingView);
            root.addView(progress, index, ViewUtils2.wrapParams());
        } else {
            ProgressBar progress = views.progressBar;
            if (progress != null) {
                // The spinner is kept after removal, so the next loading call reattaches the same
                // instance.
                root.removeView(progress);
            }
        }
    }
}
