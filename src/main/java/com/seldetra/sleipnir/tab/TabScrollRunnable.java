/*
 * Smoothly scrolls a horizontal tab strip to an offset computed from a tab view's edges, keeping
 * the current vertical scroll.
 */
package com.seldetra.sleipnir.tab;

import android.widget.HorizontalScrollView;

public final class TabScrollRunnable implements Runnable {
    public final Tab tabs;
    public final HorizontalScrollView scrollView;
    public final int start;
    public final int margin;

    public TabScrollRunnable(Tab tabs, HorizontalScrollView scrollView, int start, int margin) {
        this.tabs = tabs;
        this.scrollView = scrollView;
        this.start = start;
        this.margin = margin;
    }

    @Override
    public final void run() {
        TabStripView view = tabs.tabView;
        if (view != null) {
            TabView views = view.views;
            int left = views.root.getLeft();
            HorizontalScrollView scroll = scrollView;
            // Takes the view's edge sum minus scroll width and start, plus margin, halved. For
            // example, left 400, right 600, width 500, start 0 and margin 20 give (1000 - 500 - 0
            // + 20) / 2 = 260.
            int xx = (views.root.getRight() + left
                    - scroll.getWidth() - start + margin) / 2;
            scroll.smoothScrollTo(xx, scroll.getScrollY());
        }
    }
}
