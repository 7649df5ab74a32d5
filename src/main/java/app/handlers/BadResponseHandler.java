package app.handlers;

import android.content.ClipData;
import android.view.View;

import app.http.HttpRequest;

/**
 * Kind 2: a long press on a grid cell starts dragging it; the drag carries the cell (the target's
 * connection) to the DragStateListener of the cell it is dropped on.
 */
public final class BadResponseHandler implements View.OnLongClickListener {
    public final int kind;
    public final HttpRequest target;

    public BadResponseHandler(int kind, HttpRequest target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View view) {
        return view.startDragAndDrop(ClipData.newPlainText("", ""), new View.DragShadowBuilder(view), target.connection, 0);
    }
}
