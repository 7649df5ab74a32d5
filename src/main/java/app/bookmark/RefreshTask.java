/*
 * Returns BookmarkListFragment to its root folder and redraws the list, and both kinds run the
 * same steps.
 */
package app.bookmark;

public final class RefreshTask implements Runnable {
    public final int kind;
    public final ItemLongClickHandler owner;

    public RefreshTask(ItemLongClickHandler itemLongClickHandler, int i) {
        this.kind = i;
        this.owner = itemLongClickHandler;
    }

    @Override
    public final void run() {
        ItemLongClickHandler handler;
        switch (kind) {
            case 0:
                // The adapter is read from the fragment only after openFolder returns, so refresh
                // acts on whichever adapter the fragment holds at that point.
                handler = this.owner;
                int mode = BookmarkListFragment.DEFAULT_MODE;
                ((BookmarkListFragment) handler.target).openFolder(null);
                ((BookmarkListFragment) this.owner.target).adapter.refresh();
                return;
            default:
                handler = this.owner;
                int defaultMode = BookmarkListFragment.DEFAULT_MODE;
                ((BookmarkListFragment) handler.target).openFolder(null);
                ((BookmarkListFragment) this.owner.target).adapter.refresh();
                return;
        }
    }
}
