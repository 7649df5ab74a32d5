/*
 * Lists the children of one GroupItem. For the group with the fixed guid compared below, four
 * extra rows go ahead of them. Rows mix groups, labels and pseudo entries, and getView picks icon
 * and count by each item's type.
 */
package app.bookmark;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.media.AppController;
import app.media.BaseFragment;
import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.R;

import java.util.ArrayList;
import java.util.Collection;

public final class MixedListAdapter extends RefreshableAdapter {
    public final ArrayList items = new ArrayList();
    public final GroupItem owner;

    public MixedListAdapter(GroupItem groupItem) {
        this.owner = groupItem;
    }

    @Override
    public final void loadItems() {
        // Cleared first so a reload replaces the rows instead of adding to them.
        this.items.clear();
        // Comparing from the constant side makes a null guid a non-match. The extra rows come in
        // this order: the getItemsAsync label, PseudoLabelElement 0, the QueryTask 10 label, then
        // PseudoLabelElement 1.
        if ("{00000000-0000-0000-2000-000000000001}".equals(this.owner.guid)) {
            AppController appController = BookmarkDatabase.LOGGER;
            BookmarkDatabase bookmarkDatabase = BookmarkStore.DATABASE;
            this.items.add((BookmarkItem) bookmarkDatabase.getItemsAsync().takeValue());
            this.items.add(new PseudoLabelElement(0));
            this.items.add((BookmarkItem) bookmarkDatabase.dbExecutor.submit(new QueryTask(bookmarkDatabase, 10)).takeValue());
            this.items.add(new PseudoLabelElement(1));
        }
        this.items.addAll((Collection) this.owner.loadChildren().takeValue());
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            int mode = BookmarkListFragment.DEFAULT_MODE;
            view = BaseFragment.appState.inflateViewWithParent(R.layout.bookmark_list_entry, viewGroup);
        }
        BookmarkItem bookmarkItem = (BookmarkItem) this.items.get(position);
        ((TextView) view.findViewById(R.id.title)).setText(bookmarkItem.getTitle());
        FilteredImageView filteredImageView = (FilteredImageView) view.findViewById(R.id.icon);
        TextView textView = (TextView) view.findViewById(R.id.item_count);
        // Reset on every bind because views are reused. Only a label with at least one entry sets
        // a count again.
        textView.setText("");
        // Rows of any other type set no icon here, so the icon view keeps whatever it last showed.
        if (bookmarkItem instanceof GroupItem) {
            ((GroupItem) bookmarkItem).loadIcon(filteredImageView, null);
        } else if (bookmarkItem instanceof BookmarkLabel) {
            BookmarkLabel bookmarkLabel = (BookmarkLabel) bookmarkItem;
            bookmarkLabel.loadIcon(filteredImageView, null);
            // All of the label's entries are loaded each time the row is drawn. A label with 0
            // entries shows no number.
            int size = ((ArrayList) bookmarkLabel.loadEntries().takeValue()).size();
            if (size > 0) {
                textView.setText(String.valueOf(size));
            }
        }
        return view;
    }
}
