/*
 * Pairs one grid slot's button data with the grid fragment that owns it, and opens the panel
 * editor for a slot.
 */
package app.actionable;

import android.os.Bundle;

import app.json.Dict;

import com.seldetra.sleipnir.settings.SettingsActivity;

public final class CustomButtonCell {

	public final CustomButtonGridFragment grid;
	public CustomButtonData config;

	public CustomButtonCell(CustomButtonGridFragment f, Dict settings) {
		grid = f;
		config = new CustomButtonData(settings);
	}

	public static void openEditor(CustomButtonCell cell) {
		Bundle args = new Bundle();
		args.putSerializable("KEY_INHERITOR", new ActionableFactory(2));
		CustomButtonGridFragment owner = cell.grid;
		// The slot is identified by its place in the owner's cells list, under the key the grid's
		// saveState reads back.
		args.putInt("KEY_CHANGING_INDEX", owner.cells.indexOf(cell));
		PanelFragment fragment = new PanelFragment();
		fragment.setArguments(args);
		fragment.setTargetFragment(owner, 0);
		((SettingsActivity) owner.getActivity()).showFragment(fragment);
	}

}
