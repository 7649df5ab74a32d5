/*
 * A history entry that adds a visit flag, timestamps and a visit count to the base item's id,
 * title, url and icon. The icon is loaded lazily from the history database on iconLoader.
 * updateBitmap records a new visit together with a new icon and passes the item on through a
 * ResultCallback.
 */
package app.favicon;

import android.graphics.Bitmap;

import app.adblock.MultiKindHolder;
import app.appcache.ResultCallback;
import app.media.AppController;

public final class HistoryItem2 extends HistoryItem {

    public final Boolean visited;
    public Long closedTime;
    public Long visitTime;
    public Integer visitCount;

    static {
        AppController controller = AppController.INSTANCE;
    }

    public HistoryItem2(Long rowId, String title, String url, Bitmap icon, Boolean visited, Long closedTime,
                 Long visitTime, Integer visitCount) {
        super(rowId, title, url, icon);
        this.visited = visited;
        this.closedTime = closedTime;
        this.visitTime = visitTime;
        this.visitCount = visitCount;
    }

    @Override
    public final MultiKindHolder loadFavicon() {
        Bitmap icon = this.icon;
        // With no icon yet and a stored id, the blob is fetched on iconLoader, and that fetch also
        // sets this.icon. Otherwise the current icon, possibly null, is wrapped in an
        // already-filled holder.
        if (icon == null && id != null) {
            String[] columns = HistoryDatabase.HISTORY_COLUMNS;
            HistoryDatabase database = DatabaseHolder.database;
            long rowId = id;
            return database.iconLoader.submit(new BitmapFetchCallable(database, rowId, this, 0));
        } else {
            return new MultiKindHolder(icon);
        }
    }

    /**
     * Sets the icon, stamps visitTime with the current time, and raises the visit count by one,
     * counting null as zero, so the first call gives 1. closedTime takes the new visit time only
     * when it is still unset.
     */
    public final void updateBitmap(Bitmap value) {
        icon = value;
        visitTime = System.currentTimeMillis();
        int count = this.visitCount == null ? 0 : this.visitCount;
        count++;
        this.visitCount = count;

        if (closedTime == null)
            closedTime = visitTime != null ? visitTime : System.currentTimeMillis();

        ResultCallback statement = new ResultCallback(7, this);
        statement.onResult(icon);
    }
}
