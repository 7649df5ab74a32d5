/*
 * Queries the elements table for rows whose parent column holds the parent's id, reads them with
 * BookmarkDatabase's column list, and returns them in an ArrayList ordered by sortValue.
 */
package app.font;

import app.bookmark.BookmarkComparator;
import app.bookmark.BookmarkDatabase;
import app.bookmark.BookmarkItem;
import app.gesture.MultiStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.Callable;

/**
 * The children of an element, on the database queue. Sort value 0 keeps the stored order, 1
 * (MANUAL) follows the ids in order (children not listed there come last), any other value sorts
 * with BookmarkItem.comparatorFor.
 */
public final class ReorderTask implements Callable<Object> {
    public final BookmarkDatabase database;
    public final BookmarkItem parent;
    public final int sortValue;
    public final LinkedList order;

    public ReorderTask(BookmarkDatabase database, BookmarkItem parent, int sortValue, LinkedList order) {
        this.database = database;
        this.parent = parent;
        this.sortValue = sortValue;
        this.order = order;
    }

    @Override
    public final Object call() {
        // A parent without an id has nothing stored under it, so the query is skipped.
        if (parent.id == null) {
            return new ArrayList();
        }
        MultiStore ms = new MultiStore(database.database.query("elements", BookmarkDatabase.ELEMENT_COLUMNS,
                "parent=?", new String[] {parent.id.toString()}, null, null, null));
        ArrayList<BookmarkItem> children = database.readAll(ms);
        // Closed once readAll has built the items, before any ordering.
        ms.closeCursor();
        if (sortValue == 1) {
            // Manual order with no id list keeps the stored order.
            if (order != null) {
                ArrayList<BookmarkItem> sorted = new ArrayList<>(children.size());
                for (Object id : order) {
                    for (BookmarkItem child : children) {
                        // Example: order [7, 3] with stored children 3, 5, 7 gives [7, 3], and
                        // then 5 is appended, making [7, 3, 5]; ids with no matching child add
                        // nothing.
                        if (id.equals(child.id)) {
                            sorted.add(child);
                            break;
                        }
                    }
                }
                // What is left keeps its stored order and goes after the listed children.
                children.removeAll(sorted);
                sorted.addAll(children);
                children = sorted;
            }
        } else {
            BookmarkComparator comparator = BookmarkItem.comparatorFor(sortValue);
            // A null comparator leaves the stored order unchanged.
            if (comparator != null) {
                Collections.sort(children, comparator);
            }
        }
        return children;
    }
}
