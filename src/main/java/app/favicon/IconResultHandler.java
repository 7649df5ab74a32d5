/*
 * Receives a history item, or null when none was found, and refreshes it with a newly known title
 * and icon. Mode 0 always replaces the bitmap; any other mode replaces it only when the item's
 * visited flag is false. A null result creates a new HistoryItem2 that is marked settled for mode
 * 0 and not settled otherwise.
 */
package app.favicon;

import android.graphics.Bitmap;

import app.http.ResultCallback;

public final class IconResultHandler extends ResultCallback {

    /** Callback mode. */
    public final int mode;

    /** Page url. */
    public final String url;

    /** Item title. */
    public final String title;

    /** Actual icon. */
    public final Bitmap icon;

    /** Constructor. */
    public IconResultHandler(final String linkTitle,
            final String linkUrl,
            final Bitmap iconBitmap,
            final int callback) {
        super();
        mode = callback;
        url = linkUrl;
        title = linkTitle;
        icon = iconBitmap;
    }

    @Override
    public void onResult(final Object object) {
        HistoryItem2 item = (HistoryItem2) object;
        switch (mode) {
            // Settled item, icon is always replaced.
            case 0:
                // An empty title keeps the existing one, so a page with no title does not blank a
                // stored name.
                if (item == null) {
                    item = new HistoryItem2(null, title, url, icon,
                            Boolean.TRUE, null, null, null);
                } else if (title.length() > 0) {
                    item.title = title;
                }
                item.updateBitmap(icon);
                break;
            // Not settled item, icon is replaced only if the item is not settled.
            default:
                if (item == null) {
                    item = new HistoryItem2(null, title, url, icon,
                            Boolean.FALSE, null, null, null);
                } else if (title.length() > 0) {
                    item.title = title;
                }
                if (!item.visited) {
                    item.updateBitmap(icon);
                }
                break;
        }
    }

}
