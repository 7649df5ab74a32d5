/*
 * Supplies and binds rows for two draggable lists: the bookmark group editor (kind 0), whose rows
 * come from a loaded list of children, and the feed source list (kind 1), whose rows are read live
 * from the feed manager. bindView fills each row and paints drag-and-drop hints from the shared
 * dragOrigin and dragCurrent fields. The drag-start touch listener sets both fields and then asks
 * the list to redraw. For kind 0, refresh reloads the children and notifies the list.
 */
package app.bookmark;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.feed.CompoundButtonListener;
import app.feed.FeedManager;
import app.feed.SiteIconInfo;
import app.http.ViewUtils;
import app.media.AppController;
import app.media.BaseActivity;
import com.seldetra.sleipnir.DraggableListView;
import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.R.drawable;
import com.seldetra.sleipnir.R.id;
import com.seldetra.sleipnir.R.layout;
import com.seldetra.sleipnir.bookmark.FenrirfsEditInGroupActivity;

import java.util.ArrayList;

public final class BookmarkListAdapter extends BaseAdapter {
    /**
     * dragCurrent is the row being hovered and dragOrigin the row that was picked up. Both start
     * at -99, which matches no row, so every row clears its background until a drag starts.
     */
    public int dragCurrent;
    public int dragOrigin;
    /**
     * For kind 0 this holds an ArrayList of bookmark items. For kind 1 it holds the
     * DraggableListView that the drag-start listener starts drags on.
     */
    public Object items;
    public final int kind;
    public final Object source;

    public BookmarkListAdapter(FenrirfsEditInGroupActivity source) {
        super();
        this.kind = 0;
        this.source = source;
        this.items = new ArrayList();
        this.dragOrigin = -99;
        this.dragCurrent = -99;
    }

    public BookmarkListAdapter(FeedManager source, DraggableListView items) {
        super();
        this.kind = 1;
        this.source = source;
        this.dragOrigin = -99;
        this.dragCurrent = -99;
        this.items = items;
    }

    public final void bindView(View v, int position) {
        switch(this.kind) {
            case 0: {
                BookmarkItem item = (BookmarkItem)((ArrayList)this.items).get(position);
                ((CheckBox)v.findViewById(id.checkbox)).setVisibility(item.permanent.booleanValue() ? 4 : 0);
                ((CheckBox)v.findViewById(id.checkbox)).setChecked(((FenrirfsEditInGroupActivity)this.source).selectedItems.contains(item));
                FilteredImageView iconView = (FilteredImageView)v.findViewById(id.icon);
                View moveButton = v.findViewById(id.move);
                // Tapping the move button opens the group editor on group rows and the label
                // editor on label rows.
                if((item instanceof GroupItem)) {
                    ((GroupItem)item).loadIcon(iconView, null);
                    moveButton.setOnClickListener(new OpenEditorClickListener(item, 0));
                }
                else if((item instanceof BookmarkLabel)) {
                    ((BookmarkLabel)item).loadIcon(iconView, null);
                    moveButton.setOnClickListener(new OpenEditorClickListener(item, 1));
                }
                ((TextView)v.findViewById(id.title)).setText(item.getTitle());
                // The origin row keeps its background. With origin 5 and current 2, row 2 gets
                // drop_up, row 1 (current - 1, before the origin) gets drop_down and row 3 is
                // cleared. With origin 2 and current 5, row 5 gets drop_down and row 6 gets
                // drop_up. Every other row is cleared.
                if(position != this.dragOrigin) {
                    if(position == this.dragCurrent) {
                        v.setBackgroundResource((position <= this.dragOrigin ? drawable.bookmark_bg_drop_up : drawable.bookmark_bg_drop_down));
                    }
                    else if(this.dragCurrent == this.dragOrigin || position != this.dragCurrent - 1 || position >= this.dragOrigin) {
                        if(this.dragCurrent == this.dragOrigin || position != this.dragCurrent + 1 || position <= this.dragOrigin) {
                            ViewUtils.setBackgroundCompat(v, null);
                        }
                        else {
                            v.setBackgroundResource(drawable.bookmark_bg_drop_up);
                        }
                    }
                    else {
                        v.setBackgroundResource(drawable.bookmark_bg_drop_down);
                    }
                }
                View handle = v.findViewById(id.move_handle);
                // GONE (8) removes the handle for permanent items, so they have no handle to drag
                // from.
                handle.setVisibility((((boolean)item.permanent) ? 8 : 0));
                // On touch down the handle starts a drag of this row, using the listener's
                // group-editor path.
                handle.setOnTouchListener(new DragStartTouchListener(this, position, v, 0));
                return;
            }
            default: {
                SiteIconInfo siteIcon = (SiteIconInfo)((FeedManager)this.source).sources.get(position);
                int origin = this.dragOrigin;
                int current = this.dragCurrent;
                siteIcon.getClass();
                ((ImageView)v.findViewById(id.icon)).setImageResource(siteIcon.iconRes);
                ((TextView)v.findViewById(id.name)).setText(siteIcon.label);
                ((CheckBox)v.findViewById(id.checkbox)).setOnCheckedChangeListener(null);
                ((CheckBox)v.findViewById(id.checkbox)).setChecked(siteIcon.topicsPref.getValue());
                ((CheckBox)v.findViewById(id.checkbox)).setOnCheckedChangeListener(new CompoundButtonListener(0, siteIcon));
                // These are the same drop hints as kind 0, written with early returns. The
                // pre-increment makes the last test compare the position with current + 1.
                if(position != origin) {
                    if(position == current) {
                        v.setBackgroundResource((position <= origin ? drawable.bookmark_bg_drop_up : drawable.bookmark_bg_drop_down));
                        return;
                    }
                    if(current != origin && position == current - 1 && position < origin) {
                        v.setBackgroundResource(drawable.bookmark_bg_drop_down);
                        return;
                    }
                    if(current == origin || position != ++current || position <= origin) {
                        ViewUtils.setBackgroundCompat(v, null);
                        return;
                    }
                    v.setBackgroundResource(drawable.bookmark_bg_drop_up);
                }
                return;
            }
        }
    }

    /**
     * Kind 0 only: replaces the rows with the group's freshly loaded children and notifies the
     * list, which rebinds every visible row.
     */
    public void refresh() {
        this.items = (ArrayList)((FenrirfsEditInGroupActivity)this.source).item.loadChildren().takeValue();
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        switch(this.kind) {
            case 0: {
                return ((ArrayList)this.items).size();
            }
            default: {
                return ((FeedManager)this.source).sources.size();
            }
        }
    }

    @Override
    public final Object getItem(int position) {
        switch(this.kind) {
            case 0: {
                return ((ArrayList)this.items).get(position);
            }
            default: {
                return ((FeedManager)this.source).sources.get(position);
            }
        }
    }

    @Override
    public final long getItemId(int position) {
        // Ids are row positions, so an item's id changes when it is moved.
        switch(this.kind) {
            case 0: {
                return ((long)position);
            }
            default: {
                return ((long)position);
            }
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch(this.kind) {
            case 0: {
                if(convertView == null) {
                    int mode = FenrirfsEditInGroupActivity.MODE_DEFAULT;
                    AppController appController = BaseActivity.appState;
                    convertView = appController.inflateViewWithParent(layout.fenrirfs_group_edit_list_item, parent);
                }
                this.bindView(convertView, position);
                return convertView;
            }
            default: {
                if(convertView == null) {
                    AppController appController = FeedManager.handler;
                    convertView = appController.inflateViewWithParent(layout.rss_source_list_item, parent);
                }
                this.bindView(convertView, position);
                // Feed rows get their handle listener here, after binding, because bindView sets
                // it only for kind 0. Kind 2 selects the feed path of the touch listener.
                convertView.findViewById(id.move_handle).setOnTouchListener(new DragStartTouchListener(this, position, convertView, 2));
                return convertView;
            }
        }
    }
}
