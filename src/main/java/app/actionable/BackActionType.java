/*
 * BACK's perform takes the active tab from TabManager.instance and steps back only when the tab
 * reports history behind it; with no active tab it does nothing, and it never reads settings or
 * holder.
 */
package app.actionable;

import app.json.Dict;
import app.main.listeners.OverlayHolder;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;

/**
 * Goes back in the active tab's history.
 */
public final class BackActionType extends ActionableType {
    public BackActionType() {
        super("BACK", -1, ActionableGroup.TAB, R.string.actionable_back, R.drawable.ic_action_back);
    }

    @Override
    public final void perform(Dict settings, OverlayHolder holder) {
        Tab tab = TabManager.instance.getActiveTab();
        if (tab != null && tab.canGoBack()) {
            tab.goBack();
        }
    }
}
