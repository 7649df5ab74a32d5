/*
 * Runs one action for a history entry, chosen by mode. Mode 0 passes the entry's display title and
 * url to addSite, mode 1 opens the url in a new tab and shows a toast, and any other mode loads
 * the url in the active tab. When no tab is active, the last case does nothing.
 */
package app.favicon;

import app.http.AppUtils;
import app.media.AppController;
import app.dalvatra.DalvaTraHolder;
import app.dalvatra.DalvaTraManager;

import com.seldetra.sleipnir.tab.TabManager;

public final class TabMenuAction implements Runnable {

    private static final int MODE_SHORTCUT = 0,
            MODE_NEW_TAB = 1;

    public final int mode;
    public final HistoryItem2 entry;

    public TabMenuAction(HistoryItem2 entry, int mode) {
        this.mode = mode;
        this.entry = entry;
    }

    @Override
    public void run() {
        HistoryItem item = entry;

        switch (mode) {
            case MODE_SHORTCUT:
                AppController controller = DalvaTraManager.ui;
                DalvaTraHolder.dalvaTra.addSite(item.getDisplayTitle(), item.url);
                break;
            case MODE_NEW_TAB:
                // The new tab is opened before the toast is shown.
                TabManager.instance.openNewTab(item.url);
                AppUtils.showToast(2131821157, false);
                break;
            default:
                // Opens the entry in the current tab
                if (TabManager.instance.getActiveTab() != null) {
                    // The second argument to loadUrl is passed as null.
                    TabManager.instance.getActiveTab().loadUrl(item.url, null);
                    AppUtils.showToast(2131821156, false);
                }
                break;
        }
    }
}
