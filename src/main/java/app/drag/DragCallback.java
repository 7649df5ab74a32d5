package app.drag;

import app.actionable.CellLongPressListener;
import app.actionable.CustomButtonAdapter;
import app.media.Listener;

import java.util.LinkedList;

/**
 * Follows a row dragged in the button list (kind 15, target the row's CellLongPressListener):
 * each move marks the row under the finger, the release moves the dragged button there and marks
 * the list dirty.
 */
public final class DragCallback implements Listener {
    public final int kind;
    public final Object target;

    public DragCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onSizeChanged(int position, int lastPosition) {
        CustomButtonAdapter adapter = ((CellLongPressListener) target).adapter;
        // off any row the last row under the finger stays marked
        if (position < 0 || position >= adapter.getCount() || position == adapter.lastPosition) {
            return;
        }
        adapter.lastPosition = position;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onReset() {
        CustomButtonAdapter adapter = ((CellLongPressListener) target).adapter;
        int from = adapter.pressedPosition;
        int to = adapter.lastPosition;
        if (from >= 0 && to >= 0 && from != to) {
            LinkedList buttons = adapter.fragment.buttons;
            buttons.add(to, buttons.remove(from));
            adapter.fragment.dirty = true;
        }
        adapter.pressedPosition = -99;
        adapter.lastPosition = -99;
        adapter.notifyDataSetChanged();
    }
}
