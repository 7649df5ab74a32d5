/*
 * Takes a Long result, stores it as folder.id, then reconciles parent membership. When parentId
 * differs from the recorded parentIdOrNull, MembershipCallback adds the id to the new parent and
 * removes it from the old one. onDone, when given, runs once in either path.
 */
package app.bookmark;

import app.adblock.BackgroundTask;
import app.http.ResultCallback;

public final class ParentChangeCallback extends ResultCallback {
    public final BookmarkItem folder;
    public final Runnable onDone;
    public final BookmarkDatabase repository;
    public final boolean updateParent;

    public ParentChangeCallback(final BookmarkItem folder, final BackgroundTask onDone, final BookmarkDatabase repository, final boolean updateParent) {
        this.folder = folder;
        this.onDone = onDone;
        this.repository = repository;
        this.updateParent = updateParent;
    }

    @Override
    public final void onResult(final Object o) {
        final BookmarkItem folder = this.folder;
        folder.id = (Long) o;
        final Long parentId = folder.parentId;
        final Runnable onDone = this.onDone;
        // Goes on only when the two ids are not both null and differ. For example, parentId 5 with
        // parentIdOrNull 3, or null with 3, qualifies, while 5 with 5 or null with null skips to
        // onDone.
        if ((parentId != null || folder.parentIdOrNull != null) && (parentId == null || !parentId.equals(folder.parentIdOrNull))) {
            final Long previousParentId = folder.parentIdOrNull;
            if (previousParentId == null || !previousParentId.equals(folder.parentId)) {
                // register with the new parent and unregister from the previous one
                final Long parentId2 = folder.parentId;
                this.repository.removeById(parentId2).setWaiter(new MembershipCallback(this, 0));
                this.repository.removeById(folder.parentIdOrNull).setWaiter(new MembershipCallback(this, 1));
                // Recording the new parent means a repeat call with the same parentId sees no
                // change and adds or removes nothing.
                folder.parentIdOrNull = folder.parentId;
                if (onDone != null) {
                    onDone.run();
                    return;
                }
                return;
            }
        }
        if (onDone == null) {
            return;
        }
        onDone.run();
    }
}
