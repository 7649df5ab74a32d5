/*
 * Lists recently closed tabs grouped by day ranges, loading each range from the closed-tab
 * database on its executor. Picking an entry loads its favicon, hands the entry to a ViewUpdater
 * once that load completes, and finishes the activity. Each entry's dialog offers two actions. The
 * options item drops and recreates the table, then reinitializes the list.
 */
package app.favicon;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.adblock.BackgroundTask;
import app.adblock.MultiKindHolder;
import app.browser.overlay.ViewUpdater;
import app.font.ActionMenuDialog;
import app.http.AppUtils;
import app.media.AppController;
import app.ui.DispatchRunnable;

public class ClosedTabListFragment extends GroupedListFragment<IconEntry> {

    @Override
    public final void removeItem(HistoryItem value) {
        IconEntry entry = (IconEntry) value;
        // The favicon load is only queued, with a ViewUpdater of kind 5 registered as waiter on
        // its result. The activity is finished right away, without waiting for the load.
        entry.loadFavicon().setWaiter(new ViewUpdater(5, entry));
        AppController.INSTANCE.currentActivity().finish();
    }

    @Override
    public final MultiKindHolder loadItems(int from, int to) {
        String[] columns = ClosedTabDatabase.LIST_COLUMNS;
        ClosedTabDatabase closedTabDatabase = ClosedTabStore.instance;
        // from and to are day offsets for DbQueryCallable kind 0. The returned holder yields an
        // IconEntry array for that range, newest first.
        return closedTabDatabase.executor.submit(new DbQueryCallable(closedTabDatabase, from, to, 0));
    }

    @Override
    public final void bindItem(HistoryItem value, BackgroundTask holder) {
        IconEntry item = (IconEntry) value;
        ActionMenuDialog actionDialog = new ActionMenuDialog(getActivity(), item.getDisplayTitle());
        actionDialog.addItem(2131821225, new GroupedActionRunnable(1, item), true);
        // Unlike the first action, this one also receives the holder passed to bindItem.
        actionDialog.addItem(2131820765, new DispatchRunnable(item, 15, holder), true);
        actionDialog.show();
    }

    @Override
    public final int getTitleRes() {
        return 2131821255;
    }

    @Override
    public final String getTitle() {
        return AppUtils.appContext.getString(2131820721);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(2131623939, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 2131296410:
                String[] columns = ClosedTabDatabase.LIST_COLUMNS;
                ClosedTabDatabase closedTabDatabase = ClosedTabStore.instance;
                // The drop-and-recreate is only queued on the executor. The list is reinitialized
                // at once, without waiting for it.
                closedTabDatabase.executor.execute(new DbSetupTask(closedTabDatabase, DbSetupTask.TYPE_DROP));

                this.listView.initialize();
                return true;
        }
        return false;
    }

    @Override
    public final HistoryItem[] getItemsForGroup(int size) {
        // The array is typed IconEntry, so every item stored in it must be an IconEntry.
        return new IconEntry[size];
    }
}
