/*
 * Runs one action on a bookmark, picked by kind when the Runnable executes. The actions are
 * opening its url in a tab, making a shortcut after its favicon lookup, passing it to DalvaTra
 * addSite, or opening BookmarkItemEditActivity on it. Kinds n and n + 4 do the same thing for n
 * from 1 to 4. Kind 0 and every value outside 1 to 8 share the open-in-current-tab code. Each
 * opening path calls recordAccess before navigating and ends with a toast.
 */
package app.bookmark;

import app.adblock.MultiKindHolder;
import app.core.AppComponents;
import app.config.AppConfig;
import app.favicon.DatabaseHolder;
import app.favicon.FaviconFetchCallable;
import app.favicon.HistoryDatabase;
import app.http.AppUtils;
import app.http.ExecutorHolder;
import app.media.AppController;
import app.dalvatra.DalvaTraHolder;
import app.dalvatra.DalvaTraManager;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.bookmark.BookmarkItemEditActivity;
import com.seldetra.sleipnir.tab.TabManager;

public final class BookmarkActionTask implements Runnable {
    public final int kind;
    public final ListItem bookmark;

    public BookmarkActionTask(ListItem listItem, int i) {
        this.kind = i;
        this.bookmark = listItem;
    }

    @Override
    public final void run() {
        ListItem listItem = this.bookmark;
        switch (kind) {
            case 0: {
                int state = AppConfig.STATE;
                AppComponents.INSTANCE.getClass();
                listItem.getClass();
                // With no active tab there is nothing to load into, so the url goes to
                // openUrlInCurrentOrNewTab instead of loadUrl. The toast text is the same in both
                // branches.
                if (TabManager.instance.getActiveTab() == null) {
                    listItem.recordAccess();
                    TabManager.instance.openUrlInCurrentOrNewTab(listItem.url);
                } else {
                    listItem.recordAccess();
                    TabManager.instance.getActiveTab().loadUrl(listItem.url, null);
                }
                AppUtils.showToast(R.string.bookmark_title_open_to_current_tab, false);
                return;
            }
            case 1: {
                String name = listItem.name;
                String url = listItem.url;
                String[] columns = HistoryDatabase.HISTORY_COLUMNS;
                HistoryDatabase database = DatabaseHolder.database;
                database.getClass();
                MultiKindHolder result;
                if (url == null) {
                    // without a URL there is no icon to fetch
                    result = new MultiKindHolder((Object) null);
                } else {
                    result = ExecutorHolder.executor.submit(new FaviconFetchCallable(database, url, 2));
                }
                // ShortcutCreator is attached as the waiter in both branches, so it gets the name
                // and url whether or not a fetch was started. For a null url its holder was built
                // from null instead of a fetch result.
                result.setWaiter(new ShortcutCreator(name, url));
                return;
            }
            case 2: {
                AppController appController = DalvaTraManager.ui;
                DalvaTraHolder.dalvaTra.addSite(listItem.name, listItem.url);
                return;
            }
            case 3:
                BookmarkItemEditActivity.startEditItem(listItem);
                return;
            case 4: {
                int state = AppConfig.STATE;
                AppComponents.INSTANCE.getClass();
                listItem.recordAccess();
                // Unlike kind 0, this path never checks for an active tab. It always hands the url
                // to openUrlInCurrentOrNewTab and shows the new-tab toast.
                TabManager.instance.openUrlInCurrentOrNewTab(listItem.url);
                AppUtils.showToast(R.string.bookmark_title_open_to_new_tab, false);
                return;
            }
            case 5: {
                String name = listItem.name;
                String url = listItem.url;
                String[] columns = HistoryDatabase.HISTORY_COLUMNS;
                HistoryDatabase database = DatabaseHolder.database;
                database.getClass();
                MultiKindHolder result;
                if (url == null) {
                    result = new MultiKindHolder((Object) null);
                } else {
                    result = ExecutorHolder.executor.submit(new FaviconFetchCallable(database, url, 2));
                }
                result.setWaiter(new ShortcutCreator(name, url));
                return;
            }
            case 6: {
                AppController appController = DalvaTraManager.ui;
                DalvaTraHolder.dalvaTra.addSite(listItem.name, listItem.url);
                return;
            }
            case 7:
                BookmarkItemEditActivity.startEditItem(listItem);
                return;
            case 8: {
                int state = AppConfig.STATE;
                AppComponents.INSTANCE.getClass();
                listItem.recordAccess();
                TabManager.instance.openUrlInCurrentOrNewTab(listItem.url);
                AppUtils.showToast(R.string.bookmark_title_open_to_new_tab, false);
                return;
            }
            // Every kind without a case lands here, negative values included, and runs the same
            // steps as case 0.
            default: {
                int state = AppConfig.STATE;
                AppComponents.INSTANCE.getClass();
                listItem.getClass();
                if (TabManager.instance.getActiveTab() == null) {
                    listItem.recordAccess();
                    TabManager.instance.openUrlInCurrentOrNewTab(listItem.url);
                } else {
                    listItem.recordAccess();
                    TabManager.instance.getActiveTab().loadUrl(listItem.url, null);
                }
                AppUtils.showToast(R.string.bookmark_title_open_to_current_tab, false);
                return;
            }
        }
    }
}
