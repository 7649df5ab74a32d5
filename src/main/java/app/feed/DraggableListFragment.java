/*
 * Settings screen that inflates a layout holding a DraggableListView and backs that list with a
 * BookmarkListAdapter bound to the shared FeedManager instance.
 */
package app.feed;

import app.bookmark.BookmarkListAdapter;
import app.media.AppController;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldetra.sleipnir.DraggableListView;
import com.seldetra.sleipnir.settings.SettingsActivity;

public class DraggableListFragment extends SettingsActivity.BaseSettingsFragment {

    @Override
    public final int getTitleResId() {
        return 2131820831;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflating with attachToRoot false leaves attaching the view to the container to the
        // fragment framework.
        View viewInflate = layoutInflater.inflate(2131493103, viewGroup, false);
        DraggableListView draggableListView = (DraggableListView) viewInflate.findViewById(2131296857);
        AppController controller = FeedManager.handler;
        FeedManager feedManager = FeedManagerHolder.instance;
        draggableListView.setAdapter(new BookmarkListAdapter(feedManager, draggableListView));
        return viewInflate;
    }
}
