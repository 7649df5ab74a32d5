/*
 * Runs one choice from a grid cell's menu. 0 clears the cell, 1 opens the panel editor, and any
 * other value opens the actionable editor on the cell's current settings.
 */
package app.actionable;

import android.os.Bundle;

import app.json.Dict;

import com.seldetra.sleipnir.settings.SettingsActivity;

public final class CustomButtonMenuAction implements Runnable {

	public final int action;
	public final CustomButtonCellHandler target;

	public CustomButtonMenuAction(CustomButtonCellHandler v, int mode) {
		action = mode;
		target = v;
	}

	@Override
	public final void run() {
		switch (action) {
		case 0:
			clearCell();
			break;
		case 1:
			CustomButtonCell.openEditor(target.cellData);
			break;
		default:
			changeCell();
			break;
		}
	}

	void clearCell() {
		CustomButtonCell cell = target.cellData;
		ActionableType component = cell.config.type;
		if (component != null) {
			component.release();
		}
		// The cast selects the Dict constructor, since a bare null would match both overloads;
		// saveCells then saves and rebuilds.
		cell.config = new CustomButtonData((Dict) null);
		CustomButtonGridFragment.saveCells(cell.grid);
	}

	void changeCell() {
		CustomButtonCell cell = target.cellData;
		Bundle args = new Bundle();
		args.putSerializable("KEY_INHERITOR", new ActionableFactory(2));
		// Unlike openEditor, this passes the cell's current settings as KEY_JSON and opens an
		// ActionableFragment.
		args.putString("KEY_JSON", cell.config.settings.toString());
		CustomButtonGridFragment owner = cell.grid;
		args.putInt("KEY_CHANGING_INDEX", owner.cells.indexOf(cell));
		ActionableFragment fragment = new ActionableFragment();
		fragment.setArguments(args);
		fragment.setTargetFragment(owner, 0);
		((SettingsActivity) owner.getActivity()).showFragment(fragment);
	}

}
