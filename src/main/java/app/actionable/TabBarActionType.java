package app.actionable;

import app.json.Dict;
import app.main.listeners.OverlayHolder;

import com.seldetra.sleipnir.R;

/**
 * The place of the tab bar among the toolbar buttons: a marker that has no action of its own and
 * is never offered in the chooser.
 */
public final class TabBarActionType extends ActionableType {
    public TabBarActionType() {
        super("_TAB_BAR", -1, null, R.string.actionable_tab_bar, R.drawable.ic_action_tab_groups);
    }

    @Override
    public final void perform(Dict settings, OverlayHolder holder) {
    }
}
