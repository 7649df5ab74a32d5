/*
 * Forwards a view's drag events to an HttpRequest. Entering turns its highlight on, and leaving or
 * dropping turns it off. A drop also hands the drag's local state object to target.onDrop.
 */
package app.http;

import android.view.DragEvent;
import android.view.View;

public final class DragStateListener implements View.OnDragListener {
    public final HttpRequest target;

    public DragStateListener(HttpRequest target) {
        this.target = target;
    }

    @Override
    public final boolean onDrag(View view, DragEvent dragEvent) {
        switch (dragEvent.getAction()) {
            case DragEvent.ACTION_DRAG_ENTERED:
                target.setHighlighted(true);
                break;

            case DragEvent.ACTION_DROP:
                target.setHighlighted(false);
                Object item = dragEvent.getLocalState();
                target.onDrop(item);
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                target.setHighlighted(false);
                break;

        }
        // Returning true for every event, including ACTION_DRAG_STARTED, keeps the view receiving
        // the rest of the drag.
        return true;
    }
}
