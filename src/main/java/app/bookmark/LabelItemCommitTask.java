/*
 * Applies one label-item link change through a BookmarkDatabase's prepared statements. Kind 0
 * inserts the (labelId, itemId) link and any other kind deletes it. Both paths bind parameter 1 to
 * the label and parameter 2 to the item, using SQL NULL for a null id. They then execute, clear
 * the bindings so the shared statement carries no stale values into the next call, and mark the
 * database modified.
 */
package app.bookmark;

import android.database.sqlite.SQLiteStatement;

import app.media.AppController;

public final class LabelItemCommitTask implements Runnable {
    public final int kind;
    public final BookmarkDatabase $origin;
    public final Long labelId;
    public final Long itemId;

    public LabelItemCommitTask(BookmarkDatabase origin, Long labelId, Long itemId, int kind) {
        this.kind = kind;
        this.$origin = origin;
        this.labelId = labelId;
        this.itemId = itemId;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BookmarkDatabase originDB = this.$origin;
                BookmarkItem labelElem = originDB.findById(this.labelId);
                // The link is inserted only when labelId resolves to a BookmarkLabel and itemId to
                // any BookmarkItem. A null lookup result fails instanceof, so nothing is written
                // and throwIfDebug reports the invalid pair.
                if ((labelElem instanceof BookmarkLabel)) {
                    BookmarkItem itemElem = originDB.findById(this.itemId);
                    if ((itemElem instanceof BookmarkItem)) {
                        SQLiteStatement stmt = originDB.insertLabelItemStatement;
                        if (this.labelId == null) {
                            stmt.bindNull(1);
                        } else {
                            long longValue = this.labelId;
                            stmt.bindLong(1, longValue);
                        }
                        if (this.itemId == null) {
                            stmt.bindNull(2);
                        } else {
                            long longValue2 = this.itemId;
                            stmt.bindLong(2, longValue2);
                        }
                        stmt.execute();
                        stmt.clearBindings();
                        originDB.setModified(true);
                        return;
                    }
                }
                BookmarkDatabase.LOGGER.getClass();
                AppController.throwIfDebug("Commiting invalid Label-Item relation");
                return;
            default:
                BookmarkDatabase originDB2 = this.$origin;
                SQLiteStatement stmt2 = originDB2.deleteLabelItemStatement;
                // col holds the next parameter index, and both branches leave it at 2 for the
                // item.
                int col = 1;
                if (this.labelId == null) {
                    stmt2.bindNull(col);
                    col++;
                } else {
                    long longValue = this.labelId;
                    stmt2.bindLong(col, longValue);
                    col = 1 + 1;
                }
                if (this.itemId == null) {
                    stmt2.bindNull(col);
                } else {
                    long longValue2 = this.itemId;
                    stmt2.bindLong(col, longValue2);
                }
                stmt2.execute();
                stmt2.clearBindings();
                originDB2.setModified(true);
                break;
        }
    }
}
