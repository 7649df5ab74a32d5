package app.history;

import android.graphics.Bitmap;

/** One row of the thumbnail database: id is null until the row is written. */
public final class HistoryEntry {
    public Long id;
    public final String url;
    public Bitmap icon;
    /** Set when icon was replaced and is to be written. */
    public boolean hasIcon;

    public HistoryEntry(Long id, String url, Bitmap icon) {
        this.id = id;
        this.url = url;
        this.icon = icon;
    }

    /** The thumbnail. */
    public Bitmap getValue() {
        return icon;
    }
}
