/*
 * Navigation steps for BookmarkListFragment chosen by kind: unwinding the folder stack, reopening
 * the root, or leaving for BookmarkHistoryActivity.
 */
package app.bookmark;

import com.seldetra.sleipnir.bookmark_history.BookmarkHistoryActivity;

public final class HistoryNavTask implements Runnable {
    public final int kind;
    public final BookmarkListFragment owner;

    public HistoryNavTask(BookmarkListFragment bookmarkListFragment, int i) {
        this.kind = i;
        this.owner = bookmarkListFragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // return to the root folder
                while (true) {
                    int mode = BookmarkListFragment.DEFAULT_MODE;
                    // Pops until one entry is left, then opens null, so a stack of 3 is popped
                    // twice. A stack of 0 or 1 entries is not popped at all.
                    if (this.owner.currentStack().size() > 1) {
                        this.owner.currentStack().pop();
                    } else {
                        this.owner.openFolder(null);
                        return;
                    }
                }
            case 1:
                int defaultMode = BookmarkListFragment.DEFAULT_MODE;
                this.owner.openFolder(null);
                return;
            default:
                // The current activity is finished before BookmarkHistoryActivity.launch is
                // called.
                this.owner.getActivity().finish();
                BookmarkHistoryActivity.launch();
                return;
        }
    }
}
