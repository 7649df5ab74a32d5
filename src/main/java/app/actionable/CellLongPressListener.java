/*
 * Begins dragging one list row on touch-down: a new copy of the row becomes the drag image, the
 * adapter records the row as both pressed and current target, and the fragment's list view runs
 * the drag.
 */
package app.actionable;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.drag.DragCallback;
import app.media.SimpleFragment;

public final class CellLongPressListener implements View.OnTouchListener {

	public final CustomButtonAdapter adapter;
	public final int position;

	public CellLongPressListener(CustomButtonAdapter a, int i) {
		adapter = a;
		position = i;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			View dragView = SimpleFragment.appState.inflateView(2131492924);
			// updateRow sees the old press positions, and whatever background it sets is replaced
			// just below.
			adapter.updateRow(dragView, position);
			dragView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dragView.setBackgroundResource(2131100562);
			adapter.pressedPosition = position;
			adapter.lastPosition = position;
			CustomButtonListFragment fragment = adapter.fragment;
			fragment.listView.startDrag(fragment.getActivity(), position, dragView, new DragCallback(15, this));
			// Rebinding every row lets updateRow draw the neighbour highlights for the new
			// positions.
			adapter.notifyDataSetChanged();
		}
		return false;
	}
}
