/*
 * PAGE_UP and PAGE_DOWN are two instances of this class that differ only in up, which picks their
 * title, icon and whether perform calls pageUp or pageDown on the active tab.
 */
package app.actionable;

import app.json.Dict;
import app.main.listeners.OverlayHolder;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;

/**
 * Scrolls the page by a screen; held down, the button repeats (TouchHandler 1).
 */
public final class TouchActionType extends ActionableType {
    public final boolean up;

    public TouchActionType(String name, boolean up) {
        super(name, -1, ActionableGroup.PAGE, up ? R.string.actionable_page_up : R.string.actionable_page_down, up ? R.drawable.ic_action_page_up : R.drawable.ic_action_page_down);
        this.up = up;
    }

    @Override
    public final void perform(Dict settings, OverlayHolder holder) {
        Tab tab = TabManager.instance.getActiveTab();
        // With no active tab there is nothing to scroll.
        if (tab == null) {
            return;
        }
        // up is fixed at construction, so each constant always scrolls one way.
        if (up) {
            tab.pageUp(false);
        } else {
            tab.pageDown(false);
        }
    }
}
