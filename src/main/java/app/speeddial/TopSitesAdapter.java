/*
 * RecyclerView adapter for the top-sites panel. Position 0 is the blank-page header, the last
 * position is a footer, and the positions between map to items. When FileUtils.isJapanese() is
 * false, the list holds the header alone. reload marks the list as loading, empties it and
 * requests the feed in the background, with a ViewUpdater waiting on the result.
 */
package app.speeddial;

import android.view.ViewGroup;

import util.BackgroundExecutor;

import app.adblock.MultiKindHolder;
import app.browser.overlay.OverlayLayer;
import app.browser.overlay.ViewUpdater;
import app.json.Dict;
import app.feed.FeedLoadCallback;
import app.feed.FeedManager;
import app.feed.FeedManagerHolder;
import app.feed.FeedTask;
import app.http.FileUtils;
import app.media.AppController;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class TopSitesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the dark-mode flag PanelController passes in; SiteItemHolder uses it to pick the icon
     * resource.
     */
    public final boolean compact;
    public Dict data;
    public ArrayList items = new ArrayList();
    public final OverlayLayer owner;
    public boolean loaded = false;

    @Override
    public final int getItemCount() {
        // Example: with 3 items the count is 5; position 0 is the header, 1 to 3 are sites, and 4
        // is the footer.
        return FileUtils.isJapanese() ? this.items.size() + 2 : 1;
    }

    @Override
    public final int getItemViewType(int i) {
        if (i == 0) {
            return -3;
        }
        if (i == getItemCount() - 1) {
            // While loaded is true, the footer is the progress bar (type -2, kind 1); otherwise it
            // is the button footer (type -1, kind 0).
            return this.loaded ? -2 : -1;
        } else {
            return 0;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int i) {
        ((LinearLayoutHolder) itemHolder).bind(i);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == -3) {
            return new AboutBlankHolder();
        }
        if (i == -2) {
            return new LoadingFooterHolder(1);
        }
        return i == -1 ? new LoadingFooterHolder(0) : new SiteItemHolder(this);
    }

    public TopSitesAdapter(OverlayLayer overlayLayer, boolean z) {
        this.owner = overlayLayer;
        this.compact = z;
    }

    public final void reload() {
        // loaded is set and the list cleared before notifying, so the view shows only the header
        // and the progress footer until the feed result arrives.
        this.loaded = true;
        this.items.clear();
        notifyDataSetChanged();
        AppController handler = FeedManager.handler;
        FeedManager feedManager = FeedManagerHolder.instance;
        feedManager.getClass();
        MultiKindHolder viewProxy = new MultiKindHolder();
        BackgroundExecutor feedTasks = feedManager.netQueue;
        // The feed task runs on netQueue and FeedLoadCallback receives its result; a ViewUpdater
        // holding this adapter waits on viewProxy.
        feedTasks.submit(new FeedTask(feedManager, 0)).setWaiter(new FeedLoadCallback(feedManager, feedTasks, viewProxy));
        viewProxy.setWaiter(new ViewUpdater(12, this));
    }
}
