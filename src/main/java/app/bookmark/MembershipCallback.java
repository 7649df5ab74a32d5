/*
 * Updates a parent item's list of child ids for a ParentChangeCallback. Mode 0 adds the folder's
 * id, and any other mode removes it. A null parent is ignored, and removal also skips a parent
 * flagged as deleting. The parent is saved when its list changed or when updateParent is set, and
 * that flag is also passed to save as its second argument.
 */
package app.bookmark;

import app.http.ResultCallback;

import java.util.LinkedList;

public final class MembershipCallback extends ResultCallback {
    public final int mode;
    public final ParentChangeCallback target;

    public MembershipCallback(ParentChangeCallback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onResult(final Object o) {
        final BookmarkItem bookmarkItem = (BookmarkItem) o;
        switch (this.mode) {
            case 0:
                if (bookmarkItem != null) {
                    // A parent without a list gets an empty LinkedList before the id is added.
                    if (bookmarkItem.children == null) {
                        bookmarkItem.children = new LinkedList<>();
                    }
                    final ParentChangeCallback target = this.target;
                    // The contains check stops an id from being added twice. When nothing changes
                    // and updateParent is false, nothing is saved.
                    final boolean contains = bookmarkItem.children.contains(target.folder.id);
                    final boolean saveRecursive = target.updateParent;
                    final BookmarkDatabase repository = target.repository;
                    if (!contains) {
                        bookmarkItem.children.add(target.folder.id);
                    } else if (!saveRecursive) {
                        return;
                    }
                    bookmarkItem.save(repository, saveRecursive);
                }
                return;
            default:
                if (bookmarkItem != null && !bookmarkItem.deleting) {
                    final ParentChangeCallback target = this.target;
                    // A null list counts as not containing the id, so removal then saves only when
                    // updateParent is true.
                    final boolean contains = bookmarkItem.children != null
                            && bookmarkItem.children.contains(target.folder.id);
                    final boolean saveRecursive = target.updateParent;
                    final BookmarkDatabase repository = target.repository;
                    if (contains) {
                        bookmarkItem.children.remove(target.folder.id);
                    } else if (!saveRecursive) {
                        return;
                    }
                    bookmarkItem.save(repository, saveRecursive);
                }
                return;
        }
    }
}
