package app.actions;

import app.actionable.ActionableType;
import app.http.AppUtils;
import app.search.SearchHistoryHolder;
import app.search.WebSearchCallback;

import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;

/**
 * A command of the page menu (the title panel's long press) on the active tab: 4 opens the
 * clipboard text (a URL, or a search for it), 6 saves the page's offline archive, 7 shares the
 * page and any other kind opens find in page.
 */
public final class MenuCommand implements Runnable {
    public final int kind;

    public MenuCommand(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4:
                SearchHistoryHolder.history.searchAsync(AppUtils.getClipboardText(), false).setWaiter(new WebSearchCallback(0));
                return;
            case 6: {
                Tab tab = TabManager.instance.getActiveTab();
                if (tab != null) {
                    tab.model.saveArchiveIfNeeded(null);
                }
                return;
            }
            case 7:
                ActionableType.SHARE.perform();
                return;
            default:
                ActionableType.FIND_TEXT.perform();
        }
    }
}
