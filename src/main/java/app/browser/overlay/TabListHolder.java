/*
 * Holds the tab-bar row of custom-button icons, with the tab strip header placed among them. A
 * ViewUpdater of kind 0 rebuilds container and items, sets firstIndex and count, then calls
 * postLayout and applyExpanded. postLayout posts a DispatchRunnable for the active tab group onto
 * the container. scrollToSelected scrolls that group's strip so the selected tab sits in the
 * middle.
 */
package app.browser.overlay;

import android.view.View;
import android.widget.LinearLayout;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.TabManager;
import com.seldetra.sleipnir.tab.TabView;

import java.util.ArrayList;

import app.actionable.PanelActionable;
import app.http.AppUtils;
import app.media.Constants;
import app.ui.DispatchRunnable;

import androidx.core.util.Pair;

public final class TabListHolder {
    public View header;
    public final LinearLayout container;
    /**
     * Each Pair holds a PanelActionable in first and the view created for it in second.
     */
    public final ArrayList<Pair> items = new ArrayList<>();
    /**
     * firstIndex is the number of icons placed before the header, and count is the number placed
     * after it.
     */
    public int firstIndex, count;

    public TabListHolder(LinearLayout container) {
        this.container = container;
    }

    public final void applyExpanded(boolean state) {
        for (Pair item : items) {
            PanelActionable action = (PanelActionable) item.first;
            action.refreshFilter(state);
        }
    }

    /**
     * Tablet mode takes precedence over compact mode; when neither is on, the small tab height is
     * used.
     */
    public static int pickIconSize() {
        return AppUtils.getDimenPx(Constants.defaultInstance.tabletMode.getValue()
                ? R.dimen.tab_height_big
                : Constants.defaultInstance.compactMode.getValue()
                        ? R.dimen.tab_height_tiny
                        : R.dimen.tab_height_small);
    }

    public final void postLayout() {
        TabGroup group = TabManager.instance == null ? null : TabManager.instance.activeGroup;
        // Without a tab manager or an active group, nothing is posted.
        if (group == null) {
            return;
        }
        Runnable task = new DispatchRunnable(this, group, 10, false);
        container.post(task);
    }

    /**
     * Scrolls the active group's tab strip (the header) so that its selected tab is in the middle;
     * smooth animates the scroll. Does nothing without an active group or its strip.
     */
    public final void scrollToSelected(boolean smooth) {
        TabGroup group = TabManager.instance == null ? null : TabManager.instance.activeGroup;
        if (group == null || group.scrollView == null) {
            return;
        }
        int width = TabView.getWidth();
        // Example: padding 8, selected index 3, tab width 100 and view width 300 give x = 8 + 300
        // - 100 = 208. The tab then spans 100 to 200 px within the visible area, which is its
        // middle.
        int x = group.tabStrip.getPaddingLeft() + group.selectedIndex * width - (group.scrollView.getWidth() - width) / 2;
        if (smooth) {
            group.scrollView.smoothScrollTo(x, 0);
        } else {
            group.scrollView.scrollTo(x, 0);
        }
    }

    /** Hides the strip; MainOverlayController.updateVisibility shows it again. */
    public final void hide() {
        container.setVisibility(View.GONE);
    }

    static {
        // Read once when the class loads, from a dimension resource. ViewUpdater uses it as the
        // width of each tab-bar icon.
        iconSize = AppUtils.getDimenPx(2131165991);
    }

    public static final int iconSize;
}
