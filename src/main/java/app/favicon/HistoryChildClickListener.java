/*
 * Handles a tap on a child row of an expandable history list. It looks up the tapped entry through
 * the adapter and asks the owner's parent to remove it.
 */
package app.favicon;

import android.view.View;
import android.widget.ExpandableListView;

public final class HistoryChildClickListener implements ExpandableListView.OnChildClickListener {
    public final GroupedListView owner;
    public final GroupedListAdapter adapter;

    public HistoryChildClickListener(GroupedListView owner, GroupedListAdapter adapter) {
        this.owner = owner;
        this.adapter = adapter;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPos, int childPos, long id) {
        HistoryItem childAt = ((HistoryItem) this.adapter.getChild(groupPos, childPos));
        // No entry at that position means the click is not consumed, so the list can handle it as
        // usual.
        if (childAt == null) {
            return false;
        } else {
            this.owner.parent.removeItem(childAt);
            return true;
        }
    }
}
