/*
 * Applies a bitmap received for a tab. It cancels the owning Tab's pending preview loader, sets
 * the bitmap as the icon on the strip and group views that exist, and, when a title is given,
 * stores the title, url, source and bitmap through the history database's setFavicon.
 */
package com.seldetra.sleipnir.tab;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.favicon.DatabaseHolder;
import app.favicon.HistoryDatabase;

public final class ThumbnailUpdateTask implements Runnable
{
    public final CustomWebChromeClient client;
    public final Bitmap bitmap;
    public final String title;
    public final String url;
    public final String source;

    @Override
    public final void run() {
        final Tab tab = (Tab)this.client.tab.context.owner;
        final Runnable previewLoader = tab.previewLoader;
        if (previewLoader != null) {
            Tab.DEFAULT_CHROME_STYLE.handler.removeCallbacks(previewLoader);
            tab.previewLoader = null;
        }
        final TabStripView tabView = tab.tabView;
        final Bitmap bitmap = this.bitmap;
        if (tabView != null) {
            // Each view also gets whether its own tab model is blank, along with the bitmap.
            tabView.views.setIcon(bitmap, tabView.controller.isBlank());
        }
        final GroupTabView groupView = tab.groupView;
        if (groupView != null) {
            groupView.viewHolder.setIcon(bitmap, groupView.tabModel.isBlank());
        }
        // A null or empty title skips the database write; the icons above are still updated.
        if (TextUtils.isEmpty(this.title)) {
            return;
        }
        final String[] columns = HistoryDatabase.HISTORY_COLUMNS;
        DatabaseHolder.database.setFavicon(this.title, this.url, this.source, bitmap);
    }

    public ThumbnailUpdateTask(final CustomWebChromeClient client, final Bitmap bitmap, final String title, final String url, final String source) {
        this.client = client;
        this.bitmap = bitmap;
        this.title = title;
        this.url = url;
        this.source = source;
    }
}
