/*
 * Edits the ordered list of custom buttons in a draggable list. Setup runs as a task on the shared
 * store's worker, and its result goes to a callback along with the inflated view. Edits returned
 * through saveState change buttons and mark it dirty, and onPause queues the list on the worker.
 */
package app.actionable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adblock.MultiKindHolder;
import app.autofill.ActivityCheckTask;
import app.autofill.BackgroundTask;
import app.feed.ResultCallback;
import app.http.ViewUtils2;

import com.seldetra.sleipnir.DraggableListView;
import com.seldetra.sleipnir.settings.SettingsActivity;

import java.util.LinkedList;

public class CustomButtonListFragment extends SettingsActivity.BaseSettingsFragment implements SettingsStateListener {

	public DraggableListView listView;
	public LinkedList buttons;	// list of PanelActionable
	public boolean dirty = false;

	public CustomButtonListFragment() {
		super();
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (dirty) {
			dirty = false;
			CustomButtonStore store = CustomButtonStoreHolder.store;
			LinkedList list = buttons;
			store.worker.submit(new BackgroundTask(store, 14, list));
			((CustomButtonAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public final int getTitleResId() {
		return 2131820755;
	}

	@Override
	public final void saveState(Bundle state) {
		// A result whose settings yield no type is ignored.
		PanelBase config = new PanelActionable(ViewUtils2.parseDict(state.getString("KEY_JSON")));
		if (config.hasType()) {
			int index = state.getInt("KEY_EDITING_INDEX", -1);
			// A negative or missing KEY_EDITING_INDEX appends a new button; otherwise the entry at
			// that index is replaced.
			if (index < 0) {
				buttons.add(config);
			} else {
				buttons.set(index, config);
			}
			dirty = true;
			((CustomButtonAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		CustomButtonStore manager = CustomButtonStoreHolder.store;
		MultiKindHolder future = manager.worker.submit(new ActivityCheckTask(2, manager));
		View view = inflater.inflate(2131492925, container, false);
		listView = (DraggableListView) view.findViewById(2131296482);
		// listView is assigned before the waiter is registered, and the view is returned without
		// waiting for the task.
		future.setWaiter(new ResultCallback(this, 8, view));
		return view;
	}

}
