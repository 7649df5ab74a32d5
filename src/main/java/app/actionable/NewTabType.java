package app.actionable;

import app.bookmark.Ids;
import app.json.Dict;
import app.main.listeners.OverlayHolder;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.TabManager;

/**
 * Opens the home page in a new tab next to the active one and switches to it.
 */
public final class NewTabType extends ActionableType {
    public NewTabType() {
        super("NEW_TAB", -1, ActionableGroup.TAB, R.string.empty_tab, R.drawable.ic_tab_added);
    }

    @Override
    public final void perform(Dict settings, OverlayHolder holder) {
        TabGroup group = TabManager.instance.activeGroup;
        Tab tab = group.createTab(Ids.nextId(1, group));
        tab.loadHomePage();
        tab.select();
    }
}
