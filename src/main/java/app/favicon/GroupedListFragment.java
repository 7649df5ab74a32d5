/*
 * Base fragment for the grouped history screens. It owns a GroupedListView and gives it a fresh
 * adapter, reloading every group, each time the view is created and each time the fragment
 * resumes. Subclasses supply loading by index range, arrays for filtered groups, item binding and
 * removal. Each title in groupTitleResIds pairs with the range between neighbouring
 * groupRangeBounds entries.
 */
package app.favicon;

import app.adblock.BackgroundTask;
import app.adblock.MultiKindHolder;
import app.ui.BackHandlingFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;

public abstract class GroupedListFragment<E extends HistoryItem> extends BackHandlingFragment {
    public GroupedListView listView;
    public static final int[] groupTitleResIds = {2131821368, 2131821452, 2131820971, 2131821131};
    /**
     * Holds one more entry than the titles array. The last bound is Integer.MAX_VALUE, so the last
     * group has no upper limit.
     */
    public static final int[] groupRangeBounds = {0, 1, 2, 7, Integer.MAX_VALUE};


    @Override
    public final boolean onBackPressed() {
        // Never consumes a back press.
        return false;
    }

    @Override
    public final void onDestroyView() {
        // The adapter is detached while the view is gone. onResume then builds a new one and
        // loads it again.
        super.onDestroyView();
        this.listView.setAdapter((ExpandableListAdapter) null);
        this.listView.adapter = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.listView.initialize();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.listView = new GroupedListView(this, inflater.getContext());
        this.listView.initialize();
        return this.listView;
    }


    @Override
    public final void onFilterChanged() {
        if (this.listView != null) {
            if (this.listView.adapter != null) {
                this.listView.adapter.applyFilter();
                this.listView.adapter.notifyDataSetChanged();
            }
            // Group 0 is expanded even when no adapter exists yet.
            this.listView.expandGroup(0);
        }
    }

    public abstract MultiKindHolder loadItems(int fromIndex, int toIndex);
    public abstract void bindItem(HistoryItem item, BackgroundTask task);
    public abstract HistoryItem[] getItemsForGroup(int count);
    public abstract void removeItem(HistoryItem entry);
}
