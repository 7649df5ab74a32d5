/*
 * An ExpandableListView tied to its fragment. initialize() replaces any existing adapter with a
 * new one, which starts a fresh load, wires the click and long-click listeners to that adapter,
 * and then expands the first group.
 */
package app.favicon;

import android.content.Context;
import android.widget.ExpandableListView;

public final class GroupedListView extends ExpandableListView {
    public final GroupedListFragment parent;
    public GroupedListAdapter adapter;

    public GroupedListView(final GroupedListFragment parent, final Context context) {
        super(context);
        this.parent = parent;
    }

    public final void initialize() {
        final GroupedListAdapter adapter = new GroupedListAdapter(this);
        this.setAdapter(adapter);
        this.adapter = adapter;
        this.setOnChildClickListener(new HistoryChildClickListener(this, this.adapter));
        this.setOnItemLongClickListener(new HistoryLongClickListener(this, this.adapter));
        this.expandGroup(0);
    }
}
