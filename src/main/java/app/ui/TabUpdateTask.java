package app.ui;

import app.browser.overlay.TabListHolder;

import com.seldetra.sleipnir.tab.TabGroup;

/**
 * Posted by DispatchRunnable 10 with the tab strip's width at that time. If the strip's width has
 * changed since (for example after a rotation settles), the group's tab padding is recomputed for
 * the new width.
 */
public final class TabUpdateTask implements Runnable {
    public final TabListHolder holder;
    public final TabGroup group;
    public final int width;
    public final int kind;
    public final boolean flag;

    public TabUpdateTask(TabListHolder holder, TabGroup group, int width, int kind, boolean flag) {
        this.holder = holder;
        this.group = group;
        this.width = width;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final void run() {
        int current = holder.container.getWidth();
        if (current > 0 && current != width) {
            group.updateTabPadding(current, TabListHolder.iconSize * holder.firstIndex, TabListHolder.iconSize * holder.count);
        }
    }
}
