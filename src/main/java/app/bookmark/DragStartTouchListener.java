/*
 * Starts a row drag in one of three editable lists when a row's drag handle is touched down. The
 * lists are the bookmark group editor (kind 0), the folder editor (kind 1) and the feed source
 * list (any other kind). Each follows the same steps: rebind the touched row, build a floating
 * copy of it, record the origin and current position in the adapter, start the list's drag, then
 * redraw every row so the drop hints show.
 */
package app.bookmark;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.adblock.DragStartCallback;
import app.feed.FeedManager;
import app.media.AppController;
import app.media.BaseActivity;
import com.seldetra.sleipnir.DraggableListView;
import com.seldetra.sleipnir.R.drawable;
import com.seldetra.sleipnir.R.layout;
import com.seldetra.sleipnir.bookmark.FenrirfsEditInGroupActivity;

public final class DragStartTouchListener implements View.OnTouchListener {
    public final int kind;
    /**
     * The adapter is cast by kind: BookmarkListAdapter for kind 0 and the feed path,
     * FolderEditAdapter for kind 1.
     */
    public final BaseAdapter adapter;
    public final int position;
    public final View anchor;

    public DragStartTouchListener(BaseAdapter adapter, int position, View anchor, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.position = position;
        this.anchor = anchor;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN (0) starts a drag. Later events of the same gesture pass through
        // untouched.
        if(event.getActionMasked() == 0) {
            switch(this.kind) {
                case 0: {
                    View anchor = this.anchor;
                    BookmarkListAdapter listAdapter = (BookmarkListAdapter)this.adapter;
                    int position = this.position;
                    listAdapter.bindView(anchor, position);
                    AppController appController = BaseActivity.appState;
                    // The floating copy is a new view of the same layout, bound to the same
                    // position so it looks like the row. It spans the full width and gets the
                    // selected background.
                    View dragView = appController.inflateView(layout.fenrirfs_group_edit_list_item);
                    listAdapter.bindView(dragView, position);
                    dragView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    dragView.setBackgroundResource(drawable.bookmark_bg_select);
                    // Origin and current both equal the picked row. After the redraw only that row
                    // keeps its background, and no drop hint appears until dragCurrent changes.
                    listAdapter.dragOrigin = position;
                    listAdapter.dragCurrent = position;
                    ((FenrirfsEditInGroupActivity)listAdapter.source).listView.startDrag(appController.currentActivity(), position, dragView, new DragStartCallback(4, this));
                    listAdapter.notifyDataSetChanged();
                    // Returning false leaves the touch event unconsumed, so the view's other touch
                    // handling still receives it.
                    return false;
                }
                case 1: {
                    View anchor = this.anchor;
                    FolderEditAdapter folderEditAdapter = (FolderEditAdapter)this.adapter;
                    int position = this.position;
                    folderEditAdapter.bindRow(anchor, position);
                    AppController appController = BaseActivity.appState;
                    View dragView = appController.inflateView(layout.folder_edit_list_item);
                    folderEditAdapter.bindRow(dragView, position);
                    dragView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    dragView.setBackgroundResource(drawable.bookmark_bg_select);
                    // The folder editor keeps the same pair of positions in dragFrom and dragTo.
                    folderEditAdapter.dragFrom = position;
                    folderEditAdapter.dragTo = position;
                    folderEditAdapter.activity.listView.startDrag(appController.currentActivity(), position, dragView, new DragStartCallback(5, this));
                    folderEditAdapter.notifyDataSetChanged();
                    return false;
                }
            }
            // Any kind other than 0 and 1 is the feed list. Its row layout is inflated through the
            // feed manager's controller, and the drag runs on the DraggableListView kept in the
            // adapter's items field.
            View anchor = this.anchor;
            BookmarkListAdapter listAdapter = (BookmarkListAdapter)this.adapter;
            int position = this.position;
            listAdapter.bindView(anchor, position);
            AppController appController = FeedManager.handler;
            View dragView = appController.inflateView(layout.rss_source_list_item);
            listAdapter.bindView(dragView, position);
            dragView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dragView.setBackgroundResource(drawable.bookmark_bg_select);
            listAdapter.dragOrigin = position;
            listAdapter.dragCurrent = position;
            ((DraggableListView)listAdapter.items).startDrag(appController.currentActivity(), position, dragView, new DragStartCallback(8, this));
            listAdapter.notifyDataSetChanged();
        }
        return false;
    }
}
