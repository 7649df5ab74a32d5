/*
 * One-shot layout listener that scrolls a group's frame so the selected tab's pinned view sits
 * centered, then unregisters itself. It falls back to the tab at selectedIndex when nothing is
 * selected. It does not scroll when that tab has no pinned view, when the frame is not a
 * HorizontalScrollView, or when the frame has no tab_frame view.
 */
package com.seldetra.sleipnir.tab;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.seldetra.sleipnir.R;

public final class TabScrollListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final TabGroup tabGroup;

    public TabScrollListener(TabGroup tabGroup) {

        this.tabGroup = tabGroup;
    }

    @Override
    public final void onGlobalLayout() {

        final TabGroup tabGroup = this.tabGroup;

        Tab tab = tabGroup.selectedTab;
        if (tab == null) {

            tab = tabGroup.getTab(tabGroup.selectedIndex);
        }

        if (tab != null) {

            GroupTabView groupView = tab.groupView;
            View groupTab = null;
            if (groupView != null) {

                groupTab = groupView.viewHolder.root;
            }

            if (groupTab != null) {

                FrameLayout frame = tabGroup.frame;

                if (frame instanceof HorizontalScrollView) {

                    HorizontalScrollView view = (HorizontalScrollView) frame;

                    if (view != null) {

                        View tabFrame = view.findViewById(R.id.tab_frame);
                        if (tabFrame != null) {

                            // Center the selected group tab in the scroll view
                            int width = view.getWidth();
                            int paddingLeft = tabFrame.getPaddingLeft();
                            int targetLeft = groupTab.getLeft() - width / 2;
                            int endX = paddingLeft + targetLeft + groupTab.getWidth() / 2;
                            // Example: view width 400, tab left 600 and width 100, frame padding
                            // 10 give targetLeft 400 and endX 10+400+50 = 460.
                            view.setScrollX(endX);
                        }
                    }
                }
            }
        }

        View frame = tabGroup.frame;
        if (frame != null) {

            // Removed after the first layout pass whether or not it scrolled, so later layouts
            // leave the scroll position alone.
            frame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
