package app.bookmark;

import app.gesture.MultiStore;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Looks up elements on the database queue: mode 0 the group and mode 1 the label with the given
 * name, mode 2 the element with the given guid (null when there is none), mode 3 the list of items
 * with the given URL.
 */
public final class ConfirmClickListener implements Callable<Object> {
    public final BookmarkDatabase database;
    public final String key;
    public final int mode;

    public ConfirmClickListener(BookmarkDatabase database, String key, int mode) {
        this.database = database;
        this.key = key;
        this.mode = mode;
    }

    @Override
    public final Object call() {
        if (mode == 2) {
            return database.findByGuid(key);
        }
        MultiStore ms = new MultiStore(database.database.query("elements", BookmarkDatabase.ELEMENT_COLUMNS,
                mode == 3 ? "type=? AND url=?" : "type=? AND name=?",
                new String[] {mode == 0 ? "group" : mode == 1 ? "label" : "item", key}, null, null, null));
        ArrayList items = database.readAll(ms);
        ms.closeCursor();
        if (mode == 3) {
            return BookmarkDatabase.castItems(items);
        }
        return items.isEmpty() ? null : items.get(0);
    }
}
