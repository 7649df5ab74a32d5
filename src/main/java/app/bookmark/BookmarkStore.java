/*
 * Holds the single shared BookmarkDatabase, created when this class first loads.
 */
package app.bookmark;

public abstract class BookmarkStore {
    public static final BookmarkDatabase DATABASE = new BookmarkDatabase();
}
