/*
 * Lists browsing history grouped by day ranges, loading each range from the history database on
 * iconLoader through DbQueryCallable kind 1. Picking an entry opens its url with the configured
 * open disposition and finishes the activity. Each entry's dialog offers tab and shortcut actions
 * from TabMenuAction plus one dispatch action. The options item queues a history reset and a feed
 * manager task, then reinitializes the list.
 */
package app.favicon;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.adblock.BackgroundTask;
import app.adblock.MultiKindHolder;
import app.feed.DbTask;
import app.feed.FeedManager;
import app.feed.FeedManagerHolder;
import app.font.ActionMenuDialog;
import app.http.AppUtils;
import app.media.AppController;
import app.media.Constants;
import app.ui.DispatchRunnable;

import com.seldetra.sleipnir.tab.TabManager;

public class HistoryListFragment extends GroupedListFragment<HistoryItem2> {

    @Override
    public final void removeItem(HistoryItem entry) {
        HistoryItem entry1 = (HistoryItem2) entry;
        TabManager tabManager = TabManager.instance;

        // The tab returned for the url is selected before the activity is finished.
        tabManager.openUrlWithDisposition(entry1.url, Constants.defaultInstance.openDisposition).select();
        AppController.INSTANCE.currentActivity().finish();
    }

    @Override
    public final MultiKindHolder loadItems(int from, int to) {
        String[] columns = HistoryDatabase.HISTORY_COLUMNS;
        HistoryDatabase database = DatabaseHolder.database;
        // from and to are day offsets back from the start of tomorrow; DbQueryCallable turns them
        // into visit_time bounds.
        return database.iconLoader.submit(new DbQueryCallable(database, from, to, 1));
    }

    @Override
    public final void bindItem(HistoryItem value, BackgroundTask holder) {
        HistoryItem2 item = (HistoryItem2) value;
        ActionMenuDialog actionDialog = new ActionMenuDialog(getActivity(), item.getDisplayTitle());
        // Modes 2, 1 and 0 reach TabMenuAction's current-tab (default), new-tab and shortcut
        // branches.
        actionDialog.addItem(2131821145, new TabMenuAction(item, 2), true);
        actionDialog.addItem(2131821147, new TabMenuAction(item, 1), true);
        actionDialog.addItem(2131820765, new DispatchRunnable(item, 16, holder), true);
        actionDialog.addItem(2131820588, new TabMenuAction(item, 0), true);
        actionDialog.show();
    }

    @Override
    public final int getTitleRes() {
        return 2131821257;
    }

    @Override
    public final String getTitle() {
        return AppUtils.appContext.getString(2131820937);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(2131623944, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 2131296414:
                String[] columns = HistoryDatabase.HISTORY_COLUMNS;
                HistoryDatabase database = DatabaseHolder.database;
                // DatabaseInitTask kind 1 is queued on the history executor and DbTask kind 2 on
                // the feed manager's ioQueue. Neither is awaited before the list is reinitialized.
                database.iconLoader.execute(new DatabaseInitTask(database, 1));
                AppController handler = FeedManager.handler;
                FeedManager manager = FeedManagerHolder.instance;
                manager.ioQueue.execute(new DbTask(manager, 2));

                this.listView.initialize();
                return true;
        }
        return false;
    }

    @Override
    public final HistoryItem[] getItemsForGroup(int size) {
        // The array is typed HistoryItem2, so every item stored in it must be a HistoryItem2.
        return new HistoryItem2[size];
    }
}
