/*
 * Refreshes the group-editing activity's adapter after an edit dialog opened by a long press. The
 * activity is reached through the long-click handler's target.
 */
package app.bookmark;

import com.seldetra.sleipnir.bookmark.FenrirfsEditInGroupActivity;

public final class ActivityRefreshRunnable implements Runnable {
    public final int kind;
    public final ItemLongClickHandler handler;

    public ActivityRefreshRunnable(ItemLongClickHandler handler, int kind) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Kind 0 (group) and kind 1 (label) run the same refresh.
        switch(this.kind) {
            case 0: {
                ((FenrirfsEditInGroupActivity)this.handler.target).adapter.refresh();
                return;
            }
            default: {
                ((FenrirfsEditInGroupActivity)this.handler.target).adapter.refresh();
                return;
            }
        }
    }
}
