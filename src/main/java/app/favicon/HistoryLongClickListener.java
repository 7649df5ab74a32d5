/*
 * Handles a long press on the expandable history list. The flat position is converted to a packed
 * group and child position, and presses on group headers are declined. A child entry found through
 * the adapter is handed, with a new background task, to the owner's parent through bindItem.
 */
package app.favicon;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import app.adblock.BackgroundTask;

public final class HistoryLongClickListener implements AdapterView.OnItemLongClickListener {
    public final GroupedListView owner;
    public final GroupedListAdapter adapter;

    public HistoryLongClickListener(GroupedListView owner, GroupedListAdapter adapter) {
        this.owner = owner;
        this.adapter = adapter;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        GroupedListView owner = this.owner;
        // The flat position counts visible group header rows, so it has to be unpacked before it
        // can index the adapter.
        long packedPosition = owner.getExpandableListPosition(position);
        int type = ExpandableListView.getPackedPositionType(packedPosition);
        int child = ExpandableListView.getPackedPositionChild(packedPosition);
        int group = ExpandableListView.getPackedPositionGroup(packedPosition);
        // Returning false for headers lets the press fall through to the list's default handling.
        if (type != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            return false;
        } else {
            HistoryItem item = (HistoryItem) this.adapter.getChild(group, child);
            if (item == null) {
                return false;
            }
            BackgroundTask task = new BackgroundTask(29, this);
            owner.parent.bindItem(item, task);
            return true;
        }
    }
}
