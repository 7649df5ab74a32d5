/*
 * Backs the expandable history list. The constructor starts the background load in
 * GroupedActionRunnable case 0, whose results are handed on to BackgroundTask2. The view callbacks
 * read filteredGroups and groupIds. applyFilter rebuilds these two from groups and groupIndices
 * using the fragment's filter query, and it replaces both at the same time.
 */
package app.favicon;

import app.adblock.MultiKindHolder;
import app.http.ExecutorHolder;
import app.http.FileUtils;
import app.media.AppController;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.R;

import java.util.ArrayList;

public final class GroupedListAdapter extends BaseExpandableListAdapter {
    public final GroupedListView parent;
    /**
     * What the list shows. Each entry is a group that has at least one item after filtering.
     */
    public ArrayList<HistoryItem[]> filteredGroups = new ArrayList<>();
    /**
     * Source arrays that applyFilter filters, one per loaded group.
     */
    public ArrayList<HistoryItem[]> groups = new ArrayList<>();
    /**
     * The title index for each filteredGroups entry, held at the same position.
     */
    public ArrayList<Integer> groupIds = new ArrayList<>();
    /**
     * The title index for each groups entry, held at the same position. applyFilter copies from it
     * into groupIds.
     */
    public ArrayList<Integer> groupIndices = new ArrayList<>();


    public GroupedListAdapter(GroupedListView parent) {
        this.parent = parent;
        // The load runs on the shared executor, so the lists start empty and getGroupCount returns
        // 0 at first.
        ExecutorHolder.executor.execute(new GroupedActionRunnable(0, this));
    }

    /**
     * Keeps an item when the filter query occurs in its title or, failing that, in its URL. Each
     * group with a match is copied into an array from getItemsForGroup and kept with its title
     * index. For groups [[a, b], [c]] where only c matches, with groupIndices [0, 3], the result
     * is filteredGroups [[c]] and groupIds [3].
     */
    public final void applyFilter() {
        final int groupCount = GroupedListFragment.groupTitleResIds.length;
        final ArrayList<HistoryItem[]> groups = new ArrayList<>(groupCount);
        final ArrayList<Integer> groupIds = new ArrayList<>();
        HistoryItem[] items = null;
        for (int i = 0; i < this.groups.size(); ++i) {
            items = this.groups.get(i);
            final ArrayList<HistoryItem> filteredItems = new ArrayList<>();
            for (int j = 0; j < items.length; ++j) {
                final HistoryItem item = items[j];
                if (FileUtils.contains(item.title, this.parent.parent.filterQuery)) {
                    filteredItems.add(item);
                } else if (FileUtils.contains(item.url, this.parent.parent.filterQuery)) {
                    filteredItems.add(item);
                }
            }
            HistoryItem[] filteredGroup = null;
            if (filteredItems.size() > 0) {
                // The array comes from the fragment subclass, and it must be at least as long as
                // the count, or the copy below throws.
                filteredGroup = this.parent.parent.getItemsForGroup(filteredItems.size());
                for (int k = 0; k < filteredItems.size(); ++k) {
                    filteredGroup[k] = filteredItems.get(k);
                }
            }
            if (filteredGroup != null && filteredGroup.length > 0) {
                groups.add(filteredGroup);
                groupIds.add(this.groupIndices.get(i));
            }
        }
        // Both fields are assigned only after the loop, so the callbacks never read a half-built
        // list from this thread.
        this.filteredGroups = groups;
        this.groupIds = groupIds;
    }

    @Override
    public final Object getChild(int groupPos, int childPos) {
        return this.filteredGroups.get(groupPos)[childPos];
    }

    @Override
    public final long getChildId(int groupPos, int childPos) {
        return childPos;
    }

    @Override
    public final View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            final int[] groupTitles = GroupedListFragment.groupTitleResIds;
            final int groupLayout = 2131492974;
            view = AppController.INSTANCE.inflateViewWithParent(groupLayout, parent);
        }
        final HistoryItem item = this.filteredGroups.get(groupPos)[childPos];
        ((TextView) view.findViewById(R.id.TITLE)).setText(item.getDisplayTitle());
        ((TextView) view.findViewById(R.id.URL)).setText(item.url);
        // The favicon is bound through a holder that wraps the item itself.
        HistoryItem.applyFavicon((FilteredImageView) view.findViewById(R.id.ICON), new MultiKindHolder(item), null, null);
        return view;
    }

    @Override
    public final int getChildrenCount(int groupPos) {
        // A position past the end returns 0 instead of throwing.
        return (groupPos < this.filteredGroups.size()) ? (this.filteredGroups.get(groupPos)).length : 0;
    }

    @Override
    public final Object getGroup(int groupPos) {
        // Returns the title resource id, looked up through the group's title index.
        return GroupedListFragment.groupTitleResIds[this.groupIds.get(groupPos)];
    }

    @Override
    public final int getGroupCount() {
        return this.filteredGroups.size();
    }

    @Override
    public final long getGroupId(int groupPos) {
        // expandGroup(0) asks before the groups are loaded; the position stands in until then.
        return (groupPos < this.groupIds.size()) ? this.groupIds.get(groupPos) : groupPos;
    }

    @Override
    public final View getGroupView(int groupPos, boolean expanded, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            final int[] groupTitles = GroupedListFragment.groupTitleResIds;
            final int groupLayout = android.R.layout.simple_expandable_list_item_1;
            view = AppController.INSTANCE.inflateViewWithParent(groupLayout, parent);
        } else {
            view = convertView;
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(GroupedListFragment.groupTitleResIds[this.groupIds.get(groupPos)]);
        return view;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final boolean isChildSelectable(int groupPos, int childPos) {
        return true;
    }
}
