package app.query;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.gesture.MultiStore;
import userscript.ExtensionStore;

/**
 * Kind 1: the installed script with the given gallery id (a gallery script) or else origin, or
 * null when there is none; an install of it becomes an update.
 */
public final class StoreQuery implements Callable {
    public final int kind;
    public final ExtensionStore store;
    public final String origin;
    public final String galleryId;

    public StoreQuery(int kind, ExtensionStore store, String origin, String galleryId) {
        this.kind = kind;
        this.store = store;
        this.origin = origin;
        this.galleryId = galleryId;
    }

    @Override
    public final Object call() {
        Cursor cursor = galleryId != null
                ? store.database.query("elements", ExtensionStore.elementColumns, "gallery_id=?", new String[]{galleryId}, null, null, null)
                : store.database.query("elements", ExtensionStore.elementColumns, "origin=?", new String[]{String.valueOf(origin)}, null, null, null);
        MultiStore reader = new MultiStore(cursor);
        ArrayList elements = store.readElements(reader);
        reader.closeCursor();
        return elements.isEmpty() ? null : elements.get(0);
    }
}
