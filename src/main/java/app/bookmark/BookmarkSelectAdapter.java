/*
 * Backs a checklist dialog of labels for a set of selected bookmarks. The constructor collects the
 * labels, then works out for each one whether none, some or all of the selected bookmarks carry
 * it. It stores that as false, null or true in two lists kept index-parallel with items. getView
 * draws each row and attaches a CheckToggleListener, which changes checkStates and redraws the
 * mark through updateCheckIcon. initialStates keeps the values first computed.
 */
package app.bookmark;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.autofill.BackgroundTask;
import app.media.AppController;
import app.media.BaseActivity;
import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.bookmark.FenrirfsEditInLabelActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public final class BookmarkSelectAdapter extends BaseAdapter {
    /**
     * Rows in display order. A row's index here is also its index in initialStates and
     * checkStates.
     */
    public final ArrayList items = new ArrayList();
    /**
     * Tri-state per row as computed at construction, and not changed by this class: false for
     * none, null for some, true for all selected bookmarks.
     */
    public final ArrayList initialStates = new ArrayList();
    /**
     * Current tri-state per row. It starts equal to initialStates and is changed by row clicks.
     */
    public final ArrayList checkStates = new ArrayList();
    public final HashSet<ListItem> selectedIds;

    public BookmarkSelectAdapter(HashSet ids) {
        Boolean state;
        this.selectedIds = ids;
        AppController appController = BookmarkDatabase.LOGGER;
        BookmarkDatabase bookmarkDatabase = BookmarkStore.DATABASE;
        // The first two rows are the label from getItemsAsync and the label from QueryTask 10.
        // They are followed by every label QueryTask 0 returns.
        this.items.add((BookmarkLabel) bookmarkDatabase.getItemsAsync().takeValue());
        util.BackgroundExecutor executor = bookmarkDatabase.dbExecutor;
        this.items.add((BookmarkLabel) executor.submit(new QueryTask(bookmarkDatabase, 10)).takeValue());
        this.items.addAll((Collection) executor.submit(new QueryTask(bookmarkDatabase, 0)).takeValue());
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            BookmarkItem bookmarkItem = (BookmarkLabel) iterator.next();
            state = false;
            int matchCount = 0;
            // Each selected bookmark's labels are looked up through BackgroundTask 3, and the
            // map's keys are checked for this row's id. With three selected bookmarks, two
            // carrying the label leave matchCount at 2 and the state null. Three carrying it bring
            // matchCount to 3 and the state to TRUE. None leaves false, and so does an empty set.
            for (ListItem listItem : (HashSet<ListItem>) ids) {
                listItem.getClass();
                AppController appController2 = BookmarkDatabase.LOGGER;
                BookmarkDatabase bookmarkDatabase2 = BookmarkStore.DATABASE;
                if (((HashMap) bookmarkDatabase2.dbExecutor.submit(new BackgroundTask(bookmarkDatabase2, 3, listItem)).takeValue()).keySet().contains(bookmarkItem.id)) {
                    matchCount++;
                    state = null;
                }
                if (matchCount == ids.size()) {
                    state = Boolean.TRUE;
                }
            }
            this.initialStates.add(state);
            this.checkStates.add(state);
        }
    }

    public final void updateCheckIcon(int position, FilteredImageView filteredImageView) {
        Boolean bool = (Boolean) this.checkStates.get(position);
        // null shows bullet_key, true shows checkbox_marked, and false shows checkbox_blank.
        filteredImageView.setImageResource(bool == null ? R.drawable.bullet_key : bool.booleanValue() ? R.drawable.checkbox_marked : R.drawable.checkbox_blank);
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
            int mode = FenrirfsEditInLabelActivity.MODE_DEFAULT;
            view = BaseActivity.appState.inflateViewWithParent(R.layout.bookmark_edit_entry, viewGroup);
        }
        BookmarkLabel bookmarkLabel = (BookmarkLabel) this.items.get(position);
        bookmarkLabel.loadIcon((FilteredImageView) view.findViewById(R.id.icon), null);
        ((TextView) view.findViewById(R.id.title)).setText(bookmarkLabel.getTitle());
        FilteredImageView filteredImageView = (FilteredImageView) view.findViewById(R.id.checkMark);
        updateCheckIcon(position, filteredImageView);
        // A fresh listener is bound on each call, so a reused view always toggles the position it
        // now shows.
        view.setOnClickListener(new CheckToggleListener(this, position, filteredImageView));
        return view;
    }
}
