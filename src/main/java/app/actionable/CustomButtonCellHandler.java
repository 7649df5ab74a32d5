/*
 * Handles input on one grid cell view. Activating it offers a menu for a filled cell or the editor
 * for an empty one. Highlighting swaps the background, and a drop swaps button data between two
 * cells and saves the grid.
 */
package app.actionable;

import android.view.View;
import android.view.ViewGroup;


import app.font.ActionMenuDialog;
import app.http.HttpRequest;
import app.media.SimpleFragment;

public final class CustomButtonCellHandler extends HttpRequest {

	public final CustomButtonCell cellData;
	public final View view;

	public CustomButtonCellHandler(CustomButtonCell data, ViewGroup w) {
		cellData = data;
		view = w;
	}

	@Override
	public final void release() {
		CustomButtonCell target = cellData;
		if (target.config.hasType()) {
			ActionMenuDialog dialogBuilder = new ActionMenuDialog(SimpleFragment.appState.currentActivity(), target.config.type.getTitle(false).toString());
			// Menu modes 2, 1 and 0 map to changeCell, openEditor and clearCell in
			// CustomButtonMenuAction.run.
			dialogBuilder.addItem(2131820825, new CustomButtonMenuAction(this, 2), true);
			dialogBuilder.addItem(2131820680, new CustomButtonMenuAction(this, 1), true);
			dialogBuilder.addItem(2131820765, new CustomButtonMenuAction(this, 0), true);
			dialogBuilder.show();
		} else {
			CustomButtonCell.openEditor(target);
		}
	}

	@Override
	public final void setHighlighted(boolean z) {
		int res = z ? 2131099803 : 2131230870;
		view.setBackgroundResource(res);
	}

	@Override
	public final void onDrop(Object object) {
		CustomButtonCell data = (CustomButtonCell) object;
		CustomButtonCell outData = cellData;
		CustomButtonData data2 = outData.config;
		outData.config = data.config;
		data.config = data2;
		// Only the data is swapped; saveCells rebuilds every view from the saved settings.
		CustomButtonGridFragment.saveCells(outData.grid);
	}
}
