/*
 * Click handler for the panel's scroll buttons. Direction 0 jumps to position 1 and then
 * smooth-scrolls to 0, so the animated part is at most one row however far down the list is. Any
 * other direction smooth-scrolls to position 1, the first row after the header.
 */
package app.speeddial;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollButtonListener implements View.OnClickListener {
    public final int direction;
    public final RecyclerView recycler;

    public ScrollButtonListener(RecyclerView recyclerView, int i) {
        this.direction = i;
        this.recycler = recyclerView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.direction) {
            case 0:
                this.recycler.scrollToPosition(1);
                this.recycler.smoothScrollToPosition(0);
                return;
            default:
                this.recycler.smoothScrollToPosition(1);
                return;
        }
    }
}
