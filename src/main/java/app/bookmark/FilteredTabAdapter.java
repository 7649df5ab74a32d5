/*
 * Lists the bookmarks of one label for BookmarkListFragment, filtered by the fragment's query.
 * loadItems reloads, sorts and filters the entries into items. getView draws each row with a
 * favorite star and tag views for the other labels the bookmark carries. The favorite ids are read
 * once in the constructor and are not updated by loadItems.
 */
package app.bookmark;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.autofill.BackgroundTask;
import app.http.FileUtils;
import app.media.AppController;
import app.media.BaseFragment;
import app.media.Constants;
import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public final class FilteredTabAdapter extends RefreshableAdapter {
    /**
     * Null until loadItems first runs, so refresh must be called before the list asks for a count
     * or a row.
     */
    public ArrayList items;
    public final BookmarkListFragment host;
    /**
     * Ids of the entries in the label returned by QueryTask 10. A row's star is filled when its
     * guid is in this set.
     */
    public HashSet favoriteIds;
    public final BookmarkLabel folder;

    public FilteredTabAdapter(BookmarkListFragment bookmarkListFragment, BookmarkLabel bookmarkLabel) {
        this.host = bookmarkListFragment;
        AppController appController = BookmarkDatabase.LOGGER;
        BookmarkDatabase bookmarkDatabase = BookmarkStore.DATABASE;
        BookmarkLabel favorites = (BookmarkLabel) bookmarkDatabase.dbExecutor.submit(new QueryTask(bookmarkDatabase, 10)).takeValue();
        this.favoriteIds = favorites.getItemIds();
        this.folder = bookmarkLabel;
    }

    @Override
    public final void loadItems() {
        // The sort order preference is read on each load, so a change takes effect at the next
        // refresh.
        int sortMode = StringUtils.parseSortMode(Constants.defaultInstance.bookmarkSortOrder.getValue());
        ArrayList entries = (ArrayList) this.folder.loadEntries().takeValue();
        BookmarkComparator comparator = BookmarkItem.comparatorFor(sortMode);
        // With no comparator for the mode, entries keep the order loadEntries returned. Otherwise
        // the returned list itself is sorted in place.
        if (comparator != null) {
            Collections.sort(entries, comparator);
        }
        ArrayList filtered = new ArrayList();
        for (int index = 0; index < entries.size(); index++) {
            ListItem listItem = (ListItem) entries.get(index);
            int mode = BookmarkListFragment.DEFAULT_MODE;
            // An empty or null query keeps every entry. Otherwise an entry stays when
            // FileUtils.contains finds the query in its title or its url.
            if (TextUtils.isEmpty(this.host.filterQuery) || FileUtils.contains(listItem.getTitle(), this.host.filterQuery) || FileUtils.contains(listItem.url, this.host.filterQuery)) {
                filtered.add(listItem);
            }
        }
        this.items = filtered;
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
            view = BaseFragment.appState.inflateViewWithParent(2131492962, viewGroup);
        }
        ListItem listItem = (ListItem) this.items.get(position);
        ((TextView) view.findViewById(2131296934)).setText(listItem.getTitle());
        listItem.loadIcon((FilteredImageView) view.findViewById(2131296588), null);
        FilteredImageView filteredImageView = (FilteredImageView) view.findViewById(2131296792);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(2131296608);
        // The container is emptied first because a reused view still holds the tag views of the
        // row it showed before.
        linearLayout.removeAllViews();
        // Placeholder rows get no star and no tag views.
        if (listItem.isPlaceholder()) {
            filteredImageView.setVisibility(View.GONE);
        } else {
            filteredImageView.setVisibility(View.VISIBLE);
            if (this.favoriteIds.contains(listItem.guid)) {
                filteredImageView.setImageResource(2131230938);
                filteredImageView.setDefaultColorFilter(R.color.bookmark_favorite);
            } else {
                filteredImageView.setImageResource(2131230939);
                filteredImageView.setDefaultColorFilter(R.color.bookmark_not_favorite);
            }
            filteredImageView.setOnClickListener(new ActionClickListener(this, listItem, 2, false));
            AppController appController = BookmarkDatabase.LOGGER;
            BookmarkDatabase bookmarkDatabase = BookmarkStore.DATABASE;
            // BackgroundTask 3 gives the labels this bookmark carries, and each one not excluded
            // below adds its own view to the container.
            Iterator iterator = ((HashMap) bookmarkDatabase.dbExecutor.submit(new BackgroundTask(bookmarkDatabase, 3, listItem)).takeValue()).values().iterator();
            while (iterator.hasNext()) {
                BookmarkLabel bookmarkLabel = (BookmarkLabel) iterator.next();
                // the two built-in labels get no tag view
                if (!(bookmarkLabel.guid.equals("{00000000-0000-0000-3000-000000000002}") || bookmarkLabel.guid.equals("{00000000-0000-0000-3000-000000000001}"))) {
                    bookmarkLabel.addLabelView(linearLayout);
                }
            }
        }
        return view;
    }
}
