/*
 * Handles a click on one row of BookmarkSelectAdapter. It moves that row's entry in checkStates to
 * its next value and redraws the row's check mark.
 */
package app.bookmark;

import android.view.View;

import com.seldetra.sleipnir.FilteredImageView;

public final class CheckToggleListener implements View.OnClickListener {
    public final BookmarkSelectAdapter adapter;
    public final int position;
    public final FilteredImageView view;

    public CheckToggleListener(BookmarkSelectAdapter bookmarkSelectAdapter, int i, FilteredImageView filteredImageView) {
        this.adapter = bookmarkSelectAdapter;
        this.position = i;
        this.view = filteredImageView;
    }

    @Override
    public final void onClick(View v) {
        Boolean state;
        // Rows that began fully on or fully off only flip between true and false. The unset value
        // is offered only to rows that began partly applied.
        if (this.adapter.initialStates.get(this.position) != null) {
            state = !(Boolean) this.adapter.checkStates.get(this.position);
        } else if (this.adapter.checkStates.get(this.position) == null) {
            // labels only partly applied at start cycle through unset, off and on
            state = Boolean.FALSE;
        } else if ((Boolean) this.adapter.checkStates.get(this.position)) {
            state = null;
        } else {
            state = Boolean.TRUE;
        }
        this.adapter.checkStates.set(this.position, state);
        this.adapter.updateCheckIcon(this.position, this.view);
    }
}
