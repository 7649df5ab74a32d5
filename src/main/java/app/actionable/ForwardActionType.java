/*
 * FORWARD's perform takes the active tab from TabManager.instance and steps forward only when the
 * tab reports a page ahead; with no active tab it does nothing, and it never reads settings or
 * holder.
 */
package app.actionable;

import app.json.Dict;
import app.main.listeners.OverlayHolder;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;

/**
 * Goes forward in the active tab's history.
 */
public final class ForwardActionType extends ActionableType {
    public ForwardActionType() {
        super("FORWARD", -1, ActionableGroup.TAB, R.string.actionable_forward, R.drawable.ic_action_forward);
    }

    @Override
    public final void perform(Dict settings, OverlayHolder holder) {
        Tab tab = TabManager.instance.getActiveTab();
        if (tab != null && tab.canGoForward()) {
            tab.goForward();
        }
    }
}
