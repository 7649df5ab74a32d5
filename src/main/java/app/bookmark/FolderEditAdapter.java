/*
 * Supplies the rows of the folder editing screen from the children of activity.folder. Each row
 * shows its selection state, icon, drop markers and a drag handle. reload fills the list and also
 * records whether the folder sort order is "MANUAL", and only in that case does the drag handle
 * appear. dragFrom and dragTo drive the drop markers drawn in bindRow, and every row's icon loads
 * through the one 16-entry LruCache.
 */
package app.bookmark;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.http.ViewUtils;
import app.media.AppSettings;
import app.media.BaseActivity;
import app.media.Constants;
import androidx.collection.LruCache;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.bookmark.FolderEditActivity;

import java.util.ArrayList;

public final class FolderEditAdapter extends BaseAdapter {
    public boolean manualSort;
    public final FolderEditActivity activity;
    public ArrayList items;
    public final LruCache iconCache;
    public int dragFrom;
    public int dragTo;

    public FolderEditAdapter(final FolderEditActivity activity) {
        this.items = new ArrayList();
        // -99 means no drag is in progress. No row index can equal it, and neither can dragTo plus
        // or minus one, so bindRow clears every row's background.
        this.dragFrom = -99;
        this.dragTo = -99;
        this.iconCache = new LruCache(16);
        this.activity = activity;
    }

    public final void bindRow(final View view, final int n) {
        final BookmarkItem bookmarkItem = (BookmarkItem) this.items.get(n);
        final View viewById = view.findViewById(R.id.tab_item_folder);
        int visibility;
        if (bookmarkItem instanceof FolderItem) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        viewById.setVisibility(visibility);
        viewById.setOnClickListener(new OpenEditorClickListener(bookmarkItem, 2));
        final CheckBox checkBox = view.findViewById(R.id.tab_item_checkbox);
        final boolean permanent = bookmarkItem.permanent;
        final int visibility2 = View.VISIBLE;
        int visibility3;
        // Permanent items get an invisible checkbox (View.INVISIBLE is 4), so it is hidden but
        // still takes up space in the row.
        if (permanent) {
            visibility3 = 4;
        } else {
            visibility3 = visibility2;
        }
        checkBox.setVisibility(visibility3);
        checkBox.setChecked(this.activity.selectedItems.contains(bookmarkItem));
        bookmarkItem.loadIcon((FilteredImageView) view.findViewById(R.id.tab_item_icon), this.iconCache);
        ((TextView) view.findViewById(R.id.tab_item_text)).setText(bookmarkItem.getTitle());
        // The dragged row's own background is not set here. Moving down from 2 to 5, row 5 gets
        // the bottom marker and row 6 the top one. Moving up from 5 to 2, row 2 gets the top
        // marker and row 1 the bottom one, so both sides of the drop gap are drawn. Every other
        // row has its background removed, which also resets recycled views.
        if (n != this.dragFrom) {
            if (n == this.dragTo) {
                if (n > this.dragFrom) {
                    view.setBackgroundResource(R.drawable.drag_to_bottom);
                } else {
                    view.setBackgroundResource(R.drawable.drag_to_top);
                }
            } else if (this.dragTo != this.dragFrom && n == this.dragTo - 1 && n < this.dragFrom) {
                view.setBackgroundResource(R.drawable.drag_to_bottom);
            } else if (this.dragTo != this.dragFrom && n == this.dragTo + 1 && n > this.dragFrom) {
                view.setBackgroundResource(R.drawable.drag_to_top);
            } else {
                ViewUtils.setBackgroundCompat(view, null);
            }
        }
        final View viewById2 = view.findViewById(R.id.drag_hook);
        int visibility4;
        // The handle shows only in manual sort and only for non-permanent items (8 is View.GONE),
        // yet its touch listener is attached either way.
        if (this.manualSort && !((BookmarkItem) this.items.get(n)).permanent) {
            visibility4 = visibility2;
        }
        else {
            visibility4 = 8;
        }
        viewById2.setVisibility(visibility4);
        viewById2.setOnTouchListener(new DragStartTouchListener(this, n, view, 1));
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(final int n) {
        return this.items.get(n);
    }

    @Override
    public final long getItemId(final int n) {
        return n;
    }

    @Override
    public final View getView(int n, View inflateViewWithParent, final ViewGroup viewGroup) {
        // A recycled view is rebound in place, and only a null convertView inflates a new tab_item
        // row.
        if (inflateViewWithParent == null) {
            final int defaultMode = FolderEditActivity.MODE_DEFAULT;
            inflateViewWithParent = BaseActivity.appState.inflateViewWithParent(R.layout.tab_item, viewGroup);
        }
        this.bindRow(inflateViewWithParent, n);
        return inflateViewWithParent;
    }

    public final void reload() {
        this.items = this.activity.folder.listChildren();
        final AppSettings defaultInstance = Constants.defaultInstance;
        // Calling equals on the "MANUAL" literal also copes with a null setting, which counts as
        // not manual.
        this.manualSort = "MANUAL".equals(defaultInstance.folderSortOrder.getValue());
        defaultInstance.folderSortOrder.getValue();
        this.notifyDataSetChanged();
    }
}
