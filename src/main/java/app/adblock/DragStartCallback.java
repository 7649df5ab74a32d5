package app.adblock;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.bookmark.BookmarkItem;
import app.bookmark.BookmarkListAdapter;
import app.bookmark.DragStartTouchListener;
import app.bookmark.FolderEditAdapter;
import app.feed.FeedManager;
import app.feed.SiteIconInfo;
import app.media.Constants;
import app.media.Listener;
import com.seldetra.sleipnir.bookmark.FenrirfsEditInGroupActivity;

/**
 * Follows a row drag started by a DragStartTouchListener: each move marks the row under the finger,
 * and the drop moves the dragged row there and stores the new order. Kind 4 is the group editor,
 * kind 5 the folder editor and kind 8 the feed source list.
 */
public final class DragStartCallback implements Listener {
    public final int kind;
    public final DragStartTouchListener touch;

    public DragStartCallback(int kind, DragStartTouchListener touch) {
        this.kind = kind;
        this.touch = touch;
    }

    /** position is the row under the finger (negative off any row), previous the one before. */
    @Override
    public final void onSizeChanged(int position, int previous) {
        if (position < 0) return;
        if (kind == 5) {
            FolderEditAdapter adapter = (FolderEditAdapter) touch.adapter;
            adapter.dragTo = position;
            adapter.notifyDataSetChanged();
        } else {
            BookmarkListAdapter adapter = (BookmarkListAdapter) touch.adapter;
            adapter.dragCurrent = position;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onReset() {
        switch (kind) {
            case 4: {
                BookmarkListAdapter adapter = (BookmarkListAdapter) touch.adapter;
                ArrayList items = (ArrayList) adapter.items;
                move(items, adapter.dragOrigin, adapter.dragCurrent);
                saveOrder(((FenrirfsEditInGroupActivity) adapter.source).item, items);
                adapter.dragOrigin = -99;
                adapter.dragCurrent = -99;
                adapter.notifyDataSetChanged();
                return;
            }
            case 5: {
                FolderEditAdapter adapter = (FolderEditAdapter) touch.adapter;
                move(adapter.items, adapter.dragFrom, adapter.dragTo);
                saveOrder(adapter.activity.folder, adapter.items);
                adapter.dragFrom = -99;
                adapter.dragTo = -99;
                adapter.notifyDataSetChanged();
                return;
            }
            default: {
                BookmarkListAdapter adapter = (BookmarkListAdapter) touch.adapter;
                LinkedList<SiteIconInfo> sources = ((FeedManager) adapter.source).sources;
                move(sources, adapter.dragOrigin, adapter.dragCurrent);
                ArrayList<String> keys = new ArrayList<>();
                for (SiteIconInfo source : sources) keys.add(source.key);
                Constants.defaultInstance.topicOrderPref.setValue(TextUtils.join(",", keys));
                adapter.dragOrigin = -99;
                adapter.dragCurrent = -99;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /** Moves the row at from to to; nothing happens when either is outside the list. */
    public static void move(List list, int from, int to) {
        if (from < 0 || to < 0 || from >= list.size() || to >= list.size() || from == to) return;
        list.add(to, list.remove(from));
    }

    /** Stores the ids of items, in their order, as the children order of parent. */
    public static void saveOrder(BookmarkItem parent, List items) {
        LinkedList<Long> order = new LinkedList<>();
        for (Object item : items) order.add(((BookmarkItem) item).id);
        parent.children = order;
        parent.saveAsync(true);
    }
}
